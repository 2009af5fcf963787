/*
 * Holds one vehicle preset record as Gson decodes it from JSON. Each private field is bound to a
 * server key through @SerializedName and exposed through getters and setters that read or replace
 * the value unchanged. Nothing is validated or computed here. The full_tank, fixed_preset and
 * SetFevSymbol keys are read as Integer, IsTagIssued and the other issued keys as String, and
 * SHOW_FAVOURITE_PRESET as Boolean, so each must be tested in its own type. Every field is a
 * wrapper or reference type, so a missing key leaves null.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields by reflection, bypassing the setters, so logic placed in a setter does not
 * apply to parsed records.
 */
public class ModelPreset {

    /**
     * Key names such as Column1 are kept exactly as the server sends them. A change in spelling or
     * case here leaves the field null without any parse error.
     */
    @SerializedName("Column1")
    @Expose
    private String column1;
    @SerializedName("vcrFuelType")
    @Expose
    private String vcrFuelType;
    /**
     * Integer IDs accept whole JSON numbers, quoted or not. A fractional value such as 3.5 makes
     * Gson throw and abandon the whole object.
     */
    @SerializedName("fuel_typeID")
    @Expose
    private Integer fuelTypeID;
    /**
     * Tank capacity is kept as text, so arithmetic on it needs an explicit parse, which can fail
     * on non-numeric content or null.
     */
    @SerializedName("vcrTankCapacity")
    @Expose
    private String vcrTankCapacity;
    @SerializedName("make")
    @Expose
    private Integer make;
    @SerializedName("Make_Name")
    @Expose
    private String makeName;
    @SerializedName("model")
    @Expose
    private Integer model;
    /**
     * Object type: Gson stores a JSON string as String, a number as Double, an object as a map and
     * an array as a list. Callers must check the runtime type before casting.
     */
    @SerializedName("ModelName")
    @Expose
    private Object modelName;
    @SerializedName("VehicleType")
    @Expose
    private String vehicleType;
    @SerializedName("VehicleType_ID")
    @Expose
    private Integer vehicleTypeID;
    @SerializedName("RegDate")
    @Expose
    private String regDate;
    @SerializedName("TagID")
    @Expose
    private String tagID;
    @SerializedName("IsTagIssued")
    @Expose
    private String isTagIssued;
    @SerializedName("vcrMobileNo")
    @Expose
    private String vcrMobileNo;
    @SerializedName("vcrVehicleno")
    @Expose
    private String vcrVehicleno;
    /**
     * Amounts are Double, so a whole value such as 500 is held as 500.0. Adding several amounts
     * can leave tiny binary fractions that show unless rounded for display.
     */
    @SerializedName("PresetAmount")
    @Expose
    private Double presetAmount;
    @SerializedName("full_tank")
    @Expose
    private Integer fullTank;
    @SerializedName("fixed_preset")
    @Expose
    private Integer fixedPreset;
    @SerializedName("fixed_preset_Amount")
    @Expose
    private Double fixedPresetAmount;
    @SerializedName("SetFevSymbol")
    @Expose
    private Integer setFevSymbol;
    /**
     * Wrapper Boolean: when the key is absent this stays null. Testing it directly in an if
     * condition unboxes it and throws NullPointerException, so Boolean.TRUE.equals(value) is the
     * null-tolerant test.
     */
    @SerializedName("SHOW_FAVOURITE_PRESET")
    @Expose
    private Boolean sHOWFAVOURITEPRESET;
    @SerializedName("FuelSignal")
    @Expose
    private String fuelSignal;
    @SerializedName("StickerTagID")
    @Expose
    private String stickerTagID;
    @SerializedName("IsStickerTagIssued")
    @Expose
    private String isStickerTagIssued;
    /**
     * The key repeats the word Tag and must stay character-for-character identical to the server's
     * key, or this field silently remains null.
     */
    @SerializedName("IsKeyTagTagIssued")
    @Expose
    private String isKeyTagTagIssued;
    @SerializedName("GradeType")
    @Expose
    private String gradeType;
    /**
     * PresetQty is Integer while PresetAmount is Double, so code that handles both must not assume
     * one numeric type.
     */
    @SerializedName("PresetQty")
    @Expose
    private Integer presetQty;
    @SerializedName("PresetType")
    @Expose
    private String presetType;

    public String getColumn1() {
        return column1;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public String getVcrFuelType() {
        return vcrFuelType;
    }

    public void setVcrFuelType(String vcrFuelType) {
        this.vcrFuelType = vcrFuelType;
    }

    public Integer getFuelTypeID() {
        return fuelTypeID;
    }

    public void setFuelTypeID(Integer fuelTypeID) {
        this.fuelTypeID = fuelTypeID;
    }

    public String getVcrTankCapacity() {
        return vcrTankCapacity;
    }

    public void setVcrTankCapacity(String vcrTankCapacity) {
        this.vcrTankCapacity = vcrTankCapacity;
    }

    public Integer getMake() {
        return make;
    }

    public void setMake(Integer make) {
        this.make = make;
    }

    public String getMakeName() {
        return makeName;
    }

    public void setMakeName(String makeName) {
        this.makeName = makeName;
    }

    public Integer getModel() {
        return model;
    }

    public void setModel(Integer model) {
        this.model = model;
    }

    public Object getModelName() {
        return modelName;
    }

    public void setModelName(Object modelName) {
        this.modelName = modelName;
    }

    public String getVehicleType() {
        return vehicleType;
    }

    public void setVehicleType(String vehicleType) {
        this.vehicleType = vehicleType;
    }

    public Integer getVehicleTypeID() {
        return vehicleTypeID;
    }

    public void setVehicleTypeID(Integer vehicleTypeID) {
        this.vehicleTypeID = vehicleTypeID;
    }

    public String getRegDate() {
        return regDate;
    }

    public void setRegDate(String regDate) {
        this.regDate = regDate;
    }

    public String getTagID() {
        return tagID;
    }

    public void setTagID(String tagID) {
        this.tagID = tagID;
    }

    public String getIsTagIssued() {
        return isTagIssued;
    }

    public void setIsTagIssued(String isTagIssued) {
        this.isTagIssued = isTagIssued;
    }

    public String getVcrMobileNo() {
        return vcrMobileNo;
    }

    public void setVcrMobileNo(String vcrMobileNo) {
        this.vcrMobileNo = vcrMobileNo;
    }

    public String getVcrVehicleno() {
        return vcrVehicleno;
    }

    public void setVcrVehicleno(String vcrVehicleno) {
        this.vcrVehicleno = vcrVehicleno;
    }

    public Double getPresetAmount() {
        return presetAmount;
    }

    public void setPresetAmount(Double presetAmount) {
        this.presetAmount = presetAmount;
    }

    public Integer getFullTank() {
        return fullTank;
    }

    public void setFullTank(Integer fullTank) {
        this.fullTank = fullTank;
    }

    public Integer getFixedPreset() {
        return fixedPreset;
    }

    public void setFixedPreset(Integer fixedPreset) {
        this.fixedPreset = fixedPreset;
    }

    public Double getFixedPresetAmount() {
        return fixedPresetAmount;
    }

    public void setFixedPresetAmount(Double fixedPresetAmount) {
        this.fixedPresetAmount = fixedPresetAmount;
    }

    public Integer getSetFevSymbol() {
        return setFevSymbol;
    }

    public void setSetFevSymbol(Integer setFevSymbol) {
        this.setFevSymbol = setFevSymbol;
    }

    public Boolean getSHOWFAVOURITEPRESET() {
        return sHOWFAVOURITEPRESET;
    }

    public void setSHOWFAVOURITEPRESET(Boolean sHOWFAVOURITEPRESET) {
        this.sHOWFAVOURITEPRESET = sHOWFAVOURITEPRESET;
    }

    public String getFuelSignal() {
        return fuelSignal;
    }

    public void setFuelSignal(String fuelSignal) {
        this.fuelSignal = fuelSignal;
    }

    public String getStickerTagID() {
        return stickerTagID;
    }

    public void setStickerTagID(String stickerTagID) {
        this.stickerTagID = stickerTagID;
    }

    public String getIsStickerTagIssued() {
        return isStickerTagIssued;
    }

    public void setIsStickerTagIssued(String isStickerTagIssued) {
        this.isStickerTagIssued = isStickerTagIssued;
    }

    public String getIsKeyTagTagIssued() {
        return isKeyTagTagIssued;
    }

    public void setIsKeyTagTagIssued(String isKeyTagTagIssued) {
        this.isKeyTagTagIssued = isKeyTagTagIssued;
    }

    public String getGradeType() {
        return gradeType;
    }

    public void setGradeType(String gradeType) {
        this.gradeType = gradeType;
    }

    public Integer getPresetQty() {
        return presetQty;
    }

    public void setPresetQty(Integer presetQty) {
        this.presetQty = presetQty;
    }

    public String getPresetType() {
        return presetType;
    }

    public void setPresetType(String presetType) {
        this.presetType = presetType;
    }

}
