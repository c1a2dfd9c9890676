/*
 * Retrofit declarations of the place calls: the search by location, check-in, table authorisation
 * and reading, rating, and the city, search-data and promotion lookups. Calls made for a user send
 * the token in the x-auth-token header; the location search, city list, search data and promotion
 * list send no token. getPromotionList takes boxed Doubles, and Retrofit leaves a null query
 * parameter out of the URL, so the position can be omitted. Every call returns the raw JSON reply.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.services.model.FilterModel;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * Retrofit interface of PlaceService (paths of Constants.Service).
 */
public interface PlaceServiceRetrofit {

    /**
     * The only call with a typed body: the FilterModel is serialised as the request JSON, and no
     * token is sent.
     */
    @POST("api/v2/getrestaurantbylocation")
    Call<JsonObject> getListOfPlacesByLocation(@Body FilterModel data);

    /**
     * The body comes before the header here, the reverse of the favourite and payment interfaces.
     * Retrofit binds parameters by their annotations, so the order matters only to callers.
     */
    @POST("api/checkin")
    Call<JsonObject> checkin(@Body JsonObject data, @Header("x-auth-token") String token);

    @POST("api/alloworder")
    Call<JsonObject> autorizarUserMesa(@Body JsonObject data, @Header("x-auth-token") String token);

    @POST("maps/usercheckin")
    Call<JsonObject> setCheckinUserInPlace(@Body JsonObject data, @Header("x-auth-token") String token);

    @POST("api/raterestaurant")
    Call<JsonObject> avaliarEstabelicimento(@Body JsonObject data, @Header("x-auth-token") String token);

    /**
     * The table id goes in the query string, e.g. api/readtable?table_id=abc, while the token goes
     * in the header.
     */
    @GET("api/readtable")
    Call<JsonObject> readTable(@Query("table_id") String table_id, @Header("x-auth-token") String token);

    /**
     * The cities that have places.
     */
    @GET("api/getcitysp")
    Call<JsonObject> getCitySp();

    /**
     * The districts and place categories of a city.
     */
    @GET("api/getpromoguidesearchdata")
    Call<JsonObject> getPromoguideSearchData(@Query("city") String city);

    /**
     * The promotions running today, nearest first when the position is given.
     */
    @GET("api/getpromotionlist")
    Call<JsonObject> getPromotionList(@Query("lat") Double lat, @Query("lng") Double lng);
}
