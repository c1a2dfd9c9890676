/*
 * Declares the one endpoint that registers the device for push messages: a POST of a JSON body,
 * authorised by the session token in the x-auth-token header.
 */
package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit interface of PushService, on Constants.Service.URL_BASE.
 */
public interface PushServiceRetrofit {

    @POST("api/registerdevice")
    Call<JsonObject> registerDevice(@Header("x-auth-token") String token, @Body JsonObject data);
}
