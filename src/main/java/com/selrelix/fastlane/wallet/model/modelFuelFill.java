/*
 * Groups ten string lists, alFuelDesc through alFuellFilled, into one Serializable object, with a
 * getter and setter for each. No list is created here, so every field is null until its setter
 * runs, and a getter called first returns null, which callers must handle before iterating.
 */
package com.selrelix.fastlane.wallet.model;

import java.io.Serializable;
import java.util.ArrayList;

public class modelFuelFill implements Serializable {

    /**
     * Fields are package-private, so classes in this package can read or replace them without
     * going through the setters.
     */
    ArrayList<String> alFuelDesc;
    ArrayList<String> alVehicle;
    ArrayList<String> alVehicleNo;
    ArrayList<String> alFuelType;
    ArrayList<String> alMilage;
    ArrayList<String> alDate;
    ArrayList<String> alMake;
    ArrayList<String> alFuelQty;
    ArrayList<String> alAmtSpent;
    ArrayList<String> alFuellFilled;

    /**
     * Returns the stored reference, so changes made to the returned list change this object.
     */
    public ArrayList<String> getAlFuelDesc() {
        return alFuelDesc;
    }

    /**
     * Keeps the caller's list itself, so the caller and this object share one list afterward.
     */
    public void setAlFuelDesc(ArrayList<String> alFuelDesc) {
        this.alFuelDesc = alFuelDesc;
    }

    public ArrayList<String> getAlVehicle() {
        return alVehicle;
    }

    public void setAlVehicle(ArrayList<String> alVehicle) {
        this.alVehicle = alVehicle;
    }

    public ArrayList<String> getAlVehicleNo() {
        return alVehicleNo;
    }

    public void setAlVehicleNo(ArrayList<String> alVehicleNo) {
        this.alVehicleNo = alVehicleNo;
    }

    public ArrayList<String> getAlFuelType() {
        return alFuelType;
    }

    public void setAlFuelType(ArrayList<String> alFuelType) {
        this.alFuelType = alFuelType;
    }

    public ArrayList<String> getAlMilage() {
        return alMilage;
    }

    public void setAlMilage(ArrayList<String> alMilage) {
        this.alMilage = alMilage;
    }

    public ArrayList<String> getAlDate() {
        return alDate;
    }

    public void setAlDate(ArrayList<String> alDate) {
        this.alDate = alDate;
    }

    public ArrayList<String> getAlMake() {
        return alMake;
    }

    public void setAlMake(ArrayList<String> alMake) {
        this.alMake = alMake;
    }

    public ArrayList<String> getAlFuelQty() {
        return alFuelQty;
    }

    public void setAlFuelQty(ArrayList<String> alFuelQty) {
        this.alFuelQty = alFuelQty;
    }

    public ArrayList<String> getAlAmtSpent() {
        return alAmtSpent;
    }

    public void setAlAmtSpent(ArrayList<String> alAmtSpent) {
        this.alAmtSpent = alAmtSpent;
    }

    public ArrayList<String> getAlFuellFilled() {
        return alFuellFilled;
    }

    public void setAlFuellFilled(ArrayList<String> alFuellFilled) {
        this.alFuellFilled = alFuellFilled;
    }
}
