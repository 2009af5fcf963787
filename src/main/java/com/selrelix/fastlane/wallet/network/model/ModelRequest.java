package com.selrelix.fastlane.wallet.network.model;

/**
 * Retrofit request body: "head" is encrypted with the call's fixed key, "data" with the session key.
 */
public class ModelRequest {

    private String head, data, other;

    public ModelRequest(String head, String data, String other) {
        this.head = head;
        this.data = data;
        this.other = other;
    }
}
