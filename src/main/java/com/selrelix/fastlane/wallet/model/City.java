/*
 * Gson model of a city, with its id and name both kept as strings.
 */
package com.selrelix.fastlane.wallet.model;

import com.google.gson.annotations.SerializedName;

public class City {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
