/*
 * Holds two Strings read by Gson from the keys "PGID" and "PGNAME", with plain accessors; a
 * missing key leaves its field null.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PG {

    @SerializedName("PGID")
    @Expose
    private String pGID;
    @SerializedName("PGNAME")
    @Expose
    private String pGNAME;

    public String getPGID() {
        return pGID;
    }

    public void setPGID(String pGID) {
        this.pGID = pGID;
    }

    public String getPGNAME() {
        return pGNAME;
    }

    public void setPGNAME(String pGNAME) {
        this.pGNAME = pGNAME;
    }
}
