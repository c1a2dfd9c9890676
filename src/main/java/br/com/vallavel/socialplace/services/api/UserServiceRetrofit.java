/*
 * Declares the HTTP endpoints that UserService calls. Each returns a Retrofit Call over a raw Gson
 * JsonObject and leaves envelope checks and model mapping to UserService. Paths are relative to
 * the client's base URL, except findEndereco, whose absolute @Url replaces it. The methods with an
 * x-auth-token header need the session token of a logged-in user.
 */
package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;
import retrofit2.http.Url;

/**
 * Retrofit interface of UserService, on Constants.Service.URL_BASE (paths of Constants.Service).
 */
public interface UserServiceRetrofit {

    @POST("api/sendvalidationpin")
    Call<JsonObject> sendSms(@Header("x-auth-token") String token, @Body JsonObject data);

    /** Constants.Service.SMS_RESENT */
    @POST("api/resentvalidationpin")
    Call<JsonObject> reenviarSms(@Header("x-auth-token") String token, @Body JsonObject data);

    /** Constants.Service.SEND_PIN */
    @POST("api/validatephonenumber")
    Call<JsonObject> validarPinSms(@Header("x-auth-token") String token, @Body JsonObject data);

    /**
     * No header: the password recovery flow calls this before login.
     */
    @POST("api/resetpasswordsms")
    Call<JsonObject> esqueciSenha(@Body JsonObject data);

    /**
     * Prelogin, districts, cities and tags carry no token either, so they can run before login.
     */
    @GET("api/prelogin")
    Call<JsonObject> prelogin(@Query("restaurant") String restaurant);

    @GET("api/getcitydistrict")
    Call<JsonObject> getDistricts(@Query("cidade_id") String cidadeId, @Query("restaurant") String restaurant);

    @GET("admin/cidadeuf")
    Call<JsonObject> getCidades(@Query("uf_id") String ufId, @Query("restaurant") String restaurant);

    /**
     * The postcode service (Constants.Service.AUTO_COMPLETO_CEP), an absolute url.
     */
    @GET
    Call<JsonObject> findEndereco(@Url String url);

    @GET("api/v2/gettags")
    Call<JsonObject> getTags();

    @POST("api/checkfreedistrict")
    Call<JsonObject> verificaAtendimentoBairro(@Header("x-auth-token") String token, @Body JsonObject data);

    @GET("api/readuserinfo")
    Call<JsonObject> readUserInfo(@Query("user_id") String userId, @Header("x-auth-token") String token);

    /**
     * Cancelling an order is a GET, with the order id in the query string.
     */
    @GET("api/cancelorder")
    Call<JsonObject> cancelarDelivery(@Query("order_id") String orderId, @Header("x-auth-token") String token);

    @GET("api/readorder")
    Call<JsonObject> verificarStatusDelivery(@Query("order_id") String orderId, @Header("x-auth-token") String token);
}
