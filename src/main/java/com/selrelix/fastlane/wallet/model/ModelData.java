/*
 * Collects the lists that one Gson-parsed JSON object carries, each array under its own key mapped
 * to a List of the matching element class. Kyc, MiniKycRequired, FullKycRequired, KycProofOptions,
 * CUSTOPTIONALDOC and BOWSEROPTIONALDOC hold element types defined alongside, and the other
 * element classes are only referenced here. Getters hand back the stored list itself and setters
 * keep the caller's list, so changes made through either are shared.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ModelData {

    /**
     * The = null initialisers match the Java default. Gson runs the implicit no-arg constructor,
     * so a key missing from the JSON leaves its list null while an empty array [] gives an empty
     * list, and callers must null-check before iterating.
     */
    @SerializedName("PG")
    @Expose
    private List<PG> pG = null;
    @SerializedName("Option")
    @Expose
    private List<Option> option = null;
    @SerializedName("City")
    @Expose
    private List<City> city = null;
    @SerializedName("Version")
    @Expose
    private List<Version> version = null;
    /**
     * The element type WEBPINCRITERIum is spelled differently from the key WEBPINCRITERIA, and
     * only the annotation string decides which JSON array fills this list.
     */
    @SerializedName("WEBPINCRITERIA")
    @Expose
    private List<WEBPINCRITERIum> wEBPINCRITERIA = null;
    @SerializedName("TAGTYPE")
    @Expose
    private List<TAGTYPE> tAGTYPE = null;
    /**
     * Gson builds each list as an ArrayList. An element that fails to bind, such as a fractional
     * NoOfPhotoCopy inside KycProofOptions, aborts the parse of the whole ModelData.
     */
    @SerializedName("Kyc")
    @Expose
    private List<Kyc> kyc = null;
    @SerializedName("MiniKycRequired")
    @Expose
    private List<MiniKycRequired> miniKycRequired = null;
    @SerializedName("FullKycRequired")
    @Expose
    private List<FullKycRequired> fullKycRequired = null;
    @SerializedName("KycProofOptions")
    @Expose
    private List<KycProofOption> kycProofOptions = null;
    @SerializedName("PRESETINFO")
    @Expose
    private List<PRESETINFO> pRESETINFO = null;
    @SerializedName("CUSTOPTIONALDOC")
    @Expose
    private List<CUSTOPTIONALDOC> cUSTOPTIONALDOC = null;
    @SerializedName("BOWSEROPTIONALDOC")
    @Expose
    private List<BOWSEROPTIONALDOC> bOWSEROPTIONALDOC = null;
    /**
     * The key SUPPORTDETAILS is plural while the element class is SUPPORTDETAIL, and the getter
     * and setter follow the key spelling.
     */
    @SerializedName("SUPPORTDETAILS")
    @Expose
    private List<SUPPORTDETAIL> sUPPORTDETAILS = null;

    public List<PG> getPG() {
        return pG;
    }

    public void setPG(List<PG> pG) {
        this.pG = pG;
    }

    public List<Option> getOption() {
        return option;
    }

    public void setOption(List<Option> option) {
        this.option = option;
    }

    public List<City> getCity() {
        return city;
    }

    public void setCity(List<City> city) {
        this.city = city;
    }

    public List<Version> getVersion() {
        return version;
    }

    public void setVersion(List<Version> version) {
        this.version = version;
    }

    public List<WEBPINCRITERIum> getWEBPINCRITERIA() {
        return wEBPINCRITERIA;
    }

    public void setWEBPINCRITERIA(List<WEBPINCRITERIum> wEBPINCRITERIA) {
        this.wEBPINCRITERIA = wEBPINCRITERIA;
    }

    public List<TAGTYPE> getTAGTYPE() {
        return tAGTYPE;
    }

    public void setTAGTYPE(List<TAGTYPE> tAGTYPE) {
        this.tAGTYPE = tAGTYPE;
    }

    public List<Kyc> getKyc() {
        return kyc;
    }

    public void setKyc(List<Kyc> kyc) {
        this.kyc = kyc;
    }

    public List<MiniKycRequired> getMiniKycRequired() {
        return miniKycRequired;
    }

    public void setMiniKycRequired(List<MiniKycRequired> miniKycRequired) {
        this.miniKycRequired = miniKycRequired;
    }

    public List<FullKycRequired> getFullKycRequired() {
        return fullKycRequired;
    }

    public void setFullKycRequired(List<FullKycRequired> fullKycRequired) {
        this.fullKycRequired = fullKycRequired;
    }

    /**
     * Returns the live list, so sorting or filtering it in place changes what every later caller
     * of this getter sees.
     */
    public List<KycProofOption> getKycProofOptions() {
        return kycProofOptions;
    }

    public void setKycProofOptions(List<KycProofOption> kycProofOptions) {
        this.kycProofOptions = kycProofOptions;
    }

    public List<PRESETINFO> getPRESETINFO() {
        return pRESETINFO;
    }

    public void setPRESETINFO(List<PRESETINFO> pRESETINFO) {
        this.pRESETINFO = pRESETINFO;
    }

    public List<CUSTOPTIONALDOC> getCUSTOPTIONALDOC() {
        return cUSTOPTIONALDOC;
    }

    public void setCUSTOPTIONALDOC(List<CUSTOPTIONALDOC> cUSTOPTIONALDOC) {
        this.cUSTOPTIONALDOC = cUSTOPTIONALDOC;
    }

    public List<BOWSEROPTIONALDOC> getBOWSEROPTIONALDOC() {
        return bOWSEROPTIONALDOC;
    }

    public void setBOWSEROPTIONALDOC(List<BOWSEROPTIONALDOC> bOWSEROPTIONALDOC) {
        this.bOWSEROPTIONALDOC = bOWSEROPTIONALDOC;
    }


    public List<SUPPORTDETAIL> getSUPPORTDETAILS() {
        return sUPPORTDETAILS;
    }

    public void setSUPPORTDETAILS(List<SUPPORTDETAIL> sUPPORTDETAILS) {
        this.sUPPORTDETAILS = sUPPORTDETAILS;
    }

}
