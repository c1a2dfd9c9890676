/*
 * Wraps the app's REST calls as static, fire-and-forget methods that each deliver their result to
 * a listener interface declared just above them. Each method builds a payload, such as a Gson
 * JsonObject, a multipart photo part or plain arguments, and obtains a WebServiceInterfaceRetrofit
 * proxy from SocialPlaceApp.getRetrofitClient. It enqueues the call with an anonymous
 * SocialPlaceCallback, whose inherited error check decides whether the body is parsed. The "data"
 * element is then turned into models with Gson or SocialUtils and handed to onSuccess/onSucess,
 * while transport failures and parse exceptions become onError with a fixed message. The stored
 * user from SocialPlaceApp.getGlobalContext().getUser_2() supplies the auth token for most calls,
 * so a user must be stored before those methods are invoked; postCreateUser is the one method that
 * writes the stored user back.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.chat.Chat;
import br.com.vallavel.socialplace.models.notification.Notification;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.place.pizza.MenuPizzaModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.Promotion;
import br.com.vallavel.socialplace.services.model.UserModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.lang.reflect.Type;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Holds no instance state: each public method returns void right after enqueueing or skipping its
 * request, and results arrive later only through the listener passed in.
 */
public class WebServiceInterface {
    /**
     * Base address handed to getRetrofitClient by every request here except putSendUserLocation,
     * which uses its own base.
     */
    public static final String URL_BASE = "https://api.service.example:443/";
    public static final int CONNECTION_TIMEOUT = 10000;
    public static final String CONNECTION_FAILED = "";
    public static final String CONNECTION_OFFLINE = "connection_offilne";

    /**
     * Listener for registration; onSucess gets the whole response body after the parsed user has
     * already been stored globally.
     */
    public interface OnPostCreateUser extends OnErrorCallback {
        void onSucess(JsonObject jsonObject);
    }
    /**
     * Registers a new account and, on success, makes the returned user the app's current user
     * before notifying the caller.
     */
    public static void postCreateUser(final Context context, CadastroModel model, final OnPostCreateUser callback) {
        // Round-trips the model through SocialUtils.objectToString and Gson to get a mutable JSON
        // tree, so extra keys can be added or replaced before sending.
        JsonObject obj = new Gson().fromJson(SocialUtils.objectToString(model), JsonObject.class);
        // Writes the password exactly as getPassword() returns it; JsonObject.addProperty replaces
        // any "password" the serialisation produced. Unlike the edit and login calls below, no
        // SHA-256 hashing is applied here.
        obj.addProperty("password", model.getPassword());
        // A new service proxy is created for every call; nothing is cached in this class.
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.createuser(obj);
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    // The success branch runs only when the inherited check reports no error;
                    // otherwise nothing below is touched.
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)){
                        JsonObject jsonObj = data.body();

                        // Parses body.data into a User and stores it globally, then sets the
                        // new-registration flag. Both happen before callback.onSucess, so the
                        // listener already sees the updated user. A body without "data" throws a
                        // NullPointerException here, which the catch below reports as onError.
                        SocialPlaceApp.getGlobalContext().updateUser(SocialUtils.jsonToObject(jsonObj.get("data").toString(), User.class));
                        SocialPlaceApp.getGlobalContext().saveNovoCadastro(true);
                        callback.onSucess(jsonObj);
                    }
                } catch (Exception e) {
                    // Both the real exception and a labelled SocialPlaceException go to
                    // Crashlytics, so crash reports show where deserialisation failed.
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                // Reached on transport-level failures such as no connectivity or a timeout, not on
                // HTTP error statuses, which arrive in onResponse.
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for location updates; it receives the raw response body with no parsing.
     */
    public interface OnPutSendUserLocation extends OnErrorCallback{
        void onSuccess(JsonObject jsonObject);
    }
    /**
     * Reports the device position for the stored user; getUser_2() must be non-null or building
     * the payload throws before any request is made.
     */
    public static void putSendUserLocation(Context context, double latitude, double longitude, final OnPutSendUserLocation callback){
        // Keys here are capitalised ("UserId", "Latitude", "Longitude"), unlike the snake_case
        // keys used by the other payloads.
        JsonObject obj = new JsonObject();
        obj.addProperty("UserId", SocialPlaceApp.getGlobalContext().getUser_2().get_id());
        obj.addProperty("Latitude", latitude);
        obj.addProperty("Longitude", longitude);
        // This is the only request that uses a base other than URL_BASE, and it sends no auth
        // token.
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient("https://203.0.113.10/Service/").create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.updateuserlocation(obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)){
                        // The body is passed through unparsed; any interpretation is left to the
                        // listener.
                        callback.onSuccess(data.body());
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for profile edits; it gets the User rebuilt from body.data.
     */
    public interface OnPutEditUser extends OnErrorCallback{
        void onSuccess(User user);
    }
    /**
     * Sends profile changes for the stored user, with the password hashed if one is set, and
     * returns the server's updated user.
     */
    public static void putEditUser(Context context, CadastroModel model, final OnPutEditUser callback){
        // Resetting this static field to 0 happens before the request is built, so it changes even
        // when the edit later fails.
        FragmentListOfPlaces.updateRestaurantsTimeStamp = 0;
        JsonObject obj = new Gson().fromJson(SocialUtils.objectToString(model), JsonObject.class);
        // TextUtils.isEmpty is true for both null and "", so in either case the "password" key is
        // removed and the payload carries no password at all.
        if (TextUtils.isEmpty(model.getPassword())) {
            if (obj.has("password"))
                obj.remove("password");
        }
        else {
            try {
                // A non-empty password is hashed with HelpfullTools.computeSha256 and replaces the
                // plain value that the serialisation put into the tree.
                String password = HelpfullTools.computeSha256(model.getPassword());
                if (obj.has("password"))
                    obj.remove("password");
                obj.addProperty("password", password);
            } catch (Exception e) {
                callback.onError("Erro ao aplicar criptofrafia de segurança.");
            }
        }
        // Extends the payload with the app metadata object from the global context and the stored
        // user's show_facebook_offer flag. This means getUser_2() must be non-null here as well.
        obj.add("app_info", SocialPlaceApp.getGlobalContext().getAppInfoJson());
        obj.addProperty("show_facebook_offer", SocialPlaceApp.getGlobalContext().getUser_2().isShow_facebook_offer() ? true : false);
        
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        // Authenticates with the stored user's token and uses the updateuser endpoint, the same
        // one putEditUserEsqueciSenha uses with a caller-supplied token.
        Call<JsonObject> call = service.updateuser(SocialPlaceApp.getGlobalContext().getUser_2().getToken(), obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasErrorAndCallOnErrorIfHas(response, callback)) {
                    try {
                        JsonObject jsonObject = response.body();
                        // Only body.data is returned as the User; a missing "data" key raises
                        // inside the try and becomes onError.
                        callback.onSuccess(SocialUtils.jsonToObject(jsonObject.get("data").toString(), User.class));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for the profile-visibility toggle; it receives the updated User.
     */
    public interface OnPutPermissionShowMyLocation extends OnErrorCallback{
        void onSuccess(User user);
    }
    /**
     * Changes only the profile visibility flag, through the putupdateuser endpoint rather than
     * updateuser, so no other profile fields are sent.
     */
    public static void putPermissionShowMyLocation(Context context, boolean visible, final OnPutPermissionShowMyLocation callback){
        JsonObject obj = new JsonObject();
        // The single key sent is "profile_enabled"; true makes the profile visible and false hides
        // it.
        obj.addProperty("profile_enabled", visible);
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.putupdateuser(SocialPlaceApp.getGlobalContext().getUser_2().getToken(), obj);
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        JsonObject jsonObject = data.body();
                        // Parses body.data into a User exactly like putEditUser, so both listeners
                        // get the same model shape.
                        callback.onSuccess(SocialUtils.jsonToObject(jsonObject.get("data").toString(), User.class));
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("/api/createuser"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for photo upload; onSucess gets the User rebuilt from body.data.
     */
    public interface OnPutAppendPhoto extends OnErrorCallback{
        void onSucess(User user);
    }
    /**
     * Uploads a local image file as a multipart part named "photo". The path must point to a
     * readable file when the request is sent, because the body streams from the File.
     */
    public static void postAppendPhoto(Context context, String path, final OnPutAppendPhoto callback){

        File file = new File(path);

        // Asks the content resolver first, which can answer for content URIs; a plain filesystem
        // path usually yields null here.
        String type = context.getContentResolver().getType(Uri.parse(path));
        if (type == null) // a file path is unknown to the resolver: the type comes from the file name
            type = URLConnection.guessContentTypeFromName(file.getName());
        // If neither lookup finds a type, the part is created with a null MediaType, so it carries
        // no content type of its own. For example, "photo.jpg" resolves to image/jpeg through the
        // name-based guess.
        RequestBody requestFile = RequestBody.create(type == null ? null : MediaType.parse(type), file);

        // MultipartBody.Part is used to send also the actual file name
        MultipartBody.Part photo = MultipartBody.Part.createFormData("photo", file.getName(), requestFile);

        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        // The part is sent with the stored user's token; the response carries the updated user
        // including the new photo.
        Call<JsonObject> call = service.appendphoto(SocialPlaceApp.getGlobalContext().getUser_2().getToken(), photo);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        JsonObject jsonObject = data.body();
                        User user = SocialUtils.jsonToObject(jsonObject.get("data").toString(), User.class);
                        callback.onSucess(user);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("/api/createuser"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for login; it receives the raw response body for the caller to interpret.
     */
    public interface OnPostLogin extends OnErrorCallback{
        void onSucess(JsonObject jsonObj);
    }
    /**
     * Builds one login payload that serves phone, email/password, Facebook and Google sign-in;
     * callers fill in whichever credentials they have and pass null for the rest.
     */
    public static void postLogin(final Context context, String phone, String email, String senha, int objectType, String facebookToken, String gToken, final OnPostLogin callback) {
        JsonObject obj = new JsonObject();
        // With a null phone the key is omitted entirely. Otherwise "+55" is prepended, so callers
        // pass the number without the country code; for example "11987654321" is sent as
        // "+5511987654321".
        if (phone != null) {
            obj.addProperty("phone", "+55" + phone);
        }
        // Unlike phone, a null email is still sent as an empty string, so the key is always
        // present.
        if (email != null)
            obj.addProperty("email", email);
        else
            obj.addProperty("email", "");
        if (senha != null) {
            try {
                // The password is sent only as its SHA-256 form from HelpfullTools.computeSha256,
                // never in plain text; a null password becomes an empty string.
                obj.addProperty("password", HelpfullTools.computeSha256(senha));
            } catch (Exception e) {
                e.printStackTrace();
                Crashlytics.logException(e);
                callback.onError("Erro ao executar criptografia de segurança");
            }
        }
        else
            obj.addProperty("password", "");
        // object_type is sent as the constant 2 on every login.
        obj.addProperty("object_type", 2);
        if (facebookToken != null)
            obj.addProperty("facebook_login", facebookToken);
        else
            obj.addProperty("facebook_login", "");

        // The Google token is paired with the OAuth client id from resources. Both keys appear
        // only together, and neither is sent when gToken is null.
        if (gToken != null) {
            obj.addProperty("g_token", gToken);
            obj.addProperty("client_id", context.getString(R.string.oauth_client_id));
        }

        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.login(obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    // Login uses the hasErrorAndCallOnErrorIfHasLogin variant of the inherited
                    // check instead of the general one used by most other calls.
                    if (!hasErrorAndCallOnErrorIfHasLogin(data, callback)) {
                        callback.onSucess(data.body());
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for logout; it receives the raw response body.
     */
    public interface OnDeleteLogout extends OnErrorCallback{
        void onSuccess(JsonObject jsonObj);
    }
    /**
     * Ends the server session for the stored user and sends the push-notification device id, so
     * the server can associate the logout with this device.
     */
    public static void deleteLogout(Context context, final OnDeleteLogout callback){
        String deviceId  = SocialPlaceApp.getGlobalContext().getFirebaseDeviceIdForPushNotifications();
        // A missing Firebase device id is replaced by an empty string, so the argument passed to
        // the service is never null.
        if (deviceId == null)
            deviceId = "";
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.deletelogout(deviceId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    // Shares the login-specific error check with postLogin rather than using the
                    // general one.
                    if (!hasErrorAndCallOnErrorIfHasLogin(data, callback))
                        callback.onSuccess(data.body());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for reading another user's profile; it gets the parsed User.
     */
    public interface OnReadUser extends OnErrorCallback{
        void onSuccess(User user);
    }
    /**
     * Fetches a single user by id, authenticated with the stored user's token, and parses
     * body.data into a User.
     */
    public static void getReadUser(Context context, String userId, final OnReadUser callback){
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getreaduser(userId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        JsonObject jsonObj = data.body();
                        User user = SocialUtils.jsonToObject(jsonObj.get("data").toString(), User.class);
                        callback.onSuccess(user);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/readuser"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for name search; it gets the user list for one page.
     */
    public interface OnGetListOfUsersWithFilterName extends OnErrorCallback{
        void onSuccess(List<User> userList);
    }
    /**
     * Searches users by name one page at a time. The response is expected as
     * {"data":{"user":[...]}}.
     */
    public static void getListOfUsersWithFilterName(Context context, int page, String name, final OnGetListOfUsersWithFilterName callback){
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getlistofuserswithfiltername(name, page, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        Type type = new TypeToken<List<User>>(){}.getType();
                        // A "data" that is not a JSON object makes getAsJsonObject throw, and a
                        // missing "user" key causes a NullPointerException. Both are caught and
                        // reported as onError.
                        List<User> users = SocialUtils.jsonToObject(data.body().get("data").getAsJsonObject().get("user").toString(), type);
                        callback.onSuccess(users);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getListOfUsersWithFilterName"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for nearby users; it receives the raw body unparsed.
     */
    public interface OnGetListOfUsersByLocation extends OnErrorCallback{
        void onSuccess(JsonObject jsonObject);
    }
    /**
     * Queries users around a coordinate, passing the fixed values 30 and "" alongside latitude,
     * longitude and the stored user's token.
     */
    public static void getListOfUsersByLocation(Context context, double latitude, double longitude, final OnGetListOfUsersByLocation callback){
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getListOfUsersByLocation(latitude, longitude, 30, "", SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // No parsing is done here, so the catch below only fires if the listener
                        // itself throws.
                        callback.onSuccess(data.body());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getListOfUsersWithFilterName"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for a single restaurant; it gets a PlaceModel.
     */
    public interface OnGetReadRestaurant extends OnErrorCallback{
        void onSuccess(PlaceModel place);
    }
    /**
     * Reads one restaurant with or without authentication. One callback object is shared by both
     * request variants, so parsing and error handling are identical either way.
     */
    public static void getReadRestaurant(Context context, String restaurantId, final OnGetReadRestaurant callback){
        WebServiceInterfaceRetrofit service;
        SocialPlaceCallback c = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        JsonObject jsonObj = data.body();
                        // Uses a plain Gson instance rather than SocialUtils.jsonToObject to build
                        // the PlaceModel from body.data.
                        PlaceModel place = new Gson().fromJson(jsonObj.get("data").toString(), PlaceModel.class);
                        callback.onSuccess(place);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getReadRestaurant"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        // A logged-in user gets the token-bearing endpoint; otherwise the anonymous
        // getReadRestaurantNoToken variant is used, and getUser_2() is never touched.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
            Call<JsonObject> call = service.getReadRestaurant(restaurantId, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            call.enqueue(c);
        } else {
            service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
            Call<JsonObject> call = service.getReadRestaurantNoToken(restaurantId);
            call.enqueue(c);
        }
    }

    public interface OnGetPlaceWithCheckinPeople extends OnErrorCallback{
        void onSuccess(PlaceModel place);
    }

    /**
     * Listener for checked-in people at a place; it gets a list of UserModel.
     */
    public interface OnGetCheckinPeopleWithPlace extends OnErrorCallback{
        void onSuccess(List<UserModel> users);
    }
    /**
     * Lists users checked in at a restaurant with the fixed arguments 1 and 10 and no auth token.
     * Here body.data is the array itself, not an object wrapping it.
     */
    public static void getCheckinPeopleWithPlace(Context context, String restaurantId, final OnGetCheckinPeopleWithPlace callback){
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getCheckinPeopleWithPlace(restaurantId, 1, 10);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        Type type = new TypeToken<List<UserModel>>() {
                        }.getType();
                        List<UserModel> users = SocialUtils.jsonToObject(data.body().get("data").toString(), type);
                        callback.onSuccess(users);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("getReadRestaurant"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    public interface OnGetPlaceWithNearPeople extends OnErrorCallback{
        void onSuccess(PlaceModel place);
    }

    /**
     * Listener for people near a place; it gets one page of UserModel.
     */
    public interface OnGetNearPeopleWithPlace extends OnErrorCallback{
        void onSuccess(List<UserModel> users);
    }
    /**
     * Lists users near a restaurant page by page with the fixed value 10.
     */
    public static void getNearPeopleWithPlace(Context context, String restaurantId, int page, final OnGetNearPeopleWithPlace callback){
        // When no user is logged in, no request is made and the listener is not called.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
            Call<JsonObject> call = service.getNearPeopleWithPlace(restaurantId, page, 10, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            call.enqueue(new SocialPlaceCallback() {
                @Override
                public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        try {
                            Type type = new TypeToken<List<UserModel>>() {
                            }.getType();
                            List<UserModel> users = SocialUtils.jsonToObject(data.body().get("data").toString(), type);
                            callback.onSuccess(users);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                            Crashlytics.logException(new SocialPlaceException("getReadRestaurant"));
                            callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                        }
                    }
                }

                @Override
                public void onFailure(Call<JsonObject> call, Throwable e) {
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            });
        }
    }

    /**
     * Listener for a restaurant's product list; it always gets a list, possibly empty.
     */
    public interface OnGetListOfProducts extends OnErrorCallback {
        void onSuccess(List<SpecificProduct> specificProductList);
    }

    /**
     * Fetches products of one restaurant and category with paging, text filter and price sort,
     * using the token or anonymous endpoint depending on login state.
     */
    public static void getListOfProducts(final Context context, String restaurantId, String categoryId, int page, int pageLimit, String searchFilter, String sortByPrice, final OnGetListOfProducts callback) {

        SocialPlaceCallback c = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        JsonObject jsonObj = data.body();
                        Type type = new TypeToken<List<SpecificProduct>>() {
                        }.getType();
                        // Starts as an empty list so that a failed deserialisation still hands the
                        // listener a non-null list.
                        List<SpecificProduct> specificProducts = new ArrayList<SpecificProduct>();
                        // The inner catch swallows parse errors: a missing "data" or malformed
                        // items give onSuccess with an empty list, not onError. For example, a
                        // body of {"ok":true} makes get("data") null, .toString() throws, and the
                        // listener receives [].
                        try {
                            specificProducts = SocialUtils.jsonToObject(jsonObj.get("data").toString(), type);
                        }
                        catch (Exception e) {
                            e.printStackTrace();
                        }
                        callback.onSuccess(specificProducts);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };

        // Same logged-in and anonymous split as getReadRestaurant; the shared callback makes both
        // paths behave the same.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
            Call<JsonObject> call = service.getListOfProducts(restaurantId, categoryId, page, pageLimit, searchFilter, sortByPrice, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            call.enqueue(c);
        } else {
            WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
            Call<JsonObject> call = service.getListOfProductsNoToken(restaurantId, categoryId, page, pageLimit, searchFilter, sortByPrice);
            call.enqueue(c);
        }
    }

    /**
     * Listener for the pizza menu; it gets one MenuPizzaModel.
     */
    public interface OnGetListOfPizzas extends OnErrorCallback{
        void onSuccess(MenuPizzaModel pizzas);
    }
    /**
     * Reads a restaurant's pizza menu with no token. body.data is a single object mapped to
     * MenuPizzaModel rather than a list.
     */
    public static void getListOfPizzas(final Context context, String restaurantId, final OnGetListOfPizzas callback) {
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getListOfPizzas(restaurantId);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        JsonObject jsonObj = data.body();
                        Type type = new TypeToken<MenuPizzaModel>(){}.getType();
                        MenuPizzaModel pizza = new Gson().fromJson(jsonObj.get("data").toString(), type);
                        callback.onSuccess(pizza);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    public interface OnGetListOfTables extends OnErrorCallback{
        void onSuccess(String jsonStr);
    }

    /**
     * Listener for chat creation; it gets the created or returned Chat.
     */
    public interface OnPostCreateChat extends OnErrorCallback{
        void onSuccess(Chat chat);
    }
    /**
     * Opens a chat with the given user by sending {"user_id": userId} with the stored user's
     * token, then parses body.data into a Chat.
     */
    public static void postCreateChat(Context context, String userId, final OnPostCreateChat callback) {
        JsonObject json = new JsonObject();
        json.addProperty("user_id", userId);
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.postCreateChat(json, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        Chat chat = SocialUtils.jsonToObject(data.body().get("data").toString(), Chat.class);
                        callback.onSuccess(chat);
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for the chat list; onSucess gets the parsed chats.
     */
    public interface OnGetListChat extends OnErrorCallback{
        void onSucess(List<Chat> chats);
    }
    /**
     * Lists the stored user's chats, scoped to one restaurant when the app is not the default
     * build.
     */
    public static void getListOfChats(Context context, final OnGetListChat callback) {
        JsonObject obj = new JsonObject();
        // "socialplaceprime" is true exactly when isDefaultApp() is false. In that case the
        // restaurant id from resources is added too, so a default build sends only
        // {"socialplaceprime":false}.
        obj.addProperty("socialplaceprime", !SocialPlaceApp.getGlobalContext().isDefaultApp());
        if (!SocialPlaceApp.getGlobalContext().isDefaultApp())
            obj.addProperty("socialplaceprime_id", SocialPlaceApp.getGlobalContext().getResources().getString(R.string.app_restaurant_id));

        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getListOfChats(obj, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        // Success is reported only when the body contains "data"; the chats are
                        // read from the "chat" array inside it.
                        if (data.body().has("data")) {
                            Type type = new TypeToken<List<Chat>>() {
                            }.getType();
                            List<Chat> chats = new Gson().fromJson(data.body().get("data").getAsJsonObject().get("chat").toString(), type);
                            callback.onSucess(chats);
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for notifications; it gets one page of Notification.
     */
    public interface OnGetNotificationList extends OnErrorCallback{
        void onSuccess(List<Notification> list);
    }
    /**
     * Fetches one page of notifications, passing the date string through unchanged. The list is
     * read from data.notifications, and success is reported only when "data" is present.
     */
    public static void getNotificationList(final Context context, int page, String date, final OnGetNotificationList callback) {
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getNotificationList(page, date, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        if (data.body().has("data")) {
                            Type type = new TypeToken<List<Notification>>() {
                            }.getType();
                            // A "data" that is not an object, or a missing "notifications" key,
                            // throws here and becomes onError.
                            List<Notification> notificationList = SocialUtils.jsonToObject(data.body().get("data").getAsJsonObject().get("notifications").toString(), type);
                            callback.onSuccess(notificationList);
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for favourite products; it gets the parsed list.
     */
    public interface OnGetListOfProductsFavorite extends OnErrorCallback{
        void onSuccess(List<SpecificProduct> productFavorites);
    }
    /**
     * Sends {"item": item, "id": id} with the stored user's token to fetch favourites, and reads
     * body.data as a product array.
     */
    public static void getListOfProductsFavorite(final Context context, String id, String item, final OnGetListOfProductsFavorite callback) {
        JsonObject json = new JsonObject();
        json.addProperty("item", item);
        json.addProperty("id", id);

        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getListOfProductsFavorite(json, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    // The whole body is logged before the error check. A null body therefore
                    // throws here, inside the try, and ends in onError rather than in the
                    // inherited check.
                    SocialPlaceApp.logLargeString("FAVORITOS_TAG", data.body().toString());
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        if (data.body().has("data")) {
                            List<SpecificProduct> productFavorites = new Gson().fromJson(data.body().get("data").toString(), new TypeToken<List<SpecificProduct>>(){}.getType());
                            callback.onSuccess(productFavorites);
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    Log.e("FAVORITOS_TAG", e.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                Log.e("FAVORITOS_TAG", e.toString());
            }
        });
    }

    /**
     * Listener for the full product list used by search; it gets every product of a restaurant.
     */
    public interface OnGetListOfAllProductsForSearch extends OnErrorCallback{
        void onSuccess(List<SpecificProduct> products);
    }
    /**
     * Fetches all products of one restaurant for searching, with or without a token depending on
     * login state.
     */
    public static void getListOfAllProductsForSearch(Context context, String restaurantId, final OnGetListOfAllProductsForSearch callback) {
        JsonObject obj = new JsonObject();
        // The restaurant id is sent twice, as "id" and as "restaurant_id", with "type" left empty.
        obj.addProperty("id", restaurantId);
        obj.addProperty("type", "");
        obj.addProperty("restaurant_id", restaurantId);

        SocialPlaceCallback c = new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        // Success is reported only when the body contains "data", parsed as a
                        // product array.
                        if (data.body().has("data")) {
                            Type type = new TypeToken<List<SpecificProduct>>() {
                            }.getType();
                            List<SpecificProduct> products = SocialUtils.jsonToObject(data.body().get("data").toString(), type);
                            callback.onSuccess(products);
                        }
                    }
                } catch (Exception e) {
                    Log.e("FAIL_SOCIAL", e.getMessage());
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                Log.e("FAIL_SOCIAL", e.getMessage());
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        };
        // Same login-dependent choice of endpoint as getListOfProducts, with one shared callback
        // for both.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
            Call<JsonObject> call = service.getListOfAllProductsForSearch(obj, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
            call.enqueue(c);
        } else {
            WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
            Call<JsonObject> call = service.getListOfAllProductsForSearchNoToken(obj);
            call.enqueue(c);
        }
    }

    /**
     * Listener for the token-supplied profile update; it gets the raw body.
     */
    public interface OnPutEditUserEsqueciSenha extends OnErrorCallback{
        void onSuccess(JsonObject jsonObject);
    }
    /**
     * Updates a profile with a token supplied by the caller instead of the stored user's, so it
     * never reads getUser_2(). Unlike putEditUser it adds no app_info or show_facebook_offer and
     * leaves the restaurant timestamp alone.
     */
    public static void putEditUserEsqueciSenha(Context context, CadastroModel model, String token,
                                               final OnPutEditUserEsqueciSenha callback){
        JsonObject obj = new Gson().fromJson(SocialUtils.objectToString(model), JsonObject.class);

        // Same password handling as putEditUser: an empty or null password drops the key, and
        // anything else is sent as its SHA-256 hash.
        if (TextUtils.isEmpty(model.getPassword())) {
            if (obj.has("password"))
                obj.remove("password");
        }
        else {
            try {
                String password = HelpfullTools.computeSha256(model.getPassword());
                if (obj.has("password"))
                    obj.remove("password");
                obj.addProperty("password", password);
            } catch (Exception e) {
                callback.onError("Erro ao processar criptografia de segurança da senha.");
            }
        }

        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        // Uses the same updateuser endpoint as putEditUser, but with the caller's token.
        Call<JsonObject> call = service.updateuser(token, obj);
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // The body is passed through unparsed, so the catch below only fires if
                        // the listener throws.
                        callback.onSuccess(data.body());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for a pushed promotion; it gets one Promotion.
     */
    public interface OnGetPromotion extends OnErrorCallback{
        void onSuccess(Promotion promotion);
    }
    /**
     * Fetches the promotion for a user id with no auth token, and parses body.data into a
     * Promotion only when "data" is present.
     */
    public static void getPromotions(String idUser, final OnGetPromotion callback) {
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.getPushPromotion(idUser);
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                        if (data.body().has("data")) {
                            Promotion promotion = SocialUtils.jsonToObject(data.body().get("data").toString(), Promotion.class);
                            callback.onSuccess(promotion);
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {

            }
        });
    }

    /**
     * Listener for the phone check; onSucess gets whatever body Retrofit returned.
     */
    public interface OnCheckUser extends OnErrorCallback{
        void onSucess(JsonObject jsonObj);
    }
    /**
     * Asks the server about a phone number without a token.
     */
    public static void checkUser(String phoneNumber, final OnCheckUser callback){
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.checkUser(phoneNumber);
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                try {
                    // No error check runs here. Every HTTP response reaches onSucess, including
                    // error statuses for which Retrofit's body() is null, so the listener must
                    // handle a null body.
                    callback.onSucess(data.body());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                Log.e("CHECK_USER", e.toString());
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Listener for password reset; onSucess gets the raw body, which may be null.
     */
    public interface OnResetPassword extends OnErrorCallback{
        void onSucess(JsonObject json);
    }
    /**
     * Requests a password reset for an email address, with no token and no error check.
     */
    public static void resetPassword(String email, final OnResetPassword callback){
        WebServiceInterfaceRetrofit service = SocialPlaceApp.getRetrofitClient(URL_BASE).create(WebServiceInterfaceRetrofit.class);
        Call<JsonObject> call = service.resetPassword(email);
        call.enqueue(new SocialPlaceCallback() {

            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                // Logs the body only when it is non-null; an error status has a null body but is
                // still passed to onSucess below.
                if (data.body() != null)
                    Log.i("RESET_PASSWORD", data.body().toString());
                try {
                    callback.onSucess(data.body());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    Log.e("RESET_PASSWORD", e.toString());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                Log.e("RESET_PASSWORD", e.toString());
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }
}
