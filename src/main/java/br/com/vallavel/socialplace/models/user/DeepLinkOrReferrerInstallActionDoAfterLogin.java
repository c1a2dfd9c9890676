/*
 * Turns a string into an action code plus the name it carries, or takes both ready-made through
 * the three-argument constructor; callers read the result through the getters.
 */
package br.com.vallavel.socialplace.models.user;

import android.text.TextUtils;

import com.crashlytics.android.Crashlytics;

public class DeepLinkOrReferrerInstallActionDoAfterLogin {
    public static final int ACTION_NO_ACTION            = 0;
    public static final int ACTION_OPEN_RESTAURANT      = 1;
    public static final int ACTION_OPEN_PROMOGUIDE      = 2;


    private static final String prefixRestaurant = "restaurant/";
    private static final String prefixPromoguide = "promoguide/";

    private String data;
    private String dataProcessada;
    private int action = ACTION_NO_ACTION;

    public DeepLinkOrReferrerInstallActionDoAfterLogin(int action, String data, String dataProcessada){
        this.action  = action;
        this.data               = data;
        this.dataProcessada     = dataProcessada;
    }

    /**
     * Input ending in restaurant/abc?x=1 gives dataProcessada abc and ACTION_OPEN_RESTAURANT, with
     * the query part after ? dropped. The promoguide check runs second, so when both prefixes
     * appear it overwrites the restaurant result.
     */
    public DeepLinkOrReferrerInstallActionDoAfterLogin(String dataUrl){
        String restaurantName;

        if(!TextUtils.isEmpty(dataUrl)) {
            try {
                if (dataUrl.contains(prefixRestaurant)) {
                    // With nothing after the prefix, split drops the trailing empty string, index
                    // 1 throws, and the catch resets action to ACTION_NO_ACTION.
                    restaurantName = dataUrl.split(prefixRestaurant)[1].split("\\?")[0];
                    this.dataProcessada     = restaurantName;

                    // An empty name, such as from restaurant/?x, still sets dataProcessada to ""
                    // but leaves action and data unchanged.
                    if (!TextUtils.isEmpty(restaurantName)) {
                        this.data               = dataUrl;
                        this.action             = ACTION_OPEN_RESTAURANT;
                    }
                }

                if (dataUrl.contains(prefixPromoguide)) {
                    restaurantName = dataUrl.split(prefixPromoguide)[1].split("\\?")[0];
                    this.dataProcessada     = restaurantName;

                    if (!TextUtils.isEmpty(restaurantName)) {
                        this.data               = dataUrl;
                        this.action             = ACTION_OPEN_PROMOGUIDE;
                    }
                }
            }catch(Exception  e){
                this.action = ACTION_NO_ACTION;
                e.printStackTrace();
                Crashlytics.logException(e);
            }
        }
    }

    public int getAction() {
        return action;
    }

    public String getData() {
        return data;
    }

    public String getDataProcessada() {
        return dataProcessada;
    }
}
