/*
 * Gson fills these fields by the annotated keys and converts each value to the declared type. The
 * session key, name and role are strings, while the popup settings are a mix of ints, booleans and
 * strings. Keys missing from the reply leave ints at 0, booleans at false and strings at null.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.SerializedName;

/**
 * One user object of the decrypted MPINLOGIN reply.
 */
public class ModelLoginResponse {

    @SerializedName("sessionkey")
    private String sessionkey;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("user_role")
    private String userRole;
    /**
     * Declared as a String, unlike the boolean popup flags below, so any check on it must compare
     * text.
     */
    @SerializedName("EnableQuantityPreset")
    private String enableQuantityPreset;
    @SerializedName("ShowPopUP")
    private int showPopUP;
    @SerializedName("ImagePopUp")
    private String imagePopUp;
    @SerializedName("MsgPopUp")
    private String msgPopUp;
    /**
     * An int code, read as is; nothing in this class gives its values a meaning.
     */
    @SerializedName("NextActionPopUp")
    private int nextActionPopUp;
    @SerializedName("TextOnButtonPopUp")
    private String textOnButtonPopUp;
    /**
     * A missing key leaves this false, the same as an explicit false.
     */
    @SerializedName("SkipEnablePopUp")
    private boolean skipEnablePopUp;
    @SerializedName("AckRequiredPopUp")
    private boolean ackRequiredPopUp;

    public String getSessionkey() {
        return sessionkey;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getUserRole() {
        return userRole;
    }

    public String getEnableQuantityPreset() {
        return enableQuantityPreset;
    }

    public int getShowPopUP() {
        return showPopUP;
    }

    public String getImagePopUp() {
        return imagePopUp;
    }

    public String getMsgPopUp() {
        return msgPopUp;
    }

    public int getNextActionPopUp() {
        return nextActionPopUp;
    }

    public String getTextOnButtonPopUp() {
        return textOnButtonPopUp;
    }

    public boolean getSkipEnablePopUp() {
        return skipEnablePopUp;
    }

    public boolean getAckRequiredPopUp() {
        return ackRequiredPopUp;
    }
}
