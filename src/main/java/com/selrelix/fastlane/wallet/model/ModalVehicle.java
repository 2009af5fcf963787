/*
 * Holds one vehicle record as Gson maps it from JSON, plus a local selection flag that callers
 * toggle through getChecked and setChecked. Most fields are Strings or boxed Integers, so absent
 * keys come back null and numeric ids must be null-checked before unboxing. Issue markers such as
 * IsTagIssued are kept as raw strings rather than booleans.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class ModalVehicle {

    @SerializedName("Column1")
    @Expose
    private String column1;
    /**
     * Integer fields accept whole JSON numbers and numeric strings such as "42". A value such as
     * 4.5 or "abc" makes Gson throw JsonSyntaxException, which aborts the parse of the enclosing
     * response.
     */
    @SerializedName("VehicleID")
    @Expose
    private Integer vehicleID;
    /**
     * Key spellings vary in case and style across this class (vcrMobileNo, Make_Name,
     * VehicleType_ID), and each must match the incoming JSON exactly because Gson compares keys
     * case-sensitively.
     */
    @SerializedName("vcrMobileNo")
    @Expose
    private String vcrMobileNo;
    @SerializedName("vcrVehicleno")
    @Expose
    private String vcrVehicleno;
    @SerializedName("vcrFuelType")
    @Expose
    private String vcrFuelType;
    @SerializedName("fuel_typeID")
    @Expose
    private Integer fuelTypeID;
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
     * Declared as Object, so Gson picks the runtime type from the JSON token. A string gives a
     * String, a number such as 7 gives the Double 7.0, an object gives a LinkedTreeMap and null
     * gives null, so callers must check the type before casting.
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
    /**
     * RegDate stays a String with no parsing here, so whatever date text the JSON holds passes
     * through unchecked.
     */
    @SerializedName("RegDate")
    @Expose
    private String regDate;
    @SerializedName("TagID")
    @Expose
    private String tagID;
    /**
     * IsTagIssued, IsStickerTagIssued and IsKeyTagTagIssued are Strings. A JSON true arrives as
     * the text "true", and a missing key arrives as null.
     */
    @SerializedName("IsTagIssued")
    @Expose
    private String isTagIssued;
    /**
     * FailedOTP is a boxed Integer, so arithmetic on it, such as adding 1, throws
     * NullPointerException when the key was absent.
     */
    @SerializedName("FailedOTP")
    @Expose
    private Integer failedOTP;
    @SerializedName("StickerTagID")
    @Expose
    private String stickerTagID;
    @SerializedName("IsStickerTagIssued")
    @Expose
    private String isStickerTagIssued;
    @SerializedName("IsKeyTagTagIssued")
    @Expose
    private String isKeyTagTagIssued;
    @SerializedName("SeqNo")
    @Expose
    private Integer seqNo;

    private boolean isChecked;

    @SerializedName("IsDSTagRequest")
    @Expose
    private String isDSTagRequest;


    /**
     * Only this getter and its setter touch isChecked, and nothing in the class resets it, so a
     * reused instance keeps its last selection.
     */
    public boolean getChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    public String getIsDSTagRequest() {
        return isDSTagRequest;
    }

    public void setIsDSTagRequest(String isDSTagRequest) {
        this.isDSTagRequest = isDSTagRequest;
    }


    public String getColumn1() {
        return column1;
    }

    public void setColumn1(String column1) {
        this.column1 = column1;
    }

    public Integer getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(Integer vehicleID) {
        this.vehicleID = vehicleID;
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

    public Integer getFailedOTP() {
        return failedOTP;
    }

    public void setFailedOTP(Integer failedOTP) {
        this.failedOTP = failedOTP;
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

    /**
     * SeqNo is a boxed Integer, so comparing vehicles by it must handle null entries.
     */
    public Integer getSeqNo() {
        return seqNo;
    }

    public void setSeqNo(Integer seqNo) {
        this.seqNo = seqNo;
    }

}
