/*
 * Holds one option entry read from JSON by Gson. Its four String fields are each bound to an exact
 * key by @SerializedName and kept by @Expose, with plain accessors.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class Option {

    /**
     * This reads the same "PGID" key as PG, so the two values compare with equals.
     */
    @SerializedName("PGID")
    @Expose
    private String pGID;
    @SerializedName("OptionID")
    @Expose
    private String optionID;
    @SerializedName("OptionName")
    @Expose
    private String optionName;
    @SerializedName("ShortName")
    @Expose
    private  String shortName;


    public String getPGID() {
        return pGID;
    }

    public void setPGID(String pGID) {
        this.pGID = pGID;
    }

    public String getOptionID() {
        return optionID;
    }

    public void setOptionID(String optionID) {
        this.optionID = optionID;
    }

    public String getOptionName() {
        return optionName;
    }

    public void setOptionName(String optionName) {
        this.optionName = optionName;
    }

    public String getShortName() {
        return shortName;
    }

    public void setShortName(String shortName) {
        this.shortName = shortName;
    }


}
