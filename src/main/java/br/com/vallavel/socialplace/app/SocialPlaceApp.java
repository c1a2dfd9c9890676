package br.com.vallavel.socialplace.app;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.os.Build;
import android.provider.Telephony;
import android.telephony.SmsMessage;
import android.text.TextUtils;
import android.util.Log;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityEsqueciSenhaConfirmarPin;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.user.CreditCardModel;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The Application. Keeps the app state (user, cart, pre-login data, flags) in SharedPreferences
 * under the keys of Constants.SharedPreferences, objects as Gson JSON, and builds the Retrofit
 * clients of the services.
 */
public class SocialPlaceApp extends Application {

    /**
     * System property naming the server every call goes to instead of the hosts in the code, e.g.
     * "http://127.0.0.1:8089". Unset, the code's hosts stand.
     */
    public static final String PROPERTY_SERVER = "socialplace.server";

    private static SocialPlaceApp instance;
    private static OkHttpClient httpClient;

    private User user;
    private DeliveryModel deliveryUser;
    private BroadcastReceiver smsReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // A new instance (e.g. after a restart) reads everything again from the preferences.
        user = null;
        deliveryUser = null;
    }

    public static SocialPlaceApp getGlobalContext() {
        return instance;
    }

    // ---------------------------------------------------------------- network

    public static Retrofit getRetrofitClient(String url) {
        return new Retrofit.Builder()
                .baseUrl(url)
                .client(getHttpClient())
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    private static synchronized OkHttpClient getHttpClient() {
        if (httpClient == null) {
            httpClient = new OkHttpClient.Builder()
                    .connectTimeout(20, TimeUnit.SECONDS)
                    .readTimeout(30, TimeUnit.SECONDS)
                    .addInterceptor(new Interceptor() {
                        @Override
                        public okhttp3.Response intercept(Chain chain) throws IOException {
                            return chain.proceed(redirectToServer(chain.request()));
                        }
                    })
                    .build();
        }
        return httpClient;
    }

    /**
     * When the server setting is present, keeps the path and query of the request but takes
     * scheme, host and port from the setting, and tells the original host in X-Original-Host.
     * The setting is read on every request, so it can change while the app runs.
     */
    private static Request redirectToServer(Request request) {
        String setting = System.getProperty(PROPERTY_SERVER);
        if (TextUtils.isEmpty(setting)) {
            return request;
        }
        HttpUrl server = HttpUrl.parse(setting);
        if (server == null) {
            Log.e(Constants.TAG_SP, "Valor inválido em " + PROPERTY_SERVER + ": " + setting);
            return request;
        }
        HttpUrl original = request.url();
        HttpUrl url = original.newBuilder()
                .scheme(server.scheme())
                .host(server.host())
                .port(server.port())
                .build();
        return request.newBuilder()
                .url(url)
                .header("X-Original-Host", original.host())
                .build();
    }

    /**
     * Logcat cuts a line at about 4000 characters, so a long text goes out in pieces.
     */
    public static void logLargeString(String tag, String text) {
        if (text == null) {
            Log.i(tag, "null");
            return;
        }
        for (int i = 0; i < text.length(); i += 4000) {
            Log.i(tag, text.substring(i, Math.min(text.length(), i + 4000)));
        }
    }

    // ---------------------------------------------------------------- preferences

    private SharedPreferences getPrefs() {
        return getSharedPreferences(Constants.SharedPreferences.PATH_APP, Context.MODE_PRIVATE);
    }

    private void saveObject(String key, Object object) {
        if (object == null) {
            getPrefs().edit().remove(key).apply();
        } else {
            getPrefs().edit().putString(key, SocialUtils.objectToString(object)).apply();
        }
    }

    private <T> T readObject(String key, Class<T> cls) {
        String json = getPrefs().getString(key, null);
        if (json == null) {
            return null;
        }
        try {
            return SocialUtils.jsonToObject(json, cls);
        } catch (Exception e) {
            Crashlytics.logException(e);
            return null;
        }
    }

    // ---------------------------------------------------------------- user

    /**
     * The stored user, or null when nobody has logged in. (Not named getUser: Context has a
     * getUser() of its own.)
     */
    private User lerUser() {
        if (user == null) {
            user = readObject(Constants.SharedPreferences.DATA_USER, User.class);
        }
        return user;
    }

    /**
     * The stored user; never null: while nobody is logged in it is an empty user without token.
     */
    public User getUser_2() {
        User u = lerUser();
        return u != null ? u : new User();
    }

    public void updateUser(User user) {
        this.user = user;
        saveObject(Constants.SharedPreferences.DATA_USER, user);
    }

    public boolean isUserLoggedIn() {
        User u = lerUser();
        return u != null && !TextUtils.isEmpty(u.getToken());
    }

    /**
     * The phone of the logged-in user has been confirmed by the SMS PIN.
     */
    public boolean smsValidado() {
        User u = lerUser();
        return u != null && u.getPhone_validation() != null && u.getPhone_validation().isValidated();
    }

    /**
     * Forgets the user and everything tied to the session (cart, comanda, card, address search).
     * Pre-login data, first-time flags and the push device id stay.
     */
    public void doLogout() {
        user = null;
        deliveryUser = null;
        getPrefs().edit()
                .remove(Constants.SharedPreferences.DATA_USER)
                .remove(Constants.SharedPreferences.DATA_DELIVERY)
                .remove(Constants.SharedPreferences.DATA_COMANDA)
                .remove(Constants.SharedPreferences.DATA_CARD_CREDIT)
                .remove(Constants.SharedPreferences.USER_ADDRESS_SEARCH)
                .remove(Constants.SharedPreferences.NOVO_CADASTRO)
                .apply();
    }

    public void saveNovoCadastro(boolean novoCadastro) {
        getPrefs().edit().putBoolean(Constants.SharedPreferences.NOVO_CADASTRO, novoCadastro).apply();
    }

    public void saveLastPhoneEsqueciSenha(String phone) {
        getPrefs().edit().putString(Constants.SharedPreferences.DATA_LAST_PHONE_ESQUECI_SENHA, phone).apply();
    }

    public String getLastPhoneEsqueciSenha() {
        return getPrefs().getString(Constants.SharedPreferences.DATA_LAST_PHONE_ESQUECI_SENHA, null);
    }

    public String getFirebaseDeviceIdForPushNotifications() {
        return getPrefs().getString(Constants.SharedPreferences.DEVICE_ID_FIREBASE_PUSH, null);
    }

    // ---------------------------------------------------------------- pre-login and app

    public PreLogin getPreLogin() {
        return readObject(Constants.SharedPreferences.PRE_LOGIN, PreLogin.class);
    }

    public void savePreLogin(PreLogin preLogin) {
        saveObject(Constants.SharedPreferences.PRE_LOGIN, preLogin);
    }

    /**
     * The default app serves every place; a white-label ("prime") build has its restaurant id in
     * R.string.app_restaurant_id.
     */
    public boolean isDefaultApp() {
        return TextUtils.isEmpty(getString(R.string.app_restaurant_id));
    }

    /**
     * Version and device data sent with the profile ("app_info").
     */
    public JsonObject getAppInfoJson() {
        JsonObject info = new JsonObject();
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            info.addProperty("app_version", packageInfo.versionName);
            info.addProperty("app_version_code", packageInfo.versionCode);
        } catch (Exception e) {
            Crashlytics.logException(e);
        }
        info.addProperty("package", getPackageName());
        info.addProperty("os", "android");
        info.addProperty("os_version", Build.VERSION.RELEASE);
        info.addProperty("sdk", Build.VERSION.SDK_INT);
        info.addProperty("device", Build.MANUFACTURER + " " + Build.MODEL);
        return info;
    }

    /**
     * Listens for incoming SMS (when the app holds RECEIVE_SMS) and hands a 4-digit code of the
     * forgot-password PIN to its screen.
     */
    public void initSmsReceiver() {
        if (smsReceiver != null) {
            return;
        }
        smsReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String phone = getLastPhoneEsqueciSenha();
                if (TextUtils.isEmpty(phone)) {
                    return;
                }
                try {
                    for (SmsMessage sms : Telephony.Sms.Intents.getMessagesFromIntent(intent)) {
                        Matcher matcher = Pattern.compile("\\b(\\d{4})\\b").matcher(sms.getMessageBody());
                        if (matcher.find()) {
                            Intent pin = new Intent(context, ActivityEsqueciSenhaConfirmarPin.class);
                            pin.putExtra("bundle_phone", phone);
                            pin.putExtra("bundle_auto_verify_sms_code", matcher.group(1));
                            pin.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            context.startActivity(pin);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }
        };
        registerReceiver(smsReceiver, new IntentFilter("android.provider.Telephony.SMS_RECEIVED"));
    }

    // ---------------------------------------------------------------- delivery (cart)

    /**
     * The current delivery (cart); never null.
     */
    public DeliveryModel getDeliveryUser() {
        if (deliveryUser == null) {
            deliveryUser = readObject(Constants.SharedPreferences.DATA_DELIVERY, DeliveryModel.class);
            if (deliveryUser == null) {
                deliveryUser = new DeliveryModel();
            }
        }
        return deliveryUser;
    }

    public void saveDelivery() {
        saveObject(Constants.SharedPreferences.DATA_DELIVERY, getDeliveryUser());
    }

    public void saveDelivery(int currentCase) {
        getDeliveryUser().setCurrentChoose(currentCase);
        saveDelivery();
    }

    public void cleanDelivery() {
        deliveryUser = new DeliveryModel();
        saveDelivery();
    }

    public String getComanda() {
        return getPrefs().getString(Constants.SharedPreferences.DATA_COMANDA, null);
    }

    public void setComanda(String comanda) {
        getPrefs().edit().putString(Constants.SharedPreferences.DATA_COMANDA, comanda).apply();
    }

    public CreditCardModel getCartao() {
        return readObject(Constants.SharedPreferences.DATA_CARD_CREDIT, CreditCardModel.class);
    }

    public void saveCartao(CreditCardModel cartao) {
        saveObject(Constants.SharedPreferences.DATA_CARD_CREDIT, cartao);
    }

    // ---------------------------------------------------------------- address and location

    public UserAddress getUserAddressSearch() {
        return readObject(Constants.SharedPreferences.USER_ADDRESS_SEARCH, UserAddress.class);
    }

    public void saveUserAddressSearch(UserAddress userAddress) {
        saveObject(Constants.SharedPreferences.USER_ADDRESS_SEARCH, userAddress);
    }

    /**
     * Stored as {"lat":..,"lng":..}, the shape of LocationModel.
     */
    public void setLocationTrackerLastLocation(Location location) {
        if (location == null) {
            saveObject(Constants.SharedPreferences.DATA_LOCATION_TRACKER_LAST_LOCATION, null);
            return;
        }
        JsonObject json = new JsonObject();
        json.addProperty("lat", location.getLatitude());
        json.addProperty("lng", location.getLongitude());
        getPrefs().edit().putString(Constants.SharedPreferences.DATA_LOCATION_TRACKER_LAST_LOCATION, json.toString()).apply();
    }

    public LocationModel getLocationTrackerLastLocation() {
        return readObject(Constants.SharedPreferences.DATA_LOCATION_TRACKER_LAST_LOCATION, LocationModel.class);
    }

    // ---------------------------------------------------------------- first-time flags

    public boolean isFirstTimeCategoriaOpened() {
        return getPrefs().getBoolean(Constants.SharedPreferences.CATEGORY_OPENED_FIRST_TIME, true);
    }

    public void saveFirstTimeCategoriaOpened(boolean value) {
        getPrefs().edit().putBoolean(Constants.SharedPreferences.CATEGORY_OPENED_FIRST_TIME, value).apply();
    }

    public boolean isFirstTimeCategoriaFilterOpened() {
        return getPrefs().getBoolean(Constants.SharedPreferences.CATEGORY_OPENED_FIRST_TIME_FILTER, true);
    }

    public void saveFirstTimeCategoriaFilterOpened(boolean value) {
        getPrefs().edit().putBoolean(Constants.SharedPreferences.CATEGORY_OPENED_FIRST_TIME_FILTER, value).apply();
    }

    public void saveFirstFilterOpened(boolean value) {
        getPrefs().edit().putBoolean(Constants.SharedPreferences.FILTER_FIRST_TIME, value).apply();
    }

    /**
     * One key per order case and promo flag, e.g. "choose_case_asdsap_2_promo".
     */
    private static String keyChooseCase(int currentCase, boolean isPromo) {
        return Constants.SharedPreferences.USER_CHOOSE_CASE_AUTO_SELECTION_DONT_SHOW_AGAIN_POPUP + currentCase + (isPromo ? "_promo" : "");
    }

    public boolean isChooseCaseAutoSelectionDontShowAgain(int currentCase, boolean isPromo) {
        return getPrefs().getBoolean(keyChooseCase(currentCase, isPromo), false);
    }

    public void saveChooseCaseAutoSelectionDontShowAgain(boolean value, int currentCase, boolean isPromo) {
        getPrefs().edit().putBoolean(keyChooseCase(currentCase, isPromo), value).apply();
    }
}
