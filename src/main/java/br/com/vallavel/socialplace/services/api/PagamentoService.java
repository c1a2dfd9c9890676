/*
 * Sends the delivery order, the payment-on-delivery choice and the cart pricing request, each as
 * an asynchronous authenticated Retrofit call whose outcome goes to a listener supplied by the
 * caller. The two orderCartProductValidate overloads post the same request. They differ only in
 * what they read from "data" (the per-product stock list, or the totals and coupon) and in how
 * they route errors. A success reply that fails to parse is logged to Crashlytics together with an
 * exception naming the endpoint, and is reported as a connection problem.
 */
package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.app.Constants;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnErrorCallback;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;
import br.com.vallavel.socialplace.services.model.ProductValidate;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Order calls: create the delivery order, and price/validate the cart.
 */
public class PagamentoService {

    /**
     * Error "code" of the cart reply: 1000..1999 are coupon errors (shown with the code),
     * this one says a promotion item can no longer be sold.
     */
    public static final int CODIGO_PROMOCAO_INDISPONIVEL = 2001;

    /**
     * A new service proxy is created on every call, built from the client that SocialPlaceApp
     * returns for URL_BASE.
     */
    private static PagamentoServiceRetrofit getService() {
        return SocialPlaceApp.getRetrofitClient(Constants.Service.URL_BASE).create(PagamentoServiceRetrofit.class);
    }

    /**
     * Read at request time, so each request carries whatever session is active then. getUser_2()
     * is dereferenced directly, so a logged-in user is required.
     */
    private static String getToken() {
        return SocialPlaceApp.getGlobalContext().getUser_2().getToken();
    }

    public interface OnOrderDelivery extends OnErrorCallback {
        void onSucess(String order_id, int pedido_id);
    }

    /**
     * Creates the order; the reply's "data" holds "order_id" and "pedido_id".
     */
    public static void makerOrderDelivery(OrderDeliveryModel order, final OnOrderDelivery callback) {
        Call<JsonObject> call = getService().orderDelivery(getToken(), order);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                // The error check reports errors itself, so parsing runs only when it returns
                // false.
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // "data" must be an object. A missing "data", "order_id" or "pedido_id",
                        // or a pedido_id that is not an integer, throws and lands in the catch
                        // below.
                        JsonObject json = data.body().get("data").getAsJsonObject();
                        callback.onSucess(json.get("order_id").getAsString(), json.get("pedido_id").getAsInt());
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        // A second Crashlytics entry, a marker exception whose text is the
                        // endpoint path, follows the real exception.
                        Crashlytics.logException(new SocialPlaceException("api/v2/orderdelivery"));
                        // A success reply that cannot be parsed gets the same text as a transport
                        // failure.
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

    public interface OnOrderDeliveryPayment extends OnErrorCallback {
        void onSucess();
    }

    /**
     * Payment on delivery (ActivityPagarContaDelivery2): the order's payment type at the door and
     * the change asked for.
     */
    public static void orderDeliveryPayment(OrderDeliveryPaymentModel payment, final OnOrderDeliveryPayment callback) {
        Call<JsonObject> call = getService().orderDeliveryPayment(getToken(), payment);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                // The body is not read at all; only the absence of an error matters.
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    callback.onSucess();
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    public interface OnOrderCartProductValidateLIST extends OnErrorCallback {
        void onSucess(List<ProductValidate> productValidateList);
    }

    /**
     * The quantity of each cart product that can be sold ("data.product_validate_array").
     */
    public static void orderCartProductValidate(OrderDeliveryModel order, final OnOrderCartProductValidateLIST callback) {
        Call<JsonObject> call = getService().orderCartProductValidate(getToken(), order);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                if (!hasErrorAndCallOnErrorIfHas(data, callback)) {
                    try {
                        // product_validate_array is turned back into a string and parsed into
                        // ProductValidate objects. If the key is missing, get returns null,
                        // toString throws, and the catch handles it.
                        List<ProductValidate> list = SocialUtils.jsonToObject(
                                data.body().get("data").getAsJsonObject().get("product_validate_array").toString(),
                                new TypeToken<List<ProductValidate>>() {}.getType());
                        callback.onSucess(list);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        // Logs the same endpoint name as the totals overload, since both post to
                        // orderdeliverycupomsimulate.
                        Crashlytics.logException(new SocialPlaceException("api/v2/orderdeliverycupomsimulate"));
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

    public interface OnOrderCartProductValidate extends OnErrorCallback {
        /**
         * Receives the values as lerNumero and lerTexto read them, so missing numbers arrive as 0
         * and missing texts as null.
         */
        void onSucess(double subtotal, double totalAdjustNewSubtotalCupom, double valorCupom, double fee, String cupom_id, String urlCompartilhamento, String dataFim);

        void onErrorCupom(int codErro, String msgErro);

        void onPromocaoIndisponivel(String msgErro);
    }

    /**
     * The cart totals with the order's coupon. "data" holds subtotal, totalAdjustNewSubtotalCupom,
     * valorCupom, fee, cupom_id, urlCompartilhamento and dataFim. An error reply with "code"
     * 1000..1999 is a coupon error, CODIGO_PROMOCAO_INDISPONIVEL an unavailable promotion; any other
     * error goes to onError with its message (e.g. "address_id_vazio").
     */
    public static void orderCartProductValidate(OrderDeliveryModel order, final OnOrderCartProductValidate callback) {
        Call<JsonObject> call = getService().orderCartProductValidate(getToken(), order);
        call.enqueue(new SocialPlaceCallback() {
            @Override
            public void onResponse(Call<JsonObject> call, Response<JsonObject> data) {
                // This overload routes errors itself instead of using hasErrorAndCallOnErrorIfHas,
                // so it can look at the reply's "code".
                if (hasError(data)) {
                    JsonObject json = getJsonResposta(data);
                    String mensagem = getMensagem(json);
                    // When there is no readable JSON error body, no "code", or a "code" that is
                    // not a primitive, codigo stays 0 and the error goes to onError.
                    int codigo = json != null && json.has("code") && json.get("code").isJsonPrimitive() ? json.get("code").getAsInt() : 0;
                    // Half-open range: 1000 through 1999 are coupon errors and 2000 is not. E.g.
                    // code 1003 calls onErrorCupom(1003, mensagem).
                    if (codigo >= 1000 && codigo < 2000) {
                        callback.onErrorCupom(codigo, mensagem);
                    } else if (codigo == CODIGO_PROMOCAO_INDISPONIVEL) {
                        callback.onPromocaoIndisponivel(mensagem);
                    } else {
                        callback.onError(mensagem);
                    }
                    // Returning here keeps the success parsing below from running for an error
                    // reply.
                    return;
                }
                try {
                    JsonObject json = data.body().get("data").getAsJsonObject();
                    // Argument order must match the listener: subtotal, adjusted total with
                    // coupon, coupon value, fee, then cupom_id, share URL and end date. E.g. data
                    // {"subtotal": 50, "fee": 5} gives (50.0, 0.0, 0.0, 5.0, null, null, null).
                    callback.onSucess(lerNumero(json, "subtotal"), lerNumero(json, "totalAdjustNewSubtotalCupom"),
                            lerNumero(json, "valorCupom"), lerNumero(json, "fee"), lerTexto(json, "cupom_id"),
                            lerTexto(json, "urlCompartilhamento"), lerTexto(json, "dataFim"));
                } catch (Exception e) {
                    Crashlytics.logException(e);
                    Crashlytics.logException(new SocialPlaceException("api/v2/orderdeliverycupomsimulate"));
                    callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
                }
            }

            @Override
            public void onFailure(Call<JsonObject> call, Throwable e) {
                callback.onError("Ocorreu um problema na conexão. Tente mais tarde.");
            }
        });
    }

    private static double lerNumero(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // An absent key and a JSON null both give 0. A non-numeric text such as "abc" throws
        // NumberFormatException, which the try in onResponse catches.
        return value == null || value.isJsonNull() ? 0 : value.getAsDouble();
    }

    private static String lerTexto(JsonObject json, String key) {
        JsonElement value = json.get(key);
        // An absent key and a JSON null give null rather than "". A number comes back as its text,
        // e.g. 5 becomes "5".
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }
}
