/*
 * Gson model of one nearby pump record. Every field, including distance, price and coordinates, is
 * kept as the raw string from the JSON, so any numeric use needs parsing first.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.SerializedName;

public class ModNearbyPump {

    @SerializedName("Name")
    private String name;

    @SerializedName("Address")
    private String address;

    @SerializedName("City")
    private String city;

    @SerializedName("Description")
    private String description;

    @SerializedName("DistanceKm")
    private String distanceKm;

    @SerializedName("FuelType")
    private String fuelType;

    @SerializedName("FuelPrice")
    private String fuelPrice;

    @SerializedName("Lat")
    private String lat;

    /**
     * Named long_ because long is a Java keyword; it maps the JSON key "Long", and getLong returns
     * it.
     */
    @SerializedName("Long")
    private String long_;

    @SerializedName("Mobile")
    private String mobile;

    /**
     * Unlike the other keys here, this one starts in lowercase. Gson matches names
     * case-sensitively, so the annotation must match exactly.
     */
    @SerializedName("outletClosetime")
    private String outletClosetime;

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public String getCity() {
        return city;
    }

    public String getDescription() {
        return description;
    }

    public String getDistanceKm() {
        return distanceKm;
    }

    public String getFuelType() {
        return fuelType;
    }

    public String getFuelPrice() {
        return fuelPrice;
    }

    public String getLat() {
        return lat;
    }

    public String getLong() {
        return long_;
    }

    public String getMobile() {
        return mobile;
    }

    public String getOutletClosetime() {
        return outletClosetime;
    }
}
