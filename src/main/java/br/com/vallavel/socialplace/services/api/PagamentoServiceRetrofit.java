package br.com.vallavel.socialplace.services.api;

import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;

import com.google.gson.JsonObject;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.Header;
import retrofit2.http.POST;

/**
 * Retrofit interface of PagamentoService, on Constants.Service.URL_BASE.
 */
public interface PagamentoServiceRetrofit {

    @POST("api/v2/orderdelivery")
    Call<JsonObject> orderDelivery(@Header("x-auth-token") String token, @Body OrderDeliveryModel order);

    /**
     * Prices the cart without creating the order: stock of each product, totals, coupon, fee.
     */
    @POST("api/v2/orderdeliverycupomsimulate")
    Call<JsonObject> orderCartProductValidate(@Header("x-auth-token") String token, @Body OrderDeliveryModel order);

    /**
     * Payment on delivery of an order already created: how it will be paid at the door.
     */
    @POST("api/v2/orderdeliverypayment")
    Call<JsonObject> orderDeliveryPayment(@Header("x-auth-token") String token, @Body OrderDeliveryPaymentModel payment);
}
