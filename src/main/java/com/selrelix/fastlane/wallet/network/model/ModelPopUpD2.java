/*
 * Holds five strings, ID, schedule, action, ack_act_on_login_status and TDSM, with a getter and
 * setter for each.
 */
package com.selrelix.fastlane.wallet.network.model;

public class ModelPopUpD2 {
    private String ID, schedule, action, ack_act_on_login_status, TDSM;

    /**
     * The only constructor takes all five values in field order; each is a String, so values
     * swapped by a caller still compile and land in the wrong field.
     */
    public ModelPopUpD2(String ID, String schedule, String action, String ack_act_on_login_status, String TDSM) {
        this.ID = ID;
        this.schedule = schedule;
        this.action = action;
        this.ack_act_on_login_status = ack_act_on_login_status;
        this.TDSM = TDSM;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getSchedule() {
        return schedule;
    }

    public void setSchedule(String schedule) {
        this.schedule = schedule;
    }

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAck_act_on_login_status() {
        return ack_act_on_login_status;
    }

    public void setAck_act_on_login_status(String ack_act_on_login_status) {
        this.ack_act_on_login_status = ack_act_on_login_status;
    }

    public String getTDSM() {
        return TDSM;
    }

    public void setTDSM(String TDSM) {
        this.TDSM = TDSM;
    }
}
