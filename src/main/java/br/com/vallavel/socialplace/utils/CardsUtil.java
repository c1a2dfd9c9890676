/*
 * Gets payment card tokens and token credentials over Retrofit and reports each outcome through
 * callbacks. getMarketplaceZoop reads the card fields and credentials from a JSON object, asks the
 * payment provider's marketplaces API for a card token and passes the token id on.
 * getTokenCredentials uses the current user's token to fetch the marketplace id and the zpk key
 * from the app's payment server.
 */
package br.com.vallavel.socialplace.utils;

import android.util.Log;

import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.cards.CallbackVerifySuccess;
import br.com.vallavel.socialplace.interfaces.cards.CallbackVerifySuccessToken;
import br.com.vallavel.socialplace.models.user.CardToken;
import br.com.vallavel.socialplace.services.api.CardServiceRetrofit;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;

public class CardsUtil {

    public static void getMarketplaceZoop(JsonObject cardBody, final CallbackVerifySuccessToken callbackVerifySuccessToken)
    {
        // Relative path under the base URL below: marketplace id "m1" gives "m1/cards/tokens". A
        // missing key makes get return null and getAsString throw, synchronously, to the caller,
        // before any request is sent.
        String marketplaceId = cardBody.get("marketplace_id").getAsString() + "/cards/tokens";

        // The authentication field is used as the HTTP Basic credential as it stands; nothing is
        // encoded here.
        String authentication = "Basic " + cardBody.get("authentication").getAsString();

        final String holderName = cardBody.get("holderName").getAsString();

        String description = cardBody.get("description").getAsString();
        String month = cardBody.get("month").getAsString();
        String year = cardBody.get("year").getAsString();
        String cardNumber = cardBody.get("cardNumber").getAsString();
        String securityCode = cardBody.get("securityCode").getAsString();

        Retrofit client = SocialPlaceApp.getRetrofitClient("https://api.zoop.ws/v1/marketplaces/");

        CardServiceRetrofit services = client.create(CardServiceRetrofit.class);

        Call<JsonObject> call = services.getZoopCardToken(marketplaceId, authentication, holderName, description, month, year, cardNumber, securityCode);

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    // A null body, as on an error status, throws here and is reported as an
                    // invalid card in the catch.
                    String JSON = response.body().toString();

                    CardToken cardToken = JsonUtils.fromJson(JSON, CardToken.class);


                    if (cardToken != null ) {
                        callbackVerifySuccessToken.onSucess(cardToken.getId());
                    }

                }catch (Exception ex){
                    callbackVerifySuccessToken.onError("CARTÃO INVÁLIDO");
                    Log.e("FAIL_SOCIAL",ex.getMessage());
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                Log.e("FAIL_SOCIAL","THRO: " + t.getMessage());
                callbackVerifySuccessToken.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    /**
     * Both values go to onSucess together; every other outcome, including a missing field, ends in
     * onError.
     */
    public static void getTokenCredentials(final CallbackVerifySuccess callbackVerifySuccess)
    {
        Retrofit client = SocialPlaceApp.getRetrofitClient("https://payments.shopfront.example/");

        CardServiceRetrofit services = client.create(CardServiceRetrofit.class);

        // Needs a logged-in user, since the request carries the current user's token.
        Call<JsonObject> call = services.getCardsTokenCredentials(SocialPlaceApp.getGlobalContext().getUser_2().getToken());

        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                try {
                    if (response.body() != null ) {
                        // A missing or null key throws here and is reported below.
                        String marketplaceId = response.body().get("marketplace_id").getAsString();

                        String zpk = response.body().get("zpk").getAsString();

                        // The callback fires only when both values are non-empty; otherwise the
                        // failure goes to onError with the server's message.
                        if(marketplaceId != null && marketplaceId.length() > 0 && zpk != null && zpk.length() > 0) {
                            callbackVerifySuccess.onSucess(marketplaceId, zpk);
                            return;
                        }
                    }
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
                // Reached by every response that did not return after onSucess: a null body, an
                // empty value, or an exception caught above.
                callbackVerifySuccess.onError(getMensagem(getJsonResposta(response)));
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                // Transport failures get a generic connection message, not the server's.
                Log.e("FAIL_SOCIAL","THRO: " + t.getMessage());
                callbackVerifySuccess.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }
}
