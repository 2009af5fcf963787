/*
 * Groups six string lists, alTagId through alStockCount, into one Serializable object with a
 * getter and setter for each. Every field starts null and setters store the given list itself, so
 * a getter returns null before its setter runs and otherwise returns the shared list.
 */
package com.selrelix.fastlane.wallet.model;

import java.io.Serializable;
import java.util.ArrayList;

public class modelStock implements Serializable {

    ArrayList<String> alTagId;
    ArrayList<String> alTagNo;
    ArrayList<String> alTagStatus;
    ArrayList<String> alStockTYpe;
    ArrayList<String> alStockDesc;
    ArrayList<String> alStockCount;

    /**
     * Hands back the stored list, so edits by the caller show up in this object.
     */
    public ArrayList<String> getAlTagId() {
        return alTagId;
    }

    public void setAlTagId(ArrayList<String> alTagId) {
        this.alTagId = alTagId;
    }

    public ArrayList<String> getAlTagNo() {
        return alTagNo;
    }

    public void setAlTagNo(ArrayList<String> alTagNo) {
        this.alTagNo = alTagNo;
    }

    public ArrayList<String> getAlTagStatus() {
        return alTagStatus;
    }

    public void setAlTagStatus(ArrayList<String> alTagStatus) {
        this.alTagStatus = alTagStatus;
    }

    public ArrayList<String> getAlStockTYpe() {
        return alStockTYpe;
    }

    public void setAlStockTYpe(ArrayList<String> alStockTYpe) {
        this.alStockTYpe = alStockTYpe;
    }

    public ArrayList<String> getAlStockDesc() {
        return alStockDesc;
    }

    public void setAlStockDesc(ArrayList<String> alStockDesc) {
        this.alStockDesc = alStockDesc;
    }

    public ArrayList<String> getAlStockCount() {
        return alStockCount;
    }

    public void setAlStockCount(ArrayList<String> alStockCount) {
        this.alStockCount = alStockCount;
    }
}
