/*
 * Static wrappers around the UserServiceRetrofit endpoints. Each method builds a JSON body or path
 * values, enqueues the call on a Retrofit client for Constants.Service.URL_BASE and answers
 * through its own callback interface. Most replies are parsed from the body's "data" member with
 * SocialUtils.jsonToObject, but only after hasErrorAndCallOnErrorIfHas returns false. A parse
 * exception is sent to Crashlytics, usually with a SocialPlaceException naming the endpoint, and
 * becomes the fixed connection message on onError, as does onFailure. findEndereco reads a
 * postcode body directly, and verificaAtendimentoBairro answers a status code instead of errors.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.TagsModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * User and address calls: SMS PIN, forgot password, pre-login data, cities and districts,
 * postcode, filter tags, district coverage, user info, order cancel.
 */
public class UserService {

    /**
     * Each request creates a service proxy for UserServiceRetrofit from the client returned for
     * URL_BASE.
     */
    private static UserServiceRetrofit getService() {
        return SocialPlaceApp.getRetrofitClient(Constants.Service.URL_BASE).create(UserServiceRetrofit.class);
    }

    /**
     * The token is read from the session user at each request, so it follows a login or update
     * made before the call.
     */
    private static String getToken() {
        return SocialPlaceApp.getGlobalContext().getUser_2().getToken();
    }

    /**
     * The restaurant id comes from the app's string resources and is sent by the prelogin, city
     * and district calls.
     */
    private static String getRestaurantId() {
        return SocialPlaceApp.getGlobalContext().getString(R.string.app_restaurant_id);
    }

    /**
     * Shared by sendSms and reenviarSms, whose replies have the same shape.
     */
    public interface OnSmsSend extends OnErrorCallback {
        void onSucess(SmsDataResponseUserInside smsDataResponseUserInside);
    }

    /**
     * Sends the validation PIN by SMS to phone ("55" + digits) for the logged-in user.
     */
    public static void sendSms(Context context, String phone, final OnSmsSend callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty("phone", phone);
        // The context argument is not used; only the phone and the session token are sent.
        Call<JsonObject> call = getService().sendSms(getToken(), obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // The "data" member is turned back into text and parsed as
                        // SmsDataResponseUserInside. A reply without "data" throws inside the try
                        // and ends in onError.
                        SmsDataResponseUserInside sms = SocialUtils.jsonToObject(data.body().get("data").toString(), SmsDataResponseUserInside.class);
                        callback.onSucess(sms);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        // The second report names the endpoint, so parse failures of different
                        // calls can be told apart in Crashlytics.
                        Crashlytics.logException(new SocialPlaceException("api/sendvalidationpin"));
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                // A network failure gives the same message as a parse failure, and its Throwable
                // is not reported.
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Sends the validation PIN again to phone for the logged-in user; the reply is that of sendSms.
     */
    public static void reenviarSms(String phone, final OnSmsSend callback) {
        JsonObject obj = new JsonObject();
        obj.addProperty("phone", phone);
        // Same body and parsing as sendSms; only the endpoint differs.
        Call<JsonObject> call = getService().reenviarSms(getToken(), obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        SmsDataResponseUserInside sms = SocialUtils.jsonToObject(data.body().get("data").toString(), SmsDataResponseUserInside.class);
                        callback.onSucess(sms);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        // The marker names the resend endpoint instead of the send one.
                        Crashlytics.logException(new SocialPlaceException("api/resentvalidationpin"));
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
     * Answers the user the server returns after a valid PIN; ActivitySmsConfirmar keeps only its
     * phone_validation.
     */
    public interface OnValidarPinSms extends OnErrorCallback {
        void onSucess(User user);
    }

    /**
     * Checks the PIN sent by SMS to phone for the logged-in user; the reply is the user with the
     * phone validated.
     */
    public static void validarPinSms(String phone, String code, final OnValidarPinSms callback) {
        // The phone and code go together with the token; a wrong code comes back as an error reply
        // through onError.
        JsonObject obj = new JsonObject();
        obj.addProperty("phone", phone);
        obj.addProperty("code", code);
        Call<JsonObject> call = getService().validarPinSms(getToken(), obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // "data" is parsed as a full User, so an empty or non-object "data" ends
                        // in onError.
                        User user = SocialUtils.jsonToObject(data.body().get("data").toString(), User.class);
                        callback.onSucess(user);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/validatephonenumber"));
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
     * Used for both actions, so even the "SEND" reply is parsed as a User.
     */
    public interface OnEsqueciSenhaSendSms extends OnErrorCallback {
        void onSucess(User user);
    }

    /**
     * Forgot password by SMS. action "SEND" sends a PIN to phone (code ""); action "VALIDATE"
     * checks code and answers the user (with the token that may change the password).
     */
    public static void esqueciSenhaSms(String phone, String code, String action, final OnEsqueciSenhaSendSms callback) {
        // All three fields are always sent; for "SEND" the code is the empty string the caller
        // passes.
        JsonObject obj = new JsonObject();
        obj.addProperty("phone", phone);
        obj.addProperty("code", code);
        obj.addProperty("action", action);
        // No token header is sent for this call, unlike the PIN calls above.
        Call<JsonObject> call = getService().esqueciSenha(obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // For "SEND" too, "data" must be present and parse as a User, or onError
                        // follows.
                        User user = SocialUtils.jsonToObject(data.body().get("data").toString(), User.class);
                        callback.onSucess(user);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/resetpasswordsms"));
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
     * Answers the same PreLogin object that was just saved in the app context.
     */
    public interface OnPreLogin extends OnErrorCallback {
        void onSucess(PreLogin preLogin);
    }

    /**
     * Reads the pre-login data of the app (restaurant, states, cities, districts) and keeps it
     * for SocialPlaceApp.getPreLogin().
     */
    public static void prelogin(final OnPreLogin callback) {
        // Keyed only by the restaurant id, with no user token.
        Call<JsonObject> call = getService().prelogin(getRestaurantId());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        PreLogin preLogin = SocialUtils.jsonToObject(data.body().get("data").toString(), PreLogin.class);
                        // Saved before the callback runs, so the callback can already read it from
                        // the app context.
                        SocialPlaceApp.getGlobalContext().savePreLogin(preLogin);
                        callback.onSucess(preLogin);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/prelogin"));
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

    public interface OnFindDistrict extends OnErrorCallback {
        void onSucess(List<String> districts);
    }

    /**
     * The district names of a city ("data" is the list).
     */
    public static void getDistricts(Context context, String cidadeId, final OnFindDistrict callback) {
        // The context argument is not used; the city id and the restaurant id make up the request.
        Call<JsonObject> call = getService().getDistricts(cidadeId, getRestaurantId());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // The TypeToken keeps the element type, so a "data" of ["Centro","Jardim"]
                        // becomes a List<String> of two names.
                        List<String> districts = SocialUtils.jsonToObject(data.body().get("data").toString(),
                                new TypeToken<List<String>>() {}.getType());
                        callback.onSucess(districts);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/getcitydistrict"));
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

    public interface OnFindCidade extends OnErrorCallback {
        void onSucess(List<CidadeLocal> cidades);
    }

    /**
     * The cities of a state ("data" is the list).
     */
    public static void getCidades(Context context, String ufId, final OnFindCidade callback) {
        // The state id and the restaurant id make up the request; the context argument is not
        // used.
        Call<JsonObject> call = getService().getCidades(ufId, getRestaurantId());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // Each element of the "data" array is parsed into a CidadeLocal through
                        // the TypeToken's list type.
                        List<CidadeLocal> cidades = SocialUtils.jsonToObject(data.body().get("data").toString(),
                                new TypeToken<List<CidadeLocal>>() {}.getType());
                        callback.onSucess(cidades);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("admin/cidadeuf"));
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

    public interface OnFindEndereco extends OnErrorCallback {
        void onSucess(UserAddress userAddress);
    }

    /**
     * The address of a postcode (8 digits) from the postcode service, whose reply is
     * {"cep","logradouro","complemento","bairro","localidade","uf"} or {"erro":true}.
     */
    public static void findEndereco(String cep, final OnFindEndereco callback) {
        // The postcode is put into the AUTO_COMPLETO_CEP format string unchecked; its digits are
        // not validated here.
        Call<JsonObject> call = getService().findEndereco(String.format(Constants.Service.AUTO_COMPLETO_CEP, cep));
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                // No hasError check: the postcode service's body is read directly, and any
                // exception, such as a non-text field, ends in onError.
                try {
                    JsonObject json = data.body();
                    // A null body, for example from a failed status, and an "erro" key both answer
                    // "CEP não encontrado."
                    if (json == null || json.has("erro")) {
                        callback.onError("CEP não encontrado.");
                        return;
                    }
                    UserAddress userAddress = new UserAddress();
                    // A missing or null field leaves its address part null: a reply without
                    // "complemento" gives a null address_cmplt.
                    userAddress.setAddress_cep(lerTexto(json, "cep"));
                    userAddress.setAddress_street(lerTexto(json, "logradouro"));
                    userAddress.setAddress_cmplt(lerTexto(json, "complemento"));
                    userAddress.setAddress_district(lerTexto(json, "bairro"));
                    userAddress.setAddress_city(lerTexto(json, "localidade"));
                    userAddress.setAddress_state(lerTexto(json, "uf"));
                    callback.onSucess(userAddress);
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("viacep"));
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
     * Returns null for a missing key or a JSON null; an object value makes getAsString throw,
     * which the callers' try turns into onError.
     */
    private static String lerTexto(JsonObject json, String key) {
        return json.has(key) && !json.get(key).isJsonNull() ? json.get(key).getAsString() : null;
    }

    public interface OnGetTags extends OnErrorCallback {
        void onSuccess(TagsModel tagsModel);
    }

    /**
     * The kitchen tags and card brands of the place filter.
     */
    public static void getTags(final OnGetTags callback) {
        // Called without a token or restaurant id.
        Call<JsonObject> call = getService().getTags();
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // "data" is parsed as one TagsModel holding the kitchen tags and card
                        // brands.
                        TagsModel tags = SocialUtils.jsonToObject(data.body().get("data").toString(), TagsModel.class);
                        callback.onSuccess(tags);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/v2/gettags"));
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
     * Has no error path: every outcome, failure included, arrives as one of the AddressUtil codes.
     */
    public interface OnVerificaAtendimentoBairro {
        void onResult(int result);
    }

    /**
     * Whether the place delivers to the district of the address: AddressUtil.ATENDE_BAIRRO_ATENDE
     * or ATENDE_BAIRRO_NAO_ATENDE from "data.atende", ATENDE_BAIRRO_NAO_VERIFICADO on any error.
     */
    public static void verificaAtendimentoBairro(String addressId, String placeId, final OnVerificaAtendimentoBairro callback) {
        // The place id is sent as restaurant_id, next to the address id and the session token.
        JsonObject obj = new JsonObject();
        obj.addProperty("address_id", addressId);
        obj.addProperty("restaurant_id", placeId);
        Call<JsonObject> call = getService().verificaAtendimentoBairro(getToken(), obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                // Starting from NAO_VERIFICADO means an error reply, a bad body or a missing
                // "atende" all answer "not verified" rather than "not served".
                int result = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                // Only the check is made here; no onError runs, since this callback cannot receive
                // one.
                if (!hasError(data)) {
                    try {
                        // For example, {"data":{"atende":true}} gives ATENDE_BAIRRO_ATENDE, and
                        // false gives ATENDE_BAIRRO_NAO_ATENDE.
                        result = data.body().get("data").getAsJsonObject().get("atende").getAsBoolean()
                                ? AddressUtil.ATENDE_BAIRRO_ATENDE : AddressUtil.ATENDE_BAIRRO_NAO_ATENDE;
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/checkfreedistrict"));
                    }
                }
                // Every reply reaches this single onResult, whichever branch ran above.
                callback.onResult(result);
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                // A network failure cannot be told apart from an error reply: both give
                // NAO_VERIFICADO.
                callback.onResult(AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO);
            }
        });
    }

    public interface OnGetUser extends OnErrorCallback {
        void onSucess(User user);
    }

    /**
     * Reads the logged-in user again from the server.
     */
    public static void atualizaUserInfo(Context context, final OnGetUser callback) {
        // The token is captured before the call, so the same one can be put back on a reply that
        // lacks it.
        final String token = getToken();
        // The user id and token are both taken from the session user at the moment of the call.
        Call<JsonObject> call = getService().readUserInfo(SocialPlaceApp.getGlobalContext().getUser_2().get_id(), token);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        User user = SocialUtils.jsonToObject(data.body().get("data").toString(), User.class);
                        // The caller stores this user: it keeps the session token it was read with.
                        if (user.getToken() == null) {
                            // A reply that carries its own token keeps it; only a missing token is
                            // filled in.
                            user.setToken(token);
                        }
                        callback.onSucess(user);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("api/readuserinfo"));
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

    public interface OnVerificarStatusDelivery extends OnErrorCallback {
        /**
         * status: 0 recebido, 1 em preparo, 2 saiu para entrega, 3 entregue, 4 cancelado.
         */
        void onSucess(int status, String status_text, boolean can_cancel);
    }

    /**
     * The state of an order (Constants.Service.VERIFY_STATUS_DELIVERY): "data" holds status,
     * status_text and can_cancel.
     */
    public static void verificarStatusDelivery(String orderId, final OnVerificarStatusDelivery callback) {
        // The order id and the session token make up the request.
        Call<JsonObject> call = getService().verificarStatusDelivery(orderId, getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // "status" must be present or getAsInt throws into onError. A missing
                        // can_cancel means false, and a missing status_text means null.
                        JsonObject json = data.body().get("data").getAsJsonObject();
                        callback.onSucess(json.get("status").getAsInt(), lerTexto(json, "status_text"),
                                json.has("can_cancel") && json.get("can_cancel").getAsBoolean());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        // Only the exception is reported here, with no endpoint marker.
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

    public interface OnCancelarDelivery extends OnErrorCallback {
        void onSucess();
    }

    /**
     * Asks the server to cancel orderId for the session user; the reply body is not read, only
     * whether it is an error.
     */
    public static void cancelarDelivery(String orderId, final OnCancelarDelivery callback) {
        Call<JsonObject> call = getService().cancelarDelivery(orderId, getToken());
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    // onSucess carries nothing; sendCancelar in ActivityPagarContaBase resets the
                    // cart only on this path.
                    callback.onSucess();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }
}
