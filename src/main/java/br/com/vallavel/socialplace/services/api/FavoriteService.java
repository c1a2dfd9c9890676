/*
 * Adds and removes favourite places and products through two authenticated POST calls. Each public
 * method builds a JSON body with "item" and "id" and hands it to enviar. enviar picks the add or
 * remove endpoint, attaches the current user's token and enqueues the call asynchronously. The
 * listener gets onSucess only when the shared error check finds nothing; otherwise it gets
 * onError, for a server error or a connection failure.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.FavoriteModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Favourite places and products. Each body names the kind ("item": "restaurant" or "product") and
 * the "id", as the favourite list call (api/getfavorite) does.
 */
public class FavoriteService {

    public interface OnFavoritar extends OnErrorCallback {
        void onSucess();
    }

    public static void addPlaceFavorite(FavoriteModel model, OnFavoritar callback) {
        // The whole FavoriteModel is serialised and parsed back as a JSON object, so all its
        // fields travel in the body next to the added "item".
        JsonObject obj = new Gson().fromJson(SocialUtils.objectToString(model), JsonObject.class);
        obj.addProperty("item", "restaurant");
        // Copies restaurant_id into "id" to match the body shape of the other three calls. Without
        // restaurant_id the body has no "id".
        if (obj.has("restaurant_id")) {
            obj.add("id", obj.get("restaurant_id"));
        }
        enviar(true, obj, callback);
    }

    public static void removePlaceFavorite(String restaurantId, OnFavoritar callback) {
        enviar(false, criarCorpo("restaurant", restaurantId), callback);
    }

    public static void addProductFavorite(String productId, OnFavoritar callback) {
        enviar(true, criarCorpo("product", productId), callback);
    }

    public static void removeProductFavorite(String productId, OnFavoritar callback) {
        enviar(false, criarCorpo("product", productId), callback);
    }

    private static JsonObject criarCorpo(String item, String id) {
        JsonObject obj = new JsonObject();
        obj.addProperty("item", item);
        obj.addProperty("id", id);
        return obj;
    }

    private static void enviar(boolean adicionar, JsonObject obj, final OnFavoritar callback) {
        FavoriteServiceRetrofit service = SocialPlaceApp.getRetrofitClient(Constants.Service.URL_BASE).create(FavoriteServiceRetrofit.class);
        // The token is read when the request is built, and getUser_2() is dereferenced directly,
        // so a logged-in user is required.
        String token = SocialPlaceApp.getGlobalContext().getUser_2().getToken();
        Call<JsonObject> call = adicionar ? service.addFavorite(token, obj) : service.removeFavorite(token, obj);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                // hasErrorAndCallOnErrorIfHas reports the error to the listener itself, so
                // onSucess is called only when it returns false.
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    callback.onSucess();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                // Every transport failure is reduced to one fixed message for the user, and the
                // Throwable is not passed on.
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }
}
