/*
 * Builds one Retrofit client when the process starts and publishes it through the static
 * apiManager, whose methods each queue one Service call with the caller's callback. Screens can
 * use apiManager only after onCreate has run.
 */
package com.selrelix.fastlane.wallet.utils;

import android.app.Application;

import com.selrelix.fastlane.wallet.network.Service;
import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;

import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Application object; apiManager enqueues the Retrofit calls of network.Service.
 */
public class ClsApplication extends Application {

    /**
     * Null until onCreate runs.
     */
    public static ApiManager apiManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // The trailing "/" is needed because Retrofit rejects a base URL whose path does not end
        // in a slash. SERVER is read only here, so a later change to it does not reach this
        // client.
        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl(ConstantDeclaration.SERVER + "/")
                .addConverterFactory(GsonConverterFactory.create())
                .build();
        apiManager = new ApiManager(retrofit.create(Service.class));
    }

    public static class ApiManager {

        private final Service service;

        ApiManager(Service service) {
            this.service = service;
        }

        /**
         * Each method returns at once; Retrofit runs the request in the background and delivers
         * onResponse or onFailure to the callback, on the main thread on Android.
         */
        public void ForgotPIN(ModelRequest body, Callback<ModelResponse> callback) {
            service.ForgotPIN(body).enqueue(callback);
        }

        public void ForgotMPIN(ModelRequest body, Callback<ModelResponse> callback) {
            service.ForgotMPIN(body).enqueue(callback);
        }

        public void ResetPIN(ModelRequest body, Callback<ModelResponse> callback) {
            service.ResetPin(body).enqueue(callback);
        }

        public void ResetMPIN(ModelRequest body, Callback<ModelResponse> callback) {
            service.ResetMPin(body).enqueue(callback);
        }

        public void setPreset(ModelRequest body, Callback<ModelResponse> callback) {
            service.setPreset(body).enqueue(callback);
        }

        public void setPopUpAck(ModelRequest body, Callback<ModelResponse> callback) {
            service.setPopUpAck(body).enqueue(callback);
        }
    }
}
