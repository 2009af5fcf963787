/*
 * Holds the same fields as ModelTransaction except its last three, each field named exactly as
 * that class's JSON key. There are no annotations, so under Gson's default naming the field names
 * themselves are the keys. The types differ: txnid and vehicleID are int, the merchant name and
 * address are Strings, and most numbers are primitives.
 */
package com.selrelix.fastlane.wallet.model;

public class TxnHistoryDetailsItem {

    /**
     * A primitive int, so an absent value reads as 0 and cannot be told apart from a real 0. Among
     * the non-String fields only isRaiseDispute can be null.
     */
    private int code;

    private String date;

    private String desc;


    private String drcr;


    /**
     * The accessors are getTranAmount and setTranAmount, but under default naming the field name
     * is the key, so renaming the field changes the key it matches.
     */
    private double tran_amount;

    private String custid;

    private String time;

    /**
     * An int here but a String in ModelTransaction. Copying between them needs a parse, e.g. "123"
     * to 123, and an id with letters cannot be held.
     */
    private int txnid;

    private String RecieptID;

    /**
     * An int where ModelTransaction uses a Double, so intValue() truncates: 57.9 would become 57.
     */
    private int vehicleID;

    private String vcrFuelType;

    private int fuel_typeID;

    private String vcrTankCapacity;

    private int make;

    private String Make_Name;

    private int model;

    private String ModelName;

    private String VehicleType;

    private int VehicleType_ID;

    private String vcrVehicleno;

    private String tran_type;

    private String Name;

    private String Mobile;

    private String ResponseName;

    private String Pump_No;

    private String Nozzle_No;

    private double FuelPrice;

    private double FuelQty;

    private String VAT;

    private String wefDate;

    private String MerchentCity;

    private String MerchentState;

    private String MerchantLocation;

    /**
     * A String here, where ModelTransaction types the same key as Object. Under Gson, a JSON
     * object or array at this key makes the parse throw.
     */
    private String MerchentName;

    private String MerchantAddress;

    private Boolean isRaiseDispute;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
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

    public double getTranAmount() {
        return tran_amount;
    }

    public void setTranAmount(double tranAmount) {
        this.tran_amount = tranAmount;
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

    public int getTxnid() {
        return txnid;
    }

    public void setTxnid(int txnid) {
        this.txnid = txnid;
    }

    public String getRecieptID() {
        return RecieptID;
    }

    /**
     * Assigns without "this." because the parameter differs from the field only in letter case.
     * Renaming the parameter to match the field would make a self-assignment that leaves the field
     * unchanged. Every setter below written this way has the same rule.
     */
    public void setRecieptID(String recieptID) {
        RecieptID = recieptID;
    }

    public int getVehicleID() {
        return vehicleID;
    }

    public void setVehicleID(int vehicleID) {
        this.vehicleID = vehicleID;
    }

    public String getVcrFuelType() {
        return vcrFuelType;
    }

    public void setVcrFuelType(String vcrFuelType) {
        this.vcrFuelType = vcrFuelType;
    }

    public int getFuelTypeID() {
        return fuel_typeID;
    }

    public void setFuelTypeID(int fuelTypeID) {
        this.fuel_typeID = fuelTypeID;
    }

    public String getVcrTankCapacity() {
        return vcrTankCapacity;
    }

    public void setVcrTankCapacity(String vcrTankCapacity) {
        this.vcrTankCapacity = vcrTankCapacity;
    }

    public int getMake() {
        return make;
    }

    public void setMake(int make) {
        this.make = make;
    }

    public String getMakeName() {
        return Make_Name;
    }

    public void setMakeName(String makeName) {
        Make_Name = makeName;
    }

    public int getModel() {
        return model;
    }

    public void setModel(int model) {
        this.model = model;
    }

    public String getModelName() {
        return ModelName;
    }

    public void setModelName(String modelName) {
        ModelName = modelName;
    }

    public String getVehicleType() {
        return VehicleType;
    }

    public void setVehicleType(String vehicleType) {
        VehicleType = vehicleType;
    }

    public int getVehicleTypeID() {
        return VehicleType_ID;
    }

    public void setVehicleTypeID(int vehicleTypeID) {
        VehicleType_ID = vehicleTypeID;
    }

    public String getVcrVehicleno() {
        return vcrVehicleno;
    }

    public void setVcrVehicleno(String vcrVehicleno) {
        this.vcrVehicleno = vcrVehicleno;
    }

    public String getTranType() {
        return tran_type;
    }

    public void setTranType(String tranType) {
        this.tran_type = tranType;
    }

    public String getName() {
        return Name;
    }

    public void setName(String name) {
        Name = name;
    }

    public String getMobile() {
        return Mobile;
    }

    public void setMobile(String mobile) {
        Mobile = mobile;
    }

    public String getResponseName() {
        return ResponseName;
    }

    public void setResponseName(String responseName) {
        ResponseName = responseName;
    }

    public String getPumpNo() {
        return Pump_No;
    }

    public void setPumpNo(String pumpNo) {
        Pump_No = pumpNo;
    }

    public String getNozzleNo() {
        return Nozzle_No;
    }

    public void setNozzleNo(String nozzleNo) {
        Nozzle_No = nozzleNo;
    }

    public double getFuelPrice() {
        return FuelPrice;
    }

    public void setFuelPrice(double fuelPrice) {
        FuelPrice = fuelPrice;
    }

    public double getFuelQty() {
        return FuelQty;
    }

    public void setFuelQty(double fuelQty) {
        FuelQty = fuelQty;
    }

    public String getVAT() {
        return VAT;
    }

    public void setVAT(String vAT) {
        VAT = vAT;
    }

    public String getWefDate() {
        return wefDate;
    }

    public void setWefDate(String wefDate) {
        this.wefDate = wefDate;
    }

    public String getMerchentCity() {
        return MerchentCity;
    }

    public void setMerchentCity(String merchentCity) {
        MerchentCity = merchentCity;
    }

    public String getMerchentState() {
        return MerchentState;
    }

    public void setMerchentState(String merchentState) {
        MerchentState = merchentState;
    }

    public String getMerchantLocation() {
        return MerchantLocation;
    }

    public void setMerchantLocation(String merchantLocation) {
        MerchantLocation = merchantLocation;
    }

    public String getMerchentName() {
        return MerchentName;
    }

    public void setMerchentName(String merchentName) {
        MerchentName = merchentName;
    }

    public String getMerchantAddress() {
        return MerchantAddress;
    }

    public void setMerchantAddress(String merchantAddress) {
        MerchantAddress = merchantAddress;
    }

    /**
     * May return null, unlike the other non-String getters, which give 0 or 0.0 for missing data.
     */
    public Boolean getIsRaiseDispute() {
        return isRaiseDispute;
    }

    public void setIsRaiseDispute(Boolean isRaiseDispute) {
        this.isRaiseDispute = isRaiseDispute;
    }
}
