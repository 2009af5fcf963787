/*
 * Holds six strings, MOBILENO, COUNTRYID, CUSTID, PIN, OTP and TDSM. They are filled either by the
 * full constructor or by setters after the empty one.
 */
package com.selrelix.fastlane.wallet.network.model;

public class ModelResetPin {

    private String MOBILENO, COUNTRYID, CUSTID, PIN, OTP, TDSM;

    /**
     * Arguments follow field order, with COUNTRYID before CUSTID as in ModelData1; all are
     * Strings, so a swap compiles unnoticed.
     */
    public ModelResetPin(String MOBILENO, String COUNTRYID, String CUSTID, String PIN, String OTP, String TDSM) {
        this.MOBILENO = MOBILENO;
        this.COUNTRYID = COUNTRYID;
        this.CUSTID = CUSTID;
        this.PIN = PIN;
        this.OTP = OTP;
        this.TDSM = TDSM;
    }

    /**
     * Leaves every field null until its setter runs.
     */
    public ModelResetPin() {

    }

    public String getPIN() {
        return PIN;
    }

    public void setPIN(String PIN) {
        this.PIN = PIN;
    }

    public String getOTP() {
        return OTP;
    }

    public void setOTP(String OTP) {
        this.OTP = OTP;
    }

    public String getMOBILENO() {
        return MOBILENO;
    }

    public void setMOBILENO(String MOBILENO) {
        this.MOBILENO = MOBILENO;
    }

    public String getCOUNTRYID() {
        return COUNTRYID;
    }

    public void setCOUNTRYID(String COUNTRYID) {
        this.COUNTRYID = COUNTRYID;
    }

    public String getCUSTID() {
        return CUSTID;
    }

    public void setCUSTID(String CUSTID) {
        this.CUSTID = CUSTID;
    }

    public String getTDSM() {
        return TDSM;
    }

    public void setTDSM(String TDSM) {
        this.TDSM = TDSM;
    }
}
