/*
 * Binds the AddProof and IDProof strings of a MiniKycRequired entry in ModelData. The keys and
 * types are the same as FullKycRequired, and a key missing from the JSON leaves its field null.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class MiniKycRequired {

    @SerializedName("AddProof")
    @Expose
    private String addProof;
    @SerializedName("IDProof")
    @Expose
    private String iDProof;

    public String getAddProof() {
        return addProof;
    }

    public void setAddProof(String addProof) {
        this.addProof = addProof;
    }

    public String getIDProof() {
        return iDProof;
    }

    public void setIDProof(String iDProof) {
        this.iDProof = iDProof;
    }

}
