/*
 * Gson model whose single field takes the JSON key "V" as a string.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.SerializedName;

public class Version {

    @SerializedName("V")
    private String v;

    public String getV() {
        return v;
    }
}
