package br.com.vallavel.socialplace.activity;

import android.text.TextUtils;

import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.CouponModel;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * Base of the payment screens: the pay button's lock and the coupon step that applies the cart's
 * coupon to the order just created, before it is paid.
 */
public class ActivityPagarContaBase extends ActivityBase {

    /** True while a payment is in progress: further taps on the pay button are ignored. */
    protected boolean semaforoIgnorarBotaoPagamento = false;

    public interface OnCuponFinishCallback {
        void onCouponProccessFinish(String order_id, int pedido_id, boolean cupomAplicado, String coupon, Double desconto, String urlCompartilhamento, String dataFim);
    }

    interface CupomServiceRetrofit {
        @POST
        Call<JsonObject> cupom(@Url String url, @Header(Constants.Service.Header.TOKEN) String token, @Body JsonObject data);
    }

    private interface OnCupomResposta extends OnErrorCallback {
        void onSucess(JsonObject data);
    }

    /**
     * Without a coupon in the cart the callback runs at once (cupomAplicado false). With one, the
     * server calculates its discount on the order (CALCULAR_CUPOM) and then applies it (USAR_CUPOM);
     * the callback gets the code, the discount, the share url and the end date. On an error the
     * progress closes, the message is shown and the pay button is released.
     */
    protected void startCouponProccess(final String order_id, final int pedido_id, final OnCuponFinishCallback callback) {
        DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        CouponModel couponModel = delivery != null ? delivery.getCouponModel() : null;
        if (couponModel == null || TextUtils.isEmpty(couponModel.getCode())) {
            callback.onCouponProccessFinish(order_id, pedido_id, false, null, null, null, null);
            return;
        }
        final String codigo = couponModel.getCode();

        final JsonObject data = new JsonObject();
        data.addProperty("order_id", order_id);
        data.addProperty("pedido_id", pedido_id);
        data.addProperty("cupom", codigo);

        chamarCupom(Constants.Service.CALCULAR_CUPOM, data, new OnCupomResposta() {
            @Override
            public void onSucess(JsonObject calculo) {
                // The same names as the cart's simulation (PagamentoService.orderCartProductValidate).
                final Double desconto = calculo.has("valorCupom") && !calculo.get("valorCupom").isJsonNull() ? calculo.get("valorCupom").getAsDouble() : null;
                final String urlCompartilhamento = texto(calculo, "urlCompartilhamento");
                final String dataFim = texto(calculo, "dataFim");
                chamarCupom(Constants.Service.USAR_CUPOM, data, new OnCupomResposta() {
                    @Override
                    public void onSucess(JsonObject uso) {
                        callback.onCouponProccessFinish(order_id, pedido_id, true, codigo, desconto, urlCompartilhamento, dataFim);
                    }

                    @Override
                    public void onError(String message) {
                        falhaCupom(message);
                    }
                });
            }

            @Override
            public void onError(String message) {
                falhaCupom(message);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

        sendCancelar();

        finish();
    }

    /** Leaving without paying cancels the order kept for a retry, on the server and in the app. */
    protected void sendCancelar(){

        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() != null){
            UserService.cancelarDelivery(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId(), new UserService.OnCancelarDelivery() {
                @Override
                public void onSucess() {
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setRequested(false);
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setOrderId(null);
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().clear();
                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setCurrentChoose(FragmentPlaceCardapioBase.CASE_CHOOSE_YOUR_CASE);
                    SocialPlaceApp.getGlobalContext().saveDelivery(FragmentPlaceCardapioBase.CASE_CHOOSE_YOUR_CASE);
                }

                @Override
                public void onError(String message) {

                }
            });
                }
    }

    private void falhaCupom(String message) {
        showProgressDialog(false, null);
        showDialogErro(message);
        semaforoIgnorarBotaoPagamento = false;
    }

    /**
     * POSTs to the path of the Constants.Service url; the reply's "data" object reaches onSucess.
     */
    private void chamarCupom(String urlConstante, JsonObject data, final OnCupomResposta callback) {
        // The constants hold URL_BASE + "/api/...": the path is resolved against the host.
        String path = urlConstante.substring(Constants.Service.URL_BASE.length());
        CupomServiceRetrofit service = SocialPlaceApp.getRetrofitClient(Constants.Service.URL_BASE).create(CupomServiceRetrofit.class);
        Call<JsonObject> call = service.cupom(path, SocialPlaceApp.getGlobalContext().getUser_2().getToken(), data);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                if (!hasErrorAndCallOnErrorIfHas(response, callback)) {
                    JsonObject resultado;
                    try {
                        JsonElement resposta = response.body().get("data");
                        resultado = resposta != null && resposta.isJsonObject() ? resposta.getAsJsonObject() : new JsonObject();
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                        return;
                    }
                    callback.onSucess(resultado);
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable t) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    private static String texto(JsonObject json, String campo) {
        return json.has(campo) && !json.get(campo).isJsonNull() ? json.get(campo).getAsString() : null;
    }
}
