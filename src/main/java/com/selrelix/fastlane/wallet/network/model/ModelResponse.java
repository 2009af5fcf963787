/*
 * Gson reply envelope: "status" and "Msg" (capital M) fill fields read through getters; absent
 * keys stay null.
 */
package com.selrelix.fastlane.wallet.network.model;

import com.google.gson.annotations.SerializedName;

public class ModelResponse {

    @SerializedName("status")
    private String status;
    @SerializedName("Msg")
    private String msg;

    public String getStatus() {
        return status;
    }

    public String getMsg() {
        return msg;
    }
}
