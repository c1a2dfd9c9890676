/*
 * Declares the Retrofit endpoints for users, login, products, restaurants, favorites,
 * notifications, chats, nearby people and photo upload. Each method returns an unexecuted Call
 * whose JSON body arrives as a raw JsonObject. Methods that take an x-auth-token header need a
 * logged-in user's token; the others run anonymously.
 */
package br.com.vallavel.socialplace.services.api;

import com.google.gson.JsonObject;

import okhttp3.MultipartBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.DELETE;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Headers;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PUT;
import retrofit2.http.Part;
import retrofit2.http.Query;

/**
 * Retrofit interface for the web service calls <p>
 */
public interface WebServiceInterfaceRetrofit {

    /**
     * The leading slash makes Retrofit resolve this path from the host root, ignoring any path in
     * the base URL; the other paths here are relative.
     */
    @POST("/api/createuser")
    Call<JsonObject> createuser(@Body JsonObject data);

    /**
     * Same path as the two PUT methods below; only the HTTP method differs.
     */
    @POST("api/updateuser")
    Call<JsonObject> updateuser(@Header("x-auth-token") String token, @Body JsonObject data);

    @POST("User/UpdateLocalizacao")
    Call<JsonObject> updateuserlocation(@Body JsonObject data);

    @PUT("api/updateuser")
    Call<JsonObject> putupdateuser(@Header("x-auth-token") String token, @Body JsonObject data);

    /**
     * Same path and parameters as putupdateuser, so the server tells these calls apart only by the
     * body content.
     */
    @PUT("api/updateuser")
    Call<JsonObject> putesquecisenha(@Header("x-auth-token") String token, @Body JsonObject data);

    /**
     * The user to read goes in the query; the token identifies who asks.
     */
    @GET("api/readuser")
    Call<JsonObject> getreaduser(@Query("user_id") String user_id, @Header("x-auth-token") String token);

    //VERIFICA SE USUARIO EXISTE
    @GET("api/checkuser")
    Call<JsonObject> checkUser(@Query("emailOrPhone") String value);

    /**
     * Login takes credentials in the body and needs no token.
     */
    @Headers("ContentType: application/json")
    @POST("api/login")
    Call<JsonObject> login(@Body JsonObject data);

    /**
     * Logout identifies the device by a query parameter, alongside the token.
     */
    @DELETE("api/logout")
    Call<JsonObject> deletelogout(@Query("device_id") String device_id, @Header("x-auth-token") String token);

    // Reset Password
    @GET("api/email/resetpassword")
    Call<JsonObject> resetPassword(@Query("email") String email);

    // GET LIST OF ALL PRODUCTS
    @GET("api/getproductlist")
    Call<JsonObject> getListOfProducts(@Query("restaurant_id") String restaurant_id, @Query("type") String type, @Query("page") int page, @Query("limit") int limit, @Query("search") String search, @Query("subtype") String subtype, @Header("x-auth-token") String token);

    /**
     * Mirrors getListOfProducts without the token header, for use before login.
     */
    @GET("api/getproductlistnotoken")
    Call<JsonObject> getListOfProductsNoToken(@Query("restaurant_id") String restaurant_id, @Query("type") String type, @Query("page") int page, @Query("limit") int limit, @Query("search") String search, @Query("subtype") String subtype);

    /**
     * The page number is a primitive int, so it is always sent.
     */
    @GET("api/searchuser")
    Call<JsonObject> getlistofuserswithfiltername(@Query("search") String search, @Query("page") int page, @Header("x-auth-token") String token);

    // GET LIST OF ALL PRODUCTS FOR SEARCH
    @POST("api/getproductlist")
    Call<JsonObject> getListOfAllProductsForSearch(@Body JsonObject data, @Header("x-auth-token") String token);

    /**
     * Token-free counterpart of getListOfAllProductsForSearch; the filter goes in the JSON body.
     */
    @POST("api/getproductlistnotoken")
    Call<JsonObject> getListOfAllProductsForSearchNoToken(@Body JsonObject data);

    /**
     * Token-free counterpart of getReadRestaurant.
     */
    @GET("api/readrestaurantnotoken")
    Call<JsonObject> getReadRestaurantNoToken(@Query("restaurant_id") String restaurant_id);

    @GET("api/readrestaurant")
    Call<JsonObject> getReadRestaurant(@Query("restaurant_id") String restaurant_id, @Header("x-auth-token") String token);

    @GET("pizza/cardapio")
    Call<JsonObject> getListOfPizzas(@Query("restaurant_id") String restaurant_id);

    @POST("api/getfavorite")
    Call<JsonObject> getListOfProductsFavorite(@Body JsonObject data, @Header("x-auth-token") String token);

    // READ PUSH PROMOTION
    @GET("api/readpushpromotion")
    Call<JsonObject> getPushPromotion(@Query("pushpromotion_id") String pushpromotion_id);

    @GET("api/getnotificationlist")
    Call<JsonObject> getNotificationList(@Query("page") int page, @Query("type") String type, @Header("x-auth-token") String token);

    /**
     * The coordinates and distance are primitives and always sent; a null search is left out by
     * Retrofit.
     */
    @GET("api/getuserbylocation")
    Call<JsonObject> getListOfUsersByLocation(@Query("lat") double lat, @Query("lng") double lng, @Query("distance") int distance, @Query("search") String search, @Header("x-auth-token") String token);

    /**
     * Chat list and chat creation both take their parameters as a JSON body.
     */
    @POST("api/getchatlist")
    Call<JsonObject> getListOfChats(@Body JsonObject data, @Header("x-auth-token") String token);

    @POST("api/createchat")
    Call<JsonObject> postCreateChat(@Body JsonObject data, @Header("x-auth-token") String token);

    /**
     * Paged by page and qtd; this one needs the token while the check-in variant below does not.
     */
    @GET("maps/getusersnearrestaurant")
    Call<JsonObject> getNearPeopleWithPlace(@Query("restaurant_id") String restaurant_id, @Query("page") int page, @Query("qtd") int qtd, @Header("x-auth-token") String token);

    @GET("maps/getuserscheckinrestaurant")
    Call<JsonObject> getCheckinPeopleWithPlace(@Query("restaurant_id") String restaurant_id, @Query("page") int page, @Query("qtd") int qtd);

    /**
     * The part carries its own form field name and content type, taken from the MultipartBody.Part
     * built by the caller.
     */
    @Multipart
    @POST("api/appendphoto")
    Call<JsonObject> appendphoto(@Header("x-auth-token") String token, @Part MultipartBody.Part file);
}
