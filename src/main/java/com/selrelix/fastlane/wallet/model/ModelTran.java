/*
 * Carries a batch of transaction details as separate string lists, one list per attribute, behind
 * getters and setters that pass the lists by reference. Nothing links the lists: each starts null
 * and none is checked for length. Reading them by a shared index relies on whoever filled them
 * keeping every list in the same order and size. Implementing Serializable lets the object be
 * written with Java serialization, which works because ArrayList and String are themselves
 * serializable.
 */
package com.selrelix.fastlane.wallet.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * No serialVersionUID is declared, so the JVM derives one from the class shape. Adding, removing
 * or renaming a field changes it, and bytes written under the earlier shape then fail to read with
 * InvalidClassException.
 */
public class ModelTran implements Serializable {

    /**
     * Fields are package-private with no initializer, so each is null until its setter runs.
     * Classes in the same package can also replace them directly without going through the
     * setters.
     */
    ArrayList<String> tran_type, alName, alFuelAmnt, alFuel, alPumpName, alPricce, alQuantity, alVat, alProduct, alAddress;
    /**
     * All values, including amounts, dates and times, are kept as strings, so numeric or date work
     * needs parsing where the value is used.
     */
    ArrayList<String> alMobile, alSucces, alMake, alVehNo, alAmount, alTime, alDate, alCode, alNozzleNo, alIsRaiseDispute;
    ArrayList<String> alPumpNO, alTxnId, alDesc, alRecieptID, alFccId, alVisId, alApprovCode;

    /**
     * Returns the stored list itself, not a copy, so adding to or clearing the result changes this
     * object's state.
     */
    public ArrayList<String> getAlFccId() {
        return alFccId;
    }

    /**
     * Keeps the caller's reference rather than copying it, so later edits to that list appear
     * here; passing null clears the field.
     */
    public void setAlFccId(ArrayList<String> alFccId) {
        this.alFccId = alFccId;
    }

    public ArrayList<String> getAlApprovCode() {
        return alApprovCode;
    }

    public void setAlApprovCode(ArrayList<String> alApprovCode) {
        this.alApprovCode = alApprovCode;
    }

    public ArrayList<String> getAlVisId() {
        return alVisId;
    }

    public void setAlVisId(ArrayList<String> alVisId) {
        this.alVisId = alVisId;
    }

    public ArrayList<String> getAlRecieptID() {
        return alRecieptID;
    }

    public void setAlRecieptID(ArrayList<String> alRecieptID) {
        this.alRecieptID = alRecieptID;
    }

    public ArrayList<String> getAlPumpName() {
        return alPumpName;
    }

    public void setAlPumpName(ArrayList<String> alPumpName) {
        this.alPumpName = alPumpName;
    }

    public ArrayList<String> getAlIsRaiseDispute() {
        return alIsRaiseDispute;
    }

    public void setAlIsRaiseDispute(ArrayList<String> alIsRaiseDispute) {
        this.alIsRaiseDispute = alIsRaiseDispute;
    }

    public ArrayList<String> getAlDate() {
        return alDate;
    }

    public void setAlDate(ArrayList<String> alDate) {
        this.alDate = alDate;
    }

    public ArrayList<String> getAlTime() {
        return alTime;
    }

    public void setAlTime(ArrayList<String> alTime) {
        this.alTime = alTime;
    }

    public ArrayList<String> getAlAmount() {
        return alAmount;
    }

    public void setAlAmount(ArrayList<String> alAmount) {
        this.alAmount = alAmount;
    }

    public ArrayList<String> getAlName() {
        return alName;
    }

    public void setAlName(ArrayList<String> alName) {
        this.alName = alName;
    }

    public ArrayList<String> getAlMobile() {
        return alMobile;
    }

    public void setAlMobile(ArrayList<String> alMobile) {
        this.alMobile = alMobile;
    }

    /**
     * Unlike the other lists this one has no al prefix, so its accessors are getTran_type and
     * setTran_type.
     */
    public ArrayList<String> getTran_type() {
        return tran_type;
    }

    public void setTran_type(ArrayList<String> tran_type) {
        this.tran_type = tran_type;
    }

    public ArrayList<String> getAlSucces() {
        return alSucces;
    }

    public void setAlSucces(ArrayList<String> alSucces) {
        this.alSucces = alSucces;
    }


    public ArrayList<String> getAlMake() {
        return alMake;
    }

    public void setAlMake(ArrayList<String> alMake) {
        this.alMake = alMake;
    }

    public ArrayList<String> getAlVehNo() {
        return alVehNo;
    }

    public void setAlVehNo(ArrayList<String> alVehNo) {
        this.alVehNo = alVehNo;
    }

    public ArrayList<String> getAlFuel() {
        return alFuel;
    }

    public void setAlFuel(ArrayList<String> alFuel) {
        this.alFuel = alFuel;
    }

    public ArrayList<String> getAlFuelAmnt() {
        return alFuelAmnt;
    }

    public void setAlFuelAmnt(ArrayList<String> alFuelAmnt) {
        this.alFuelAmnt = alFuelAmnt;
    }

    public ArrayList<String> getAlDesc() {
        return alDesc;
    }

    public void setAlDesc(ArrayList<String> alDesc) {
        this.alDesc = alDesc;
    }

    public ArrayList<String> getAlCode() {
        return alCode;
    }

    public void setAlCode(ArrayList<String> alCode) {
        this.alCode = alCode;
    }

    public ArrayList<String> getAlTxnId() {
        return alTxnId;
    }

    public void setAlTxnId(ArrayList<String> alTxnId) {
        this.alTxnId = alTxnId;
    }

    public ArrayList<String> getAlPumpNO() {
        return alPumpNO;
    }

    public void setAlPumpNO(ArrayList<String> alPumpNO) {
        this.alPumpNO = alPumpNO;
    }

    public ArrayList<String> getAlNozzleNo() {
        return alNozzleNo;
    }

    public void setAlNozzleNo(ArrayList<String> alNozzleNo) {
        this.alNozzleNo = alNozzleNo;
    }

    public ArrayList<String> getAlAddress() {
        return alAddress;
    }

    public void setAlAddress(ArrayList<String> alAddress) {
        this.alAddress = alAddress;
    }


    public ArrayList<String> getAlProduct() {
        return alProduct;
    }

    public void setAlProduct(ArrayList<String> alProduct) {
        this.alProduct = alProduct;
    }

    public ArrayList<String> getAlPricce() {
        return alPricce;
    }

    public void setAlPricce(ArrayList<String> alPricce) {
        this.alPricce = alPricce;
    }

    public ArrayList<String> getAlQuantity() {
        return alQuantity;
    }

    public void setAlQuantity(ArrayList<String> alQuantity) {
        this.alQuantity = alQuantity;
    }

    public ArrayList<String> getAlVat() {
        return alVat;
    }

    public void setAlVat(ArrayList<String> alVat) {
        // Like every setter here, this stores the given reference as is, with no copy, null check
        // or length check against the other lists.
        this.alVat = alVat;
    }


}
