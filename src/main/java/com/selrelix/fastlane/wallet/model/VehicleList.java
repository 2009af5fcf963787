/*
 * Carries six string values, status, Msg, TagList, TagPurchase, BUYTAG_ENABLE and MOP, and lets
 * Android pass them between components as a Parcelable. writeToParcel flattens the fields in a
 * fixed order, and CREATOR rebuilds an object through the Parcel constructor, which reads them
 * back in that same order.
 */
package com.selrelix.fastlane.wallet.model;

import android.os.Parcel;
import android.os.Parcelable;

public class VehicleList implements Parcelable {
    public String status;
    public String Msg,TagList,TagPurchase,BUYTAG_ENABLE,MOP;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getMsg() {
        return Msg;
    }

    public void setMsg(String msg) {
        Msg = msg;
    }

    public String getTagList() {
        return TagList;
    }

    public void setTagList(String tagList) {
        TagList = tagList;
    }

    public String getTagPurchase() {
        return TagPurchase;
    }

    public void setTagPurchase(String tagPurchase) {
        TagPurchase = tagPurchase;
    }

    public String getBUYTAG_ENABLE() {
        return BUYTAG_ENABLE;
    }

    public void setBUYTAG_ENABLE(String BUYTAG_ENABLE) {
        this.BUYTAG_ENABLE = BUYTAG_ENABLE;
    }

    public String getMOP() {
        return MOP;
    }

    public void setMOP(String MOP) {
        this.MOP = MOP;
    }

    /**
     * Reads values strictly in the order writeToParcel wrote them; adding, dropping or reordering
     * a field on only one side shifts every later string into the wrong field.
     */
    protected VehicleList(Parcel in) {
        status = in.readString();
        Msg = in.readString();
        TagList = in.readString();
        TagPurchase = in.readString();
        BUYTAG_ENABLE = in.readString();
        MOP = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(status);
        dest.writeString(Msg);
        dest.writeString(TagList);
        dest.writeString(TagPurchase);
        dest.writeString(BUYTAG_ENABLE);
        dest.writeString(MOP);
    }

    @Override
    public int describeContents() {
        // Returns 0 since no field holds a file descriptor.
        return 0;
    }

    /**
     * newArray returns an array whose slots are all null.
     */
    public static final Creator<VehicleList> CREATOR = new Creator<VehicleList>() {
        @Override
        public VehicleList createFromParcel(Parcel in) {
            return new VehicleList(in);
        }

        @Override
        public VehicleList[] newArray(int size) {
            return new VehicleList[size];
        }
    };
}
