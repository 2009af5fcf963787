/*
 * Wraps the single KycRequired string that Gson reads from each Kyc entry in ModelData; a missing
 * key leaves it null.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Kyc {

    @SerializedName("KycRequired")
    @Expose
    private String kycRequired;

    public String getKycRequired() {
        return kycRequired;
    }

    public void setKycRequired(String kycRequired) {
        this.kycRequired = kycRequired;
    }

}
