/*
 * Holds one transaction record that Gson reads from JSON. Each field carries @SerializedName with
 * the exact key it is read from and written to, and @Expose keeps it included when Gson is built
 * with excludeFieldsWithoutExposeAnnotation. Numbers and flags use boxed types and two fields use
 * Object, so a key that is missing or JSON null leaves its field null rather than 0 or false. The
 * accessors only read and write the fields, with nothing checked, converted or derived, so callers
 * parse the string dates, times and amounts themselves.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson fills the fields directly by reflection, so accessor names play no part in the mapping.
 * Renaming a field leaves the mapping intact while its key string stays the same. Editing a key
 * breaks the match, because Gson compares keys exactly and case-sensitively.
 */
public class ModelTransaction {

    /**
     * This is an Integer, so a record without this key gives null, and unboxing it throws
     * NullPointerException. A JSON value of 2 or 2.0 reads as 2, while 2.5 makes the whole parse
     * throw.
     */
    @SerializedName("code")
    @Expose
    private Integer code;

    @SerializedName("date")
    @Expose
    private String date;

    @SerializedName("desc")
    @Expose
    private String desc;

    @SerializedName("drcr")
    @Expose
    private String drcr;

    /**
     * A Double holds the nearest binary value, so an amount such as 100.10 is not an exact
     * decimal. Keep that in mind when summing or comparing, and null-check before unboxing.
     */
    @SerializedName("tran_amount")
    @Expose
    private Double tranAmount;

    @SerializedName("custid")
    @Expose
    private String custid;

    @SerializedName("time")
    @Expose
    private String time;

    /**
     * This is a String, so a JSON number here is kept as its literal text, e.g. 123 becomes "123".
     * Compare ids with equals, not ==.
     */
    @SerializedName("txnid")
    @Expose
    private String txnid;

    /**
     * The key is copied from the JSON exactly, including its spelling and capital letters, and
     * differs in case from the field name. Gson matches only the key written here.
     */
    @SerializedName("RecieptID")
    @Expose
    private String recieptID;

    /**
     * This is a Double although it holds an id, so a JSON value of 57 reads as 57.0. Code that
     * needs a whole number converts it, e.g. with intValue() after a null check.
     */
    @SerializedName("vehicleID")
    @Expose
    private Double vehicleID;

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

    @SerializedName("ModelName")
    @Expose
    private String modelName;

    @SerializedName("VehicleType")
    @Expose
    private String vehicleType;

    @SerializedName("VehicleType_ID")
    @Expose
    private Integer vehicleTypeID;

    @SerializedName("vcrVehicleno")
    @Expose
    private String vcrVehicleno;

    @SerializedName("tran_type")
    @Expose
    private String tranType;

    @SerializedName("Name")
    @Expose
    private String name;

    @SerializedName("Mobile")
    @Expose
    private String mobile;

    @SerializedName("ResponseName")
    @Expose
    private String responseName;

    @SerializedName("Pump_No")
    @Expose
    private String pumpNo;

    @SerializedName("Nozzle_No")
    @Expose
    private String nozzleNo;

    @SerializedName("FuelPrice")
    @Expose
    private Double fuelPrice;

    @SerializedName("FuelQty")
    @Expose
    private Double fuelQty;

    /**
     * VAT is typed as a String, so a JSON number here is stored as its text and must be parsed
     * before any arithmetic.
     */
    @SerializedName("VAT")
    @Expose
    private String vAT;

    @SerializedName("wefDate")
    @Expose
    private String wefDate;

    @SerializedName("MerchentCity")
    @Expose
    private String merchentCity;

    @SerializedName("MerchentState")
    @Expose
    private String merchentState;

    @SerializedName("MerchantLocation")
    @Expose
    private String merchantLocation;

    /**
     * Typed as Object, so Gson picks the Java type from the JSON token: String for a string,
     * Double for a number, LinkedTreeMap for an object, ArrayList for an array. Test the runtime
     * type before casting.
     */
    @SerializedName("MerchentName")
    @Expose
    private Object merchentName;

    /**
     * Handled like merchentName, so the value may be a String, Double, map or list, depending on
     * the JSON it came from.
     */
    @SerializedName("MerchantAddress")
    @Expose
    private Object merchantAddress;

    /**
     * A Boolean has three states: true, false, and null when the key is absent. Test it with
     * Boolean.TRUE.equals(...) so that null is never unboxed.
     */
    @SerializedName("isRaiseDispute")
    @Expose
    private Boolean isRaiseDispute;

    @SerializedName("FCC_ID")
    @Expose
    private String fCCID;

    @SerializedName("VIS_ID")
    @Expose
    private String vISID;

    @SerializedName("Aprroval_No")
    @Expose
    private String aprrovalNo;

    public Integer getCode() {
        return code;
    }

    /**
     * Each setter stores the value as given, with no null or range check.
     */
    public void setCode(Integer code) {
        this.code = code;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getDrcr() {
        return drcr;
    }

    public void setDrcr(String drcr) {
        this.drcr = drcr;
    }

    public Double getTranAmount() {
        return tranAmount;
    }

    public void setTranAmount(Double tranAmount) {
        this.tranAmount = tranAmount;
    }

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getTxnid() {
        return txnid;
    }

    public void setTxnid(String txnid) {
        this.txnid = txnid;
    }

    public String getRecieptID() {
        return recieptID;
    }

    public void setRecieptID(String recieptID) {
        this.recieptID = recieptID;
    }

    public Double getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(Double vehicleID) {
        this.vehicleID = vehicleID;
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

    public String getModelName() {
        return modelName;
    }

    public void setModelName(String modelName) {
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

    public String getVcrVehicleno() {
        return vcrVehicleno;
    }

    public void setVcrVehicleno(String vcrVehicleno) {
        this.vcrVehicleno = vcrVehicleno;
    }

    public String getTranType() {
        return tranType;
    }

    public void setTranType(String tranType) {
        this.tranType = tranType;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getResponseName() {
        return responseName;
    }

    public void setResponseName(String responseName) {
        this.responseName = responseName;
    }

    public String getPumpNo() {
        return pumpNo;
    }

    public void setPumpNo(String pumpNo) {
        this.pumpNo = pumpNo;
    }

    public String getNozzleNo() {
        return nozzleNo;
    }

    public void setNozzleNo(String nozzleNo) {
        this.nozzleNo = nozzleNo;
    }

    public Double getFuelPrice() {
        return fuelPrice;
    }

    public void setFuelPrice(Double fuelPrice) {
        this.fuelPrice = fuelPrice;
    }

    public Double getFuelQty() {
        return fuelQty;
    }

    public void setFuelQty(Double fuelQty) {
        this.fuelQty = fuelQty;
    }

    public String getVAT() {
        return vAT;
    }

    public void setVAT(String vAT) {
        this.vAT = vAT;
    }

    public String getWefDate() {
        return wefDate;
    }

    public void setWefDate(String wefDate) {
        this.wefDate = wefDate;
    }

    public String getMerchentCity() {
        return merchentCity;
    }

    public void setMerchentCity(String merchentCity) {
        this.merchentCity = merchentCity;
    }

    public String getMerchentState() {
        return merchentState;
    }

    public void setMerchentState(String merchentState) {
        this.merchentState = merchentState;
    }

    public String getMerchantLocation() {
        return merchantLocation;
    }

    public void setMerchantLocation(String merchantLocation) {
        this.merchantLocation = merchantLocation;
    }

    /**
     * Returns the object Gson built for this key as it is; no conversion to String happens here.
     */
    public Object getMerchentName() {
        return merchentName;
    }

    public void setMerchentName(Object merchentName) {
        this.merchentName = merchentName;
    }

    public Object getMerchantAddress() {
        return merchantAddress;
    }

    public void setMerchantAddress(Object merchantAddress) {
        this.merchantAddress = merchantAddress;
    }

    public Boolean getIsRaiseDispute() {
        return isRaiseDispute;
    }

    public void setIsRaiseDispute(Boolean isRaiseDispute) {
        this.isRaiseDispute = isRaiseDispute;
    }

    public String getFCCID() {
        return fCCID;
    }

    public void setFCCID(String fCCID) {
        this.fCCID = fCCID;
    }

    public String getVISID() {
        return vISID;
    }

    public void setVISID(String vISID) {
        this.vISID = vISID;
    }

    /**
     * Returns the field as last set by Gson or the setter.
     */
    public String getAprrovalNo() {
        return aprrovalNo;
    }

    public void setAprrovalNo(String aprrovalNo) {
        this.aprrovalNo = aprrovalNo;
    }

}
