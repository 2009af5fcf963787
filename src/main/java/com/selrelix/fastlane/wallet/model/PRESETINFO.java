/*
 * Holds preset lists and limits read from JSON by Gson, each field bound to its exact key and kept
 * by @Expose. All sixteen fields are Strings, including the amounts, quantities and enable flags.
 * Gson therefore stores a JSON number or boolean as text (500 becomes "500", true becomes "true")
 * and leaves a missing key null. The accessors only read and write, so parsing, splitting lists
 * and checking minimum against maximum fall to callers.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class PRESETINFO {

    @SerializedName("CountryID")
    @Expose
    private String countryID;
    /**
     * Stored exactly as received and never split here, so callers parse whatever format the JSON
     * text holds.
     */
    @SerializedName("AmountList")
    @Expose
    private String amountList;
    /**
     * Min and max arrive as text, so a String comparison is lexical: "90" sorts after "500". Parse
     * both to numbers, guarding null, before testing whether a value lies between them.
     */
    @SerializedName("MinAmount")
    @Expose
    private String minAmount;
    @SerializedName("MaxAmount")
    @Expose
    private String maxAmount;
    @SerializedName("QuantityList")
    @Expose
    private String quantityList;
    @SerializedName("MinQty")
    @Expose
    private String minQty;
    @SerializedName("MaxQty")
    @Expose
    private String maxQty;
    /**
     * This is text, not a Boolean, so a JSON true arrives as "true" and a quoted value arrives
     * unchanged. Compare it as a string and handle null.
     */
    @SerializedName("EnableQuantityPreset")
    @Expose
    private String enableQuantityPreset;
    @SerializedName("EnableAllVehiclePreset")
    @Expose
    private String enableAllVehiclePreset;
    /**
     * The JC-prefixed fields repeat the amount and quantity fields above one for one, under their
     * own keys. CountryID and EnableAllVehiclePreset have no prefixed counterpart.
     */
    @SerializedName("JCAmountList")
    @Expose
    private String jCAmountList;
    @SerializedName("JCMinAmount")
    @Expose
    private String jCMinAmount;
    @SerializedName("JCMaxAmount")
    @Expose
    private String jCMaxAmount;
    @SerializedName("JCQuantityList")
    @Expose
    private String jCQuantityList;
    @SerializedName("JCMinQty")
    @Expose
    private String jCMinQty;
    @SerializedName("JCMaxQty")
    @Expose
    private String jCMaxQty;
    @SerializedName("JCEnableQuantityPreset")
    @Expose
    private String jCEnableQuantityPreset;

    public String getCountryID() {
        return countryID;
    }

    public void setCountryID(String countryID) {
        this.countryID = countryID;
    }

    public String getAmountList() {
        return amountList;
    }

    public void setAmountList(String amountList) {
        this.amountList = amountList;
    }

    public String getMinAmount() {
        return minAmount;
    }

    public void setMinAmount(String minAmount) {
        this.minAmount = minAmount;
    }

    public String getMaxAmount() {
        return maxAmount;
    }

    public void setMaxAmount(String maxAmount) {
        this.maxAmount = maxAmount;
    }

    public String getQuantityList() {
        return quantityList;
    }

    public void setQuantityList(String quantityList) {
        this.quantityList = quantityList;
    }

    public String getMinQty() {
        return minQty;
    }

    public void setMinQty(String minQty) {
        this.minQty = minQty;
    }

    public String getMaxQty() {
        return maxQty;
    }

    public void setMaxQty(String maxQty) {
        this.maxQty = maxQty;
    }

    public String getEnableQuantityPreset() {
        return enableQuantityPreset;
    }

    public void setEnableQuantityPreset(String enableQuantityPreset) {
        this.enableQuantityPreset = enableQuantityPreset;
    }

    public String getEnableAllVehiclePreset() {
        return enableAllVehiclePreset;
    }

    public void setEnableAllVehiclePreset(String enableAllVehiclePreset) {
        this.enableAllVehiclePreset = enableAllVehiclePreset;
    }

    public String getJCAmountList() {
        return jCAmountList;
    }

    public void setJCAmountList(String jCAmountList) {
        this.jCAmountList = jCAmountList;
    }

    public String getJCMinAmount() {
        return jCMinAmount;
    }

    public void setJCMinAmount(String jCMinAmount) {
        this.jCMinAmount = jCMinAmount;
    }

    public String getJCMaxAmount() {
        return jCMaxAmount;
    }

    public void setJCMaxAmount(String jCMaxAmount) {
        this.jCMaxAmount = jCMaxAmount;
    }

    public String getJCQuantityList() {
        return jCQuantityList;
    }

    public void setJCQuantityList(String jCQuantityList) {
        this.jCQuantityList = jCQuantityList;
    }

    public String getJCMinQty() {
        return jCMinQty;
    }

    public void setJCMinQty(String jCMinQty) {
        this.jCMinQty = jCMinQty;
    }

    public String getJCMaxQty() {
        return jCMaxQty;
    }

    public void setJCMaxQty(String jCMaxQty) {
        this.jCMaxQty = jCMaxQty;
    }

    /**
     * Returns the raw text or null, with no fallback to enableQuantityPreset when missing.
     */
    public String getJCEnableQuantityPreset() {
        return jCEnableQuantityPreset;
    }

    public void setJCEnableQuantityPreset(String jCEnableQuantityPreset) {
        this.jCEnableQuantityPreset = jCEnableQuantityPreset;
    }
}
