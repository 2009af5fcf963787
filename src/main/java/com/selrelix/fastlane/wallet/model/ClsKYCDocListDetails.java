/*
 * Holds one KYC document option without Gson annotations. Its field names equal the JSON keys
 * KycProofOption binds, so a default Gson would fill it from the same object, but an Expose-only
 * Gson would fill nothing.
 */
package com.selrelix.fastlane.wallet.model;

public class ClsKYCDocListDetails {
    private String code;
    private String id_proof_name;
    /**
     * The two booleans are primitives, so an unset value reads as false and cannot be told apart
     * from an explicit false.
     */
    private boolean address_proof;
    private boolean Id_proof;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getId_proof_name() {
        return id_proof_name;
    }

    public void setId_proof_name(String id_proof_name) {
        this.id_proof_name = id_proof_name;
    }

    public boolean isAddress_proof() {
        return address_proof;
    }

    public void setAddress_proof(boolean address_proof) {
        this.address_proof = address_proof;
    }

    public boolean isId_proof() {
        return Id_proof;
    }

    public void setId_proof(boolean id_proof) {
        Id_proof = id_proof;
    }
}
