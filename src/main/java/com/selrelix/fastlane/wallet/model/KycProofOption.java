/*
 * Carries one KycProofOption entry from ModelData: a code string, a name string, two Boolean flags
 * and an Integer count, each filled by Gson from the key in its annotation.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class KycProofOption {

    @SerializedName("code")
    @Expose
    private String code;
    @SerializedName("id_proof_name")
    @Expose
    private String idProofName;
    /**
     * Boxed Booleans stay null when the key is absent, and unboxing that null in a condition
     * throws NullPointerException. Gson also reads a quoted string here, so "true" gives true and
     * any other text, such as "yes", gives false.
     */
    @SerializedName("address_proof")
    @Expose
    private Boolean addressProof;
    @SerializedName("Id_proof")
    @Expose
    private Boolean idProof;
    /**
     * A fractional number such as 2.5 or a non-numeric string makes Gson throw JsonSyntaxException
     * here, while an absent key leaves the count null.
     */
    @SerializedName("NoOfPhotoCopy")
    @Expose
    private Integer noOfPhotoCopy;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getIdProofName() {
        return idProofName;
    }

    public void setIdProofName(String idProofName) {
        this.idProofName = idProofName;
    }

    public Boolean getAddressProof() {
        return addressProof;
    }

    public void setAddressProof(Boolean addressProof) {
        this.addressProof = addressProof;
    }

    public Boolean getIdProof() {
        return idProof;
    }

    public void setIdProof(Boolean idProof) {
        this.idProof = idProof;
    }

    public Integer getNoOfPhotoCopy() {
        return noOfPhotoCopy;
    }

    public void setNoOfPhotoCopy(Integer noOfPhotoCopy) {
        this.noOfPhotoCopy = noOfPhotoCopy;
    }

}
