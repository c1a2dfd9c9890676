/*
 * Prepares on the test server the logged-in user and the priced delivery cart that the payment
 * screens need, and builds the intent that opens them. The constructor starts the server, logs the
 * user in by e-mail and loads the pre-login data. para then loads the place and its products, adds
 * items to the app's delivery data, has the server price the cart, and returns an intent with the
 * bill, fee and place. Every request reports through the shared resposta slot and esperar waits on
 * it, so requests run one at a time. pedidos reads back the user's orders for the checks.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Context;
import android.content.Intent;

import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * Ana's cart at Cantina Savassi (2 Misto Quente + 1 Coca-Cola = R$30,00, fee R$5,00 to Savassi),
 * filled and priced as the menu and FragmentMeuPedidoCarrinho do it, and the intent the cart gives
 * the payment screens (bill, fee, bundle_mesa).
 */
final class CarrinhoDePagamento {
    final StubServer server;
    /**
     * One slot shared by every callback: a success stores its value and an error stores its
     * message string, which esperar turns into an assertion failure.
     */
    final Object[] resposta = new Object[1];
    PlaceModel place;
    /**
     * Set by para from the totals the server priced.
     */
    double bill, fee;

    CarrinhoDePagamento() {
        server = TestServer.start();
        Context ctx = SocialPlaceApp.getGlobalContext();
        // Login by e-mail (ActivityLogin), then the pre-login data the app keeps.
        WebServiceInterface.postLogin(ctx, null, "ana@example.com", "senha123", 2, null, null, new WebServiceInterface.OnPostLogin() {
            public void onSucess(JsonObject body) { resposta[0] = body.get("data"); }
            public void onError(String m) { resposta[0] = m; }
        });
        // The data object of the login reply is parsed into a User and stored as the app's user,
        // which the later requests in this class run as.
        SocialPlaceApp.getGlobalContext().updateUser(SocialUtils.jsonToObject(esperar().toString(), User.class));
        UserService.prelogin(new UserService.OnPreLogin() {
            public void onSucess(PreLogin p) { resposta[0] = p; }
            public void onError(String m) { resposta[0] = m; }
        });
        // Waits for pre-login so that no reply is still pending when the constructor returns.
        esperar();
    }

    private Object esperar() {
        // Cleared before polling so an earlier reply can't satisfy this wait; a String result
        // means an error callback ran.
        resposta[0] = null;
        TestServer.waitFor(() -> resposta[0] != null);
        Object r = resposta[0];
        if (r instanceof String) throw new AssertionError(r);
        return r;
    }

    /** Fills the cart for the order type (2 home delivery, 3 scheduled) and prices it with the coupon. */
    Intent para(Class<?> tela, int tipo, String cupom) {
        Context ctx = SocialPlaceApp.getGlobalContext();
        WebServiceInterface.getReadRestaurant(ctx, "rest_savassi", new WebServiceInterface.OnGetReadRestaurant() {
            public void onSuccess(PlaceModel p) { resposta[0] = p; }
            public void onError(String m) { resposta[0] = m; }
        });
        // Each fetch waits for its reply before the next one starts, since they share resposta.
        place = (PlaceModel) esperar();
        WebServiceInterface.getListOfProducts(ctx, "rest_savassi", null, 1, 50, null, null, new WebServiceInterface.OnGetListOfProducts() {
            public void onSuccess(List<SpecificProduct> l) { resposta[0] = l; }
            public void onError(String m) { resposta[0] = m; }
        });
        // The unchecked cast holds because only the success callback stores a List here.
        @SuppressWarnings("unchecked") List<SpecificProduct> produtos = (List<SpecificProduct>) esperar();

        // The delivery address chosen in the address screen.
        UserAddress casa = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list().get(0);
        SocialPlaceApp.getGlobalContext().saveUserAddressSearch(casa);
        DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        delivery.setUserAddress(casa);
        for (int i = 0; i < produtos.size(); i++) {
            String id = produtos.get(i).get_id();
            // Adds two of the first item through the quantity call and one of the drink through
            // the single add; all other products are skipped.
            if (id.equals("p_misto")) SearchLocalUtils.addOrIncreaseItemTableQuant(ctx, place, produtos.get(i), 2, produtos, i, tipo, null, () -> { });
            if (id.equals("p_coca")) SearchLocalUtils.addOrIncreaseItemTable(ctx, place, produtos.get(i), produtos, i, tipo, null, () -> { });
            // The stock check of the item ends before the next one is added, as a user's taps would.
            TestServer.waitFor(() -> {
                for (TableOrderedModel t : delivery.getListOrder()) if (t.isStatusLoader()) return false;
                return true;
            });
        }

        // FragmentMeuPedidoCarrinho: the server's totals become bill and fee, the coupon is kept.
        PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(place, cupom), new PagamentoService.OnOrderCartProductValidate() {
            public void onSucess(double subtotal, double total, double valorCupom, double taxa, String cupomId, String url, String dataFim) {
                // total already has the coupon taken off and the fee included: 30 − 3 + 5 = 32
                // with BEMVINDO10, and 30 + 5 = 35 without a coupon.
                bill = total;
                fee = taxa;
                // A coupon is kept only when the server returned its id, so a null code leaves the
                // delivery data without one.
                if (cupomId != null && !cupomId.isEmpty()) {
                    CouponModel coupon = new CouponModel();
                    coupon.setValor(valorCupom);
                    coupon.setCupom_id(cupomId);
                    coupon.setCode(cupom);
                    coupon.setTotalComDesconto(total);
                    coupon.setUrlCompartilhamento(url);
                    coupon.setDataFim(dataFim);
                    delivery.setCouponModel(coupon);
                }
                // Saved so the payment screen reads the same delivery data, coupon included.
                SocialPlaceApp.getGlobalContext().saveDelivery();
                resposta[0] = "ok!";
            }
            public void onErrorCupom(int cod, String m) { resposta[0] = m; }
            public void onPromocaoIndisponivel(String m) { resposta[0] = m; }
            public void onError(String m) { resposta[0] = m; }
        });
        // The test does not use esperar here, because success stores the marker string "ok!",
        // which esperar would treat as an error.
        resposta[0] = null;
        TestServer.waitFor(() -> resposta[0] != null);
        if (!"ok!".equals(resposta[0])) throw new AssertionError(resposta[0]);

        // bundle_mesa carries the place object itself, alongside the two amounts.
        return new Intent(ctx, tela).putExtra("bill", bill).putExtra("fee", fee).putExtra("bundle_mesa", place);
    }

    /** Ana's orders on the server, oldest first. */
    List<JsonObject> pedidos() {
        List<JsonObject> out = new ArrayList<>();
        // Locks on the server while reading its store, and deepCopy keeps later server changes out
        // of the returned list.
        synchronized (server) {
            JsonArray orders = server.store().getAsJsonArray("orders");
            // When there is no orders array yet, the result is an empty list.
            if (orders != null)
                for (JsonElement e : orders)
                    if ("u_ana".equals(e.getAsJsonObject().get("user_id").getAsString())) out.add(e.getAsJsonObject().deepCopy());
        }
        return out;
    }
}
