/*
 * Holds one entry of the BOWSEROPTIONALDOC array in ModelData, with Gson binding eleven JSON keys
 * to String fields by reflection. The getters and setters only read and replace those fields and
 * play no part in the binding. Its keys and field types are exactly those of CUSTOPTIONALDOC, so
 * one JSON object fits either class.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class BOWSEROPTIONALDOC {

    @SerializedName("DOCNAME")
    @Expose
    private String dOCNAME;
    @SerializedName("DOCID")
    @Expose
    private String dOCID;
    /**
     * Keys are matched case-sensitively, so a payload that sends NoOfFile instead of NOOfFile
     * leaves this field null. Because the field is a String, any count it holds must be parsed by
     * the caller.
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
    /**
     * ENABLED and SKIPBUTTONENABLE arrive as strings, not booleans, so callers compare text. A
     * missing key yields null rather than a default, and a JSON true is stored as the text "true".
     */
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
     * MAXSIZE is text too, so no range check happens here and a value such as "abc" is kept as it
     * is.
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
