/*
 * Holds one reward transaction record decoded from JSON by Gson. Each private field is tied to a
 * server key through @SerializedName and read or replaced through plain accessors. Nothing here
 * validates or derives a value, and absent keys leave fields null.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModelReward {

    /**
     * Integer target: a fractional or out-of-range JSON number makes Gson's parse throw rather
     * than round or wrap.
     */
    @SerializedName("TranID")
    @Expose
    private Integer tranID;
    /**
     * Date and time arrive as separate unparsed strings, so sorting or comparing records needs
     * explicit parsing first.
     */
    @SerializedName("date")
    @Expose
    private String date;
    @SerializedName("desc")
    @Expose
    private String desc;
    /**
     * Stored as free text. Nothing here restricts drcr to particular values, so comparisons should
     * allow for null and unexpected strings.
     */
    @SerializedName("drcr")
    @Expose
    private String drcr;
    /**
     * Double amount: a whole value such as 100 reads back as 100.0.
     */
    @SerializedName("tran_amount")
    @Expose
    private Double tranAmount;
    @SerializedName("custid")
    @Expose
    private String custid;
    @SerializedName("time")
    @Expose
    private String time;
    @SerializedName("txnid")
    @Expose
    private String txnid;
    @SerializedName("tran_type")
    @Expose
    private String tranType;
    /**
     * This key's spelling differs from ReferralMobile's. It must match the server's key exactly,
     * or the field stays null without any error.
     */
    @SerializedName("RefferralUsersName")
    @Expose
    private String refferralUsersName;
    @SerializedName("ReferralMobile")
    @Expose
    private String referralMobile;
    @SerializedName("CustName")
    @Expose
    private String custName;
    @SerializedName("CustMobile")
    @Expose
    private String custMobile;

    public Integer getTranID() {
        return tranID;
    }

    public void setTranID(Integer tranID) {
        this.tranID = tranID;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDrcr() {
        return drcr;
    }

    public void setDrcr(String drcr) {
        this.drcr = drcr;
    }

    public Double getTranAmount() {
        return tranAmount;
    }

    public void setTranAmount(Double tranAmount) {
        this.tranAmount = tranAmount;
    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getRefferralUsersName() {
        return refferralUsersName;
    }

    public void setRefferralUsersName(String refferralUsersName) {
        this.refferralUsersName = refferralUsersName;
    }

    public String getReferralMobile() {
        return referralMobile;
    }

    public void setReferralMobile(String referralMobile) {
        this.referralMobile = referralMobile;
    }

    public String getCustName() {
        return custName;
    }

    public void setCustName(String custName) {
        this.custName = custName;
    }

    public String getCustMobile() {
        return custMobile;
    }

    public void setCustMobile(String custMobile) {
        this.custMobile = custMobile;
    }

}
