/*
 * Gson model of one pending add-money order. The date, order id, payment mode, amount and status
 * are all strings, exactly as the JSON gives them.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.SerializedName;

public class ModelPendingAddMny {

    @SerializedName("Date")
    private String date;

    @SerializedName("OrderId")
    private String orderId;

    @SerializedName("PaymentMode")
    private String paymentMode;

    /**
     * A string, so any arithmetic on it needs parsing first.
     */
    @SerializedName("Amount")
    private String amount;

    @SerializedName("OrderStatus")
    private String orderStatus;

    public String getDate() {
        return date;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getPaymentMode() {
        return paymentMode;
    }

    public String getAmount() {
        return amount;
    }

    public String getOrderStatus() {
        return orderStatus;
    }
}
