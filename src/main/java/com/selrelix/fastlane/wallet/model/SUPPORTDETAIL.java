/*
 * Gson model holding two texts, read from the keys TermsAndCondition and PrivacyPolicy.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.SerializedName;

public class SUPPORTDETAIL {

    @SerializedName("TermsAndCondition")
    private String termsAndCondition;

    @SerializedName("PrivacyPolicy")
    private String privacyPolicy;

    public String getTermsAndCondition() {
        return termsAndCondition;
    }

    public String getPrivacyPolicy() {
        return privacyPolicy;
    }
}
