/*
 * Holds four strings, MOBILENO, COUNTRYID, CUSTID and TDSM. They are set either all at once
 * through the constructor or one by one through setters after the empty constructor.
 */
package com.selrelix.fastlane.wallet.network.model;

public class ModelData1 {

    private String MOBILENO, COUNTRYID, CUSTID, TDSM;

    public ModelData1(String mobileno, String country, String cust, String tdsm)
    {
        this.MOBILENO= mobileno;
        this.COUNTRYID= country;
        this.CUSTID= cust;
        this.TDSM= tdsm;
    }

    /**
     * Leaves every field null; any field not set afterward stays null.
     */
    public ModelData1()
    {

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
