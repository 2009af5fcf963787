/*
 * Declares six Retrofit POST endpoints under API/UserCrdn, API/Vehicle and API/marketingcampaign.
 * Each sends a ModelRequest as the request body and returns a Call<ModelResponse> that does
 * nothing until the caller executes or enqueues it; the paths are resolved against the Retrofit
 * base URL.
 */
package com.selrelix.fastlane.wallet.network;

import com.selrelix.fastlane.wallet.network.model.ModelRequest;
import com.selrelix.fastlane.wallet.network.model.ModelResponse;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface Service {

    @POST("API/UserCrdn/ForgotPIN")
    Call<ModelResponse> ForgotPIN(@Body ModelRequest body);

    @POST("API/UserCrdn/ForgotMPIN")
    Call<ModelResponse> ForgotMPIN(@Body ModelRequest body);

    @POST("API/UserCrdn/RESETPIN")
    Call<ModelResponse> ResetPin(@Body ModelRequest body);

    @POST("API/UserCrdn/RESETMPIN")
    Call<ModelResponse> ResetMPin(@Body ModelRequest body);

    @POST("API/Vehicle/Preset")
    Call<ModelResponse> setPreset(@Body ModelRequest body);

    @POST("API/marketingcampaign/PopupAck")
    Call<ModelResponse> setPopUpAck(@Body ModelRequest body);

}
