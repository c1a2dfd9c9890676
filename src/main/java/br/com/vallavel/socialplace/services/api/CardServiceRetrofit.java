package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Retrofit service for card and buyer operations
 *
 */
public interface CardServiceRetrofit {

    /**
     * Card fields go out in the body of a form-encoded POST to whatever URL the caller passes,
     * never in the URL. Authorization uses the Authorization header here, not x-auth-token.
     */
    @FormUrlEncoded
    @POST
    Call<JsonObject> getZoopCardToken(@Url String url, @Header("Authorization") String authorization,
                                      @Field("holder_name") String name, @Field("description") String description,
                                      @Field("expiration_month") String expirationMonth,
                                      @Field("expiration_year") String expirationYear, @Field("card_number") String cardNumber,
                                      @Field("security_code") String cvc);

    /**
     * An absolute url replaces the client's base URL. The reply is read as a JSON array, not an
     * object.
     */
    @GET
    Call<JsonArray> getCards(@Url String url, @Header("x-auth-token") String token);

    @POST("buyers")
    @Headers("ContentType: application/json")
    Call<JsonObject> getBuyers(@Body JsonObject data, @Header("x-auth-token") String token);

    @POST("cards/buyer")
    Call<JsonObject> setBuyer(@Body JsonObject data, @Header("x-auth-token") String token);

    @GET("cards/token-credentials")
    Call<JsonObject> getCardsTokenCredentials(@Header("x-auth-token") String token);

    @POST("transactions/buyer")
    Call<JsonObject> setTransactionBuyer(@Body JsonObject data, @Header("x-auth-token") String token);
}
