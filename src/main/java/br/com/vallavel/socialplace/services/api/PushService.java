package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;

import com.google.gson.JsonObject;

import retrofit2.Call;

public class PushService {

    /**
     * Registers this device's push id (or "" when it has none) for the logged-in user; the reply
     * goes to the caller's callback as is.
     */
    public static void registerDevice(SocialPlaceCallback callback) {
        SocialPlaceApp app = SocialPlaceApp.getGlobalContext();
        String deviceId = app.getFirebaseDeviceIdForPushNotifications();
        JsonObject obj = new JsonObject();
        obj.addProperty("device_id", deviceId == null ? "" : deviceId);
        obj.addProperty("platform", "android");
        obj.add("app_info", app.getAppInfoJson());
        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient(Constants.Service.URL_BASE).create(PushServiceRetrofit.class)
                .registerDevice(app.getUser_2().getToken(), obj);
        call.enqueue(callback);
    }
}
