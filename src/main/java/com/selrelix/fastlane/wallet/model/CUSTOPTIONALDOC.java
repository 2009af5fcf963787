/*
 * Holds one entry of the CUSTOPTIONALDOC array in ModelData, with Gson mapping eleven upper-case
 * JSON keys onto the String fields below. The accessors simply read and replace those fields. The
 * key set and field types are identical to BOWSEROPTIONALDOC, so a single JSON object deserializes
 * into either class.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CUSTOPTIONALDOC {

    /**
     * No constructor is declared, so Gson uses the implicit no-arg one, and any key absent from
     * the JSON leaves its field null.
     */
    @SerializedName("DOCNAME")
    @Expose
    private String dOCNAME;
    @SerializedName("DOCID")
    @Expose
    private String dOCID;
    /**
     * The annotation spells the key NOOfFile with two capitals. Gson matches keys
     * case-sensitively, and the getter name getNOOfFile has no bearing on which key is read.
     */
    @SerializedName("NOOfFile")
    @Expose
    private String nOOfFile;
    @SerializedName("TITLE")
    @Expose
    private String tITLE;
    @SerializedName("DESC")
    @Expose
    private String dESC;
    @SerializedName("ENABLED")
    @Expose
    private String eNABLED;
    @SerializedName("SKIPBUTTONENABLE")
    @Expose
    private String sKIPBUTTONENABLE;
    @SerializedName("VALIDEXTENSIONS")
    @Expose
    private String vALIDEXTENSIONS;
    @SerializedName("VALIDEXTENSIONMSG")
    @Expose
    private String vALIDEXTENSIONMSG;
    /**
     * MAXSIZE and MAXSIZEMSG are both text. A numeric JSON value is still accepted because Gson's
     * String adapter reads a number token as its string form, so 5 is stored as "5" and 5.0 as
     * "5.0".
     */
    @SerializedName("MAXSIZE")
    @Expose
    private String mAXSIZE;
    @SerializedName("MAXSIZEMSG")
    @Expose
    private String mAXSIZEMSG;

    public String getENABLED() {
        return eNABLED;
    }

    public void setENABLED(String eNABLED) {
        this.eNABLED = eNABLED;
    }

    public String getDOCNAME() {
        return dOCNAME;
    }

    public void setDOCNAME(String dOCNAME) {
        this.dOCNAME = dOCNAME;
    }

    public String getDOCID() {
        return dOCID;
    }

    public void setDOCID(String dOCID) {
        this.dOCID = dOCID;
    }

    public String getNOOfFile() {
        return nOOfFile;
    }

    public void setNOOfFile(String nOOfFile) {
        this.nOOfFile = nOOfFile;
    }

    public String getTITLE() {
        return tITLE;
    }

    public void setTITLE(String tITLE) {
        this.tITLE = tITLE;
    }

    public String getDESC() {
        return dESC;
    }

    public void setDESC(String dESC) {
        this.dESC = dESC;
    }

    public String getSKIPBUTTONENABLE() {
        return sKIPBUTTONENABLE;
    }

    public void setSKIPBUTTONENABLE(String sKIPBUTTONENABLE) {
        this.sKIPBUTTONENABLE = sKIPBUTTONENABLE;
    }

    public String getVALIDEXTENSIONS() {
        return vALIDEXTENSIONS;
    }

    public void setVALIDEXTENSIONS(String vALIDEXTENSIONS) {
        this.vALIDEXTENSIONS = vALIDEXTENSIONS;
    }

    public String getVALIDEXTENSIONMSG() {
        return vALIDEXTENSIONMSG;
    }

    public void setVALIDEXTENSIONMSG(String vALIDEXTENSIONMSG) {
        this.vALIDEXTENSIONMSG = vALIDEXTENSIONMSG;
    }

    public String getMAXSIZE() {
        return mAXSIZE;
    }

    public void setMAXSIZE(String mAXSIZE) {
        this.mAXSIZE = mAXSIZE;
    }

    public String getMAXSIZEMSG() {
        return mAXSIZEMSG;
    }

    public void setMAXSIZEMSG(String mAXSIZEMSG) {
        this.mAXSIZEMSG = mAXSIZEMSG;
    }

}
