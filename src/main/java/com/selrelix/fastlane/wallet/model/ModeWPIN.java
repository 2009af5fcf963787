/*
 * Holds a response carrying status, message and Webpin details, each bound by Gson from the key in
 * its annotation to a String field.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModeWPIN {

    @SerializedName("Status")
    @Expose
    private String status;
    @SerializedName("Msg")
    @Expose
    private String msg;
    @SerializedName("Webpin")
    @Expose
    private String webpin;
    /**
     * WebpinValidupto is kept as text. Nothing here parses or compares it, so any expiry check
     * needs its own parsing.
     */
    @SerializedName("WebpinValidupto")
    @Expose
    private String webpinValidupto;
    @SerializedName("Webpinstatus")
    @Expose
    private String webpinstatus;
    /**
     * TDTSM is bound only by that exact key. As with every field here, a JSON number or boolean
     * sent for it is stored as its string form, so 1 becomes "1".
     */
    @SerializedName("TDTSM")
    @Expose
    private String tDTSM;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getWebpin() {
        return webpin;
    }

    public void setWebpin(String webpin) {
        this.webpin = webpin;
    }

    public String getWebpinValidupto() {
        return webpinValidupto;
    }

    public void setWebpinValidupto(String webpinValidupto) {
        this.webpinValidupto = webpinValidupto;
    }

    public String getWebpinstatus() {
        return webpinstatus;
    }

    public void setWebpinstatus(String webpinstatus) {
        this.webpinstatus = webpinstatus;
    }

    public String getTDTSM() {
        return tDTSM;
    }

    public void setTDTSM(String tDTSM) {
        this.tDTSM = tDTSM;
    }

}
