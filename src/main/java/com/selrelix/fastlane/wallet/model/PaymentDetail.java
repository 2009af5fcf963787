/*
 * Holds one payment detail record read from JSON by Gson. Each field is bound by @SerializedName
 * to its exact key, which mixes snake_case, camelCase and all-caps forms, and kept by @Expose. The
 * accessors only read and write the fields, with no checks.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PaymentDetail {

    @SerializedName("customerEmail")
    @Expose
    private String customerEmail;
    @SerializedName("customer_card_id")
    @Expose
    private String customerCardId;
    /**
     * The only Integer field, so it is null when the key is absent; a fractional JSON value makes
     * the parse throw.
     */
    @SerializedName("pay_Opt_List_Id")
    @Expose
    private Integer payOptListId;
    /**
     * Typed as Object, so its Java type follows the JSON token: String, Double, LinkedTreeMap or
     * ArrayList. Check the type before casting.
     */
    @SerializedName("TDTSM")
    @Expose
    private Object tDTSM;
    /**
     * This is a String, so leading zeros and separators in the JSON text are kept, and a JSON
     * number is stored as its literal text.
     */
    @SerializedName("customer_card_no")
    @Expose
    private String customerCardNo;
    @SerializedName("customer_id")
    @Expose
    private String customerId;
    @SerializedName("customer_card_name")
    @Expose
    private String customerCardName;
    @SerializedName("customer_phone_number")
    @Expose
    private String customerPhoneNumber;
    @SerializedName("customer_payopt_type")
    @Expose
    private String customerPayoptType;
    @SerializedName("customer_card_label")
    @Expose
    private String customerCardLabel;
    @SerializedName("customer_card_type")
    @Expose
    private String customerCardType;

    /**
     * Accessor order differs from field order. Gson binds by field, so rearranging or renaming
     * accessors leaves the JSON mapping unchanged.
     */
    public String getCustomerCardId() {
        return customerCardId;
    }

    public void setCustomerCardId(String customerCardId) {
        this.customerCardId = customerCardId;
    }

    public String getCustomerCardLabel() {
        return customerCardLabel;
    }

    public void setCustomerCardLabel(String customerCardLabel) {
        this.customerCardLabel = customerCardLabel;
    }

    public String getCustomerCardName() {
        return customerCardName;
    }

    public void setCustomerCardName(String customerCardName) {
        this.customerCardName = customerCardName;
    }

    public String getCustomerCardNo() {
        return customerCardNo;
    }

    public void setCustomerCardNo(String customerCardNo) {
        this.customerCardNo = customerCardNo;
    }

    public String getCustomerCardType() {
        return customerCardType;
    }

    public void setCustomerCardType(String customerCardType) {
        this.customerCardType = customerCardType;
    }

    public String getCustomerEmail() {
        return customerEmail;
    }

    public void setCustomerEmail(String customerEmail) {
        this.customerEmail = customerEmail;
    }

    public String getCustomerPayoptType() {
        return customerPayoptType;
    }

    public void setCustomerPayoptType(String customerPayoptType) {
        this.customerPayoptType = customerPayoptType;
    }

    public String getCustomerPhoneNumber() {
        return customerPhoneNumber;
    }

    public void setCustomerPhoneNumber(String customerPhoneNumber) {
        this.customerPhoneNumber = customerPhoneNumber;
    }

    public Integer getPayOptListId() {
        return payOptListId;
    }

    public void setPayOptListId(Integer payOptListId) {
        this.payOptListId = payOptListId;
    }

    public String getCustomerId() {
        return customerId;
    }

    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }

    /**
     * Returns the Object as parsed, without conversion.
     */
    public Object getTDTSM() {
        return tDTSM;
    }

    public void setTDTSM(Object tDTSM) {
        this.tDTSM = tDTSM;
    }
}
