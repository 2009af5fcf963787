/*
 * Holds one order-status record as Gson decodes it from JSON. Each private field is bound to a
 * server key through @SerializedName, and plain getters and setters read or replace the stored
 * value unchanged. No value is checked, converted or derived here. Every field has a wrapper or
 * reference type, so a key missing from the JSON leaves its field null rather than zero, and
 * callers must test for null before unboxing the quantity or the ID.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson writes these fields directly by reflection when parsing, not through the setters, so any
 * check added to a setter does not run for decoded data.
 */
public class ModelOrderstatus {

    /**
     * A JSON number lands in this Double, so an ID sent as 12 reads back as 12.0 and shows the
     * decimal if turned into text without formatting.
     */
    @SerializedName("ID")
    @Expose
    private Double iD;
    @SerializedName("req_date")
    @Expose
    private String reqDate;
    @SerializedName("mobileno")
    @Expose
    private String mobileno;
    @SerializedName("emailid")
    @Expose
    private String emailid;
    @SerializedName("address_line1")
    @Expose
    private String addressLine1;
    @SerializedName("address_line2")
    @Expose
    private String addressLine2;
    @SerializedName("landmark")
    @Expose
    private String landmark;
    @SerializedName("pinocode")
    @Expose
    private String pinocode;
    @SerializedName("city")
    @Expose
    private String city;
    /**
     * Integer target: Gson accepts a whole number, even a quoted one such as "3", but a fractional
     * value such as 2.5 makes the whole parse throw instead of rounding.
     */
    @SerializedName("quantity")
    @Expose
    private Integer quantity;
    /**
     * Key case varies between fields, as in Req_status beside req_remark. Gson matches names
     * case-sensitively, so a key that differs only in case leaves the field null without any
     * error.
     */
    @SerializedName("Req_status")
    @Expose
    private String reqStatus;
    @SerializedName("req_remark")
    @Expose
    private String reqRemark;
    @SerializedName("verification_status")
    @Expose
    private String verificationStatus;
    @SerializedName("Verification_status1")
    @Expose
    private String verificationStatus1;
    @SerializedName("Distribution_status")
    @Expose
    private String distributionStatus;
    @SerializedName("distribution_status_remark")
    @Expose
    private String distributionStatusRemark;
    @SerializedName("Current_status")
    @Expose
    private String currentStatus;
    /**
     * Typed as Object, so Gson keeps the raw shape: a JSON string becomes String, a number Double,
     * an object a map and an array a list, while null stays null. Callers must check the runtime
     * type before casting.
     */
    @SerializedName("TDTSM")
    @Expose
    private Object tDTSM;

    public Double getID() {
        return iD;
    }

    public void setID(Double iD) {
        this.iD = iD;
    }

    public String getReqDate() {
        return reqDate;
    }

    public void setReqDate(String reqDate) {
        this.reqDate = reqDate;
    }

    public String getMobileno() {
        return mobileno;
    }

    public void setMobileno(String mobileno) {
        this.mobileno = mobileno;
    }

    public String getEmailid() {
        return emailid;
    }

    public void setEmailid(String emailid) {
        this.emailid = emailid;
    }

    public String getAddressLine1() {
        return addressLine1;
    }

    public void setAddressLine1(String addressLine1) {
        this.addressLine1 = addressLine1;
    }

    public String getAddressLine2() {
        return addressLine2;
    }

    public void setAddressLine2(String addressLine2) {
        this.addressLine2 = addressLine2;
    }

    public String getLandmark() {
        return landmark;
    }

    public void setLandmark(String landmark) {
        this.landmark = landmark;
    }

    public String getPinocode() {
        return pinocode;
    }

    public void setPinocode(String pinocode) {
        this.pinocode = pinocode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public Integer getQuantity() {
        return quantity;
    }

    public void setQuantity(Integer quantity) {
        this.quantity = quantity;
    }

    public String getReqStatus() {
        return reqStatus;
    }

    public void setReqStatus(String reqStatus) {
        this.reqStatus = reqStatus;
    }

    public String getReqRemark() {
        return reqRemark;
    }

    public void setReqRemark(String reqRemark) {
        this.reqRemark = reqRemark;
    }

    public String getVerificationStatus() {
        return verificationStatus;
    }

    public void setVerificationStatus(String verificationStatus) {
        this.verificationStatus = verificationStatus;
    }

    public String getVerificationStatus1() {
        return verificationStatus1;
    }

    public void setVerificationStatus1(String verificationStatus1) {
        this.verificationStatus1 = verificationStatus1;
    }

    public String getDistributionStatus() {
        return distributionStatus;
    }

    public void setDistributionStatus(String distributionStatus) {
        this.distributionStatus = distributionStatus;
    }

    public String getDistributionStatusRemark() {
        return distributionStatusRemark;
    }

    public void setDistributionStatusRemark(String distributionStatusRemark) {
        this.distributionStatusRemark = distributionStatusRemark;
    }

    public String getCurrentStatus() {
        return currentStatus;
    }

    public void setCurrentStatus(String currentStatus) {
        this.currentStatus = currentStatus;
    }

    public Object getTDTSM() {
        return tDTSM;
    }

    public void setTDTSM(Object tDTSM) {
        this.tDTSM = tDTSM;
    }

}
