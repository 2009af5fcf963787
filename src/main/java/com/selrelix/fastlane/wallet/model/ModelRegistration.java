/*
 * Gson model that reads only the "balance" key, kept as a string.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.SerializedName;

public class ModelRegistration {

    @SerializedName("balance")
    private String balance;

    public String getBalance() {
        return balance;
    }
}
