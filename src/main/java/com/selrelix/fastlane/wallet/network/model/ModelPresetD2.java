/*
 * Holds eight strings, MOBILENO, CUSTID, COUNTRYID, VEHICLENO, PRESETAMOUNT, PRESETQTY,
 * FIXEDPRESET and TDTSM, each with a getter and setter. Amounts and quantities stay plain strings;
 * nothing here parses or checks them.
 */
package com.selrelix.fastlane.wallet.network.model;

public class ModelPresetD2 {

    /**
     * The last field is spelled TDTSM, while the other request models here use TDSM, and its
     * getter and setter follow that spelling.
     */
    private String MOBILENO, CUSTID, COUNTRYID, VEHICLENO, PRESETAMOUNT, PRESETQTY, FIXEDPRESET, TDTSM;

    /**
     * Unlike ModelData1, this constructor takes CUSTID before COUNTRYID; since every argument is a
     * String, passing them in the other order compiles and silently swaps the two.
     */
    public ModelPresetD2(String MOBILENO, String CUSTID, String COUNTRYID, String VEHICLENO, String PRESETAMOUNT, String PRESETQTY, String FIXEDPRESET, String TDTSM) {
        this.MOBILENO = MOBILENO;
        this.CUSTID = CUSTID;
        this.COUNTRYID = COUNTRYID;
        this.VEHICLENO = VEHICLENO;
        this.PRESETAMOUNT = PRESETAMOUNT;
        this.PRESETQTY = PRESETQTY;
        this.FIXEDPRESET = FIXEDPRESET;
        this.TDTSM = TDTSM;
    }

    public String getMOBILENO() {
        return MOBILENO;
    }

    public void setMOBILENO(String MOBILENO) {
        this.MOBILENO = MOBILENO;
    }

    public String getCUSTID() {
        return CUSTID;
    }

    public void setCUSTID(String CUSTID) {
        this.CUSTID = CUSTID;
    }

    public String getCOUNTRYID() {
        return COUNTRYID;
    }

    public void setCOUNTRYID(String COUNTRYID) {
        this.COUNTRYID = COUNTRYID;
    }

    public String getVEHICLENO() {
        return VEHICLENO;
    }

    public void setVEHICLENO(String VEHICLENO) {
        this.VEHICLENO = VEHICLENO;
    }

    public String getPRESETAMOUNT() {
        return PRESETAMOUNT;
    }

    public void setPRESETAMOUNT(String PRESETAMOUNT) {
        this.PRESETAMOUNT = PRESETAMOUNT;
    }

    public String getPRESETQTY() {
        return PRESETQTY;
    }

    public void setPRESETQTY(String PRESETQTY) {
        this.PRESETQTY = PRESETQTY;
    }

    public String getFIXEDPRESET() {
        return FIXEDPRESET;
    }

    public void setFIXEDPRESET(String FIXEDPRESET) {
        this.FIXEDPRESET = FIXEDPRESET;
    }

    public String getTDTSM() {
        return TDTSM;
    }

    public void setTDTSM(String TDTSM) {
        this.TDTSM = TDTSM;
    }
}
