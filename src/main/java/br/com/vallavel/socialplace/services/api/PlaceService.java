/*
 * Wraps the place endpoints of PlaceServiceRetrofit in static methods that build a request,
 * enqueue it asynchronously and report back through a small listener interface per operation, each
 * extending OnErrorCallback. Every method gets a fresh PlaceServiceRetrofit from
 * SocialPlaceApp.getRetrofitClient for the same base URL, and the authenticated calls read the
 * token from SocialPlaceApp.getGlobalContext().getUser_2() when the request is built. Responses
 * come back as raw JsonObject and are turned into models with Gson inside the SocialPlaceCallback
 * subclasses. Transport failures always reach onError with the same Portuguese connection message,
 * while parse failures are also logged to Crashlytics.
 */
package br.com.vallavel.socialplace.services.api;

import android.content.Context;
import android.util.Log;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.BairroFiltro;
import br.com.vallavel.socialplace.services.model.CidadeFiltro;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.PromotionModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Service responsible for place-related API calls
 *
 */
public class PlaceService {

    /**
     * Receives a flat list of places; the filter applied before delivery is in the matching
     * getCallback overload.
     */
    public interface OnGetMapPlaces extends OnErrorCallback {
        void onSucess(String message, List<PlaceModel> results);
    }

    /**
     * Receives the filtered place list together with the carousel entries from the same response;
     * the carousel list is empty when the response has none.
     */
    public interface OnGetListPlaces extends OnErrorCallback {
        void onSucess(String message, List<PlaceModel> results, List<Carousel> carousel);
    }

    /**
     * Mutates the passed FilterModel in place before sending it, so the caller sees the defaults
     * afterwards.
     */
    public static void getListOfPlacesByLocation(Context context, FilterModel data, OnGetListPlaces callback) {
        // Missing filter values get defaults so the request body always carries sort, delivery and
        // local: sort 1, delivery 0, local 0.
        if (data.getSort() == null) {
            data.setSort(1);
        }
        if (data.getDelivery() == null) {
            data.setDelivery(0);
        }
        if (data.getLocal() == null) {
            data.setLocal(0);
        }
        // Asking for both local and delivery is treated as no restriction: local=1, delivery=1
        // becomes local=0, delivery=0.
        if (data.getLocal() == 1 && data.getDelivery() == 1) {
            data.setDelivery(0);
            data.setLocal(0);
        }
        // Only a NullPointerException while building or enqueuing the call is caught; in that case
        // it is logged and the callback is never invoked.
        try {
            Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).getListOfPlacesByLocation(data);
            // The service string is used only in the Crashlytics message logged when the response
            // cannot be parsed.
            serviceCall.enqueue(getCallback(callback, "api/v2/getrestaurantbylocation"));
            Log.i("SPLACE", "url: https://api.backend.example:443//api/v2/getrestaurantbylocation");
            Log.i("SPLACE", "data: " + data.toString());
        } catch (NullPointerException e) {
            e.printStackTrace();
            Crashlytics.logException(e);
        }
    }

    /**
     * Expects "data" to be a JSON array of places directly, unlike the list variant, where it is
     * an object holding "results".
     */
    private static SocialPlaceCallback getCallback(final OnGetMapPlaces callback, final String service) {
        return new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // When the check reports an error, nothing else runs for this response.
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                try {
                    Type listType = new TypeToken<List<PlaceModel>>() {
                    }.getType();

                    List<PlaceModel> results = new Gson().fromJson(response.body().get("data").toString(), listType);
                    List<PlaceModel> mapPlaces = new ArrayList<>();
                    // Only places whose isAndroid_store() is true are handed on; a null or empty
                    // list yields an empty result rather than null.
                    if (results != null && !results.isEmpty()) {
                        for (PlaceModel place : results) {
                            if (place.isAndroid_store()) {
                                mapPlaces.add(place);
                            }
                        }
                    }
                    callback.onSucess("", mapPlaces);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto " + service));
                    callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        };
    }

    /**
     * Expects "data" to be an object with a "results" array and an optional "carousel" array.
     */
    private static SocialPlaceCallback getCallback(final OnGetListPlaces callback, final String service) {
        return new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;

                try {
                    Type listType = new TypeToken<List<PlaceModel>>() {
                    }.getType();

                    // A missing "results" key makes get return null, so toString throws and the
                    // outer catch reports onError.
                    List<PlaceModel> results = new Gson().fromJson(response.body().get("data").
                            getAsJsonObject().get("results").toString(), listType);

                    List<Carousel> carousels = new ArrayList<>();
                    // The carousel is optional: without the key the list stays empty.
                    if (response.body().get("data").getAsJsonObject().has("carousel")) {

                        // A malformed carousel is only logged, so the places are still delivered
                        // when just this part fails.
                        try {
                            Type carouselListType = new TypeToken<List<Carousel>>() {
                            }.getType();
                            carousels = new Gson().fromJson(response.body().get("data").
                                    getAsJsonObject().get("carousel").toString(), carouselListType);
                        } catch (Exception e) {
                            Crashlytics.logException(e);
                        }

                    }

                    // Same android_store filter as the map variant: of three results with one
                    // flagged false, two reach the callback.
                    List<PlaceModel> listPlaces = new ArrayList<>();
                    if (results != null && !results.isEmpty()) {
                        for (PlaceModel place : results) {
                            if (place.isAndroid_store()) {
                                listPlaces.add(place);
                            }
                        }
                    }
                    // The message argument is always an empty string.
                    callback.onSucess("", listPlaces, carousels);

                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto " + service));
                    callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        };
    }

    /**
     * Success carries no data; only the absence of an error is reported.
     */
    public interface OnCheckInMesa extends OnErrorCallback {
        void onSucess();
    }

    /**
     * Sends restaurant_id and table_id as a JSON body with the current user's token.
     */
    public static void checkin(String restaurant_id, String table_id, final OnCheckInMesa callback) {
        JsonObject data = new JsonObject();
        data.addProperty("restaurant_id", restaurant_id);
        data.addProperty("table_id", table_id);

        // The token comes from the global user when the call is built, so a user must already be
        // present there.
        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).checkin(data, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnAutorizarUser extends OnErrorCallback {
        void onSucess();
    }

    /**
     * Sends only user_id in the body; the acting user is identified by the token header.
     */
    public static void autorizarUserMesa(String user_id, final OnAutorizarUser callback) {
        JsonObject data = new JsonObject();
        data.addProperty("user_id", user_id);

        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).autorizarUserMesa(data, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnCheckInUser extends OnErrorCallback {
        void onSucess();
    }

    /**
     * Registers the current user's check-in at a restaurant; the body is logged under the "DADOS"
     * tag before sending.
     */
    public static void setCheckinUserInPlace(String restaurant_id, final OnCheckInUser callback) {
        JsonObject data = new JsonObject();
        data.addProperty("restaurant_id", restaurant_id);

        Log.i("DADOS", data.toString());
        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).setCheckinUserInPlace(data, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;
                callback.onSucess();
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnRatePlace extends OnErrorCallback {
        void onSucess(JsonObject response);
    }

    /**
     * Sends the rating under "rate_vote" as a JSON number alongside restaurant_id.
     */
    public static void avaliarEstabelicimento(String restaurant_id, int rate, final OnRatePlace callback) {
        JsonObject data = new JsonObject();
        data.addProperty("restaurant_id", restaurant_id);
        data.addProperty("rate_vote", rate);
        Log.i("SPLACE", "URL_AVALIAR_ESTABELE: https://api.backend.example:443//api/raterestaurant");
        Log.i("SPLACE", "DADOS: " + data.toString());
        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).avaliarEstabelicimento(data, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;
                // The whole response body is passed through unparsed, so the caller must read
                // whatever fields it needs.
                callback.onSucess(response.body());
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnGetTable extends OnErrorCallback {
        void onSuccess(TableModel table);
    }

    /**
     * The table id goes as a parameter of the service call itself, not in a JSON body.
     */
    public static void readTable(String table_id, final OnGetTable callback) {
        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).readTable(table_id, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                // Uses hasError instead of hasErrorAndCallOnErrorIfHas and calls onError itself,
                // with an empty message.
                if (hasError(response)) {
                    callback.onError("");
                } else {

                    try {
                        // A body without "data" ends the callback silently: neither onSuccess nor
                        // onError is called.
                        if (response == null || response.body() == null || !response.body().has("data"))
                            return;

                        // "data" is expected to be a single object that SocialUtils.jsonToObject
                        // maps onto TableModel.
                        TableModel result = SocialUtils.jsonToObject(response.body().get("data").toString(), TableModel.class);
                        callback.onSuccess(result);
                    } catch (
                            Exception e) {
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnGetpromoguidesearchdata extends OnErrorCallback {
        void onSuccess(List<CidadeFiltro> list);
    }

    /**
     * Fetches the list of cities used by the promotion search filter, through the getCitySp
     * service method.
     */
    public static void getpromoguidesearchdata(final OnGetpromoguidesearchdata callback) {
        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).getCitySp();

        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (!hasErrorAndCallOnErrorIfHas(response, callback)) {

                    try {
                        // As in readTable, a missing "data" key returns without notifying the
                        // callback.
                        if (response == null || response.body() == null || !response.body().has("data"))
                            return;

                        Type listType = new TypeToken<List<CidadeFiltro>>() {
                        }.getType();
                        // "data" is expected to be a JSON array that Gson maps directly onto
                        // CidadeFiltro objects.
                        List<CidadeFiltro> list = new Gson().fromJson(response.body().get("data").toString(), listType);

                        callback.onSuccess(list);

                    } catch (Exception e) {
                        Log.e("FAIL", e.getMessage());
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        // Parse failures are reported with an empty message, unlike the transport
                        // failure below.
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnGetcitydisctrict extends OnErrorCallback {
        void onSuccess(List<BairroFiltro> list, List<Carousel> carousels);
    }

    /**
     * Fetches the districts and categories for one city through getPromoguideSearchData, turning
     * plain string arrays into filter models.
     */
    public static void getcitydistrict(String city, final OnGetcitydisctrict callback) {
        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class).getPromoguideSearchData(city);

        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                if (!hasErrorAndCallOnErrorIfHas(response, callback)) {

                    try {
                        if (response == null || response.body() == null || !response.body().has("data"))
                            return;

                        List<BairroFiltro> resultadoBairro = new ArrayList<>();
                        List<Carousel> resultadoCategorias = new ArrayList<>();

                        // "district" and "category" are each optional; a missing key leaves the
                        // matching list empty rather than failing.
                        if (response.body().get("data").getAsJsonObject().has("district")) {
                            Type listType = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> list = new Gson().fromJson(response.body().get("data").getAsJsonObject().get("district").toString(), listType);

                            if (list != null && !list.isEmpty()) {
                                // Each district name becomes a BairroFiltro carrying just that
                                // name.
                                for (String local : list) {
                                    BairroFiltro bairroFiltro = new BairroFiltro();
                                    bairroFiltro.setNome(local);
                                    resultadoBairro.add(bairroFiltro);
                                }
                            }
                        }
                        if (response.body().get("data").getAsJsonObject().has("category")) {
                            Type listType = new TypeToken<List<String>>() {
                            }.getType();
                            List<String> list = new Gson().fromJson(response.body().get("data").getAsJsonObject().get("category").toString(), listType);

                            if (list != null && !list.isEmpty()) {
                                // Each category string fills tag, _id and tag_name alike: "pizza"
                                // gives a Carousel whose three fields all equal "pizza".
                                for (String local : list) {
                                    Carousel carousel = new Carousel();
                                    carousel.setTag(local);
                                    carousel.set_id(local);
                                    carousel.setTag_name(local);
                                    resultadoCategorias.add(carousel);
                                }
                            }
                        }

                        // Both lists are always non-null here, possibly empty.
                        callback.onSuccess(resultadoBairro, resultadoCategorias);

                    } catch (Exception e) {
                        Log.e("FAIL", e.getMessage());
                        Crashlytics.logException(e);
                        Crashlytics.logException(new SocialPlaceException("Erro ao desserializar objeto "));
                        callback.onError("");
                    }
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }

    public interface OnGetPromotionList extends OnErrorCallback {
        void onSucess(List<PromotionModel> promotions);
    }

    /**
     * The current promotions; "data" is a JSON array of PromotionModel. A null location sends no
     * position.
     */
    public static void getPromotionList(LocationModel location, final OnGetPromotionList callback) {
        // With a null location both coordinates are passed as null.
        Call<JsonObject> serviceCall = SocialPlaceApp.getRetrofitClient("https://api.backend.example:443/").create(PlaceServiceRetrofit.class)
                .getPromotionList(location == null ? null : location.getLat(), location == null ? null : location.getLng());
        serviceCall.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (hasErrorAndCallOnErrorIfHas(response, callback)) return;
                try {
                    Type listType = new TypeToken<List<PromotionModel>>() {
                    }.getType();
                    // An explicit JSON null under "data" parses to null and becomes an empty list
                    // below, while a missing key throws and goes to onError.
                    List<PromotionModel> list = new Gson().fromJson(response.body().get("data").toString(), listType);
                    // The callback never receives a null list.
                    callback.onSucess(list != null ? list : new ArrayList<PromotionModel>());
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Any transport failure maps to the same fixed message; the Throwable is not
                // logged here.
                callback.onError("Ocorreu um problema na conex\u00e3o. Tente mais tarde.");
            }
        });
    }
}
