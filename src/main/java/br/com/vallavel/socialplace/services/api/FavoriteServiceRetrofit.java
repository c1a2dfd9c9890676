/*
 * Retrofit declarations of the two favourite endpoints. Both are POSTs that send the token in the
 * x-auth-token header with a free-form JSON body, and return the raw JSON reply.
 */
package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit interface of FavoriteService, on Constants.Service.URL_BASE.
 */
public interface FavoriteServiceRetrofit {

    @POST("api/addfavorite")
    Call<JsonObject> addFavorite(@Header("x-auth-token") String token, @Body JsonObject data);

    @POST("api/remfavorite")
    Call<JsonObject> removeFavorite(@Header("x-auth-token") String token, @Body JsonObject data);
}
