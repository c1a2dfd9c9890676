/*
 * Tests ActivityPagarContaDelivery2, the screen for paying on delivery, with a cart from
 * CarrinhoDePagamento. That cart builds the launch intent, exposes the stub server and lists the
 * orders the server has stored. One test pays in cash with change. The others expire the coupon on
 * the server after the screen opens, so the first confirmation is refused and leaves one stored
 * order; the tests then check that a second confirmation reuses that order, or that leaving
 * cancels it.
 */
package br.com.vallavel.socialplace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ActivityPagarContaDelivery2Test {

    @Test
    public void pagarNaEntregaEmDinheiroComTroco() {
        CarrinhoDePagamento carrinho = new CarrinhoDePagamento();
        ActivityPagarContaDelivery2 tela = Robolectric.buildActivity(ActivityPagarContaDelivery2.class,
                carrinho.para(ActivityPagarContaDelivery2.class, 2, null)).setup().get();
        assertEquals("R$35,00", ((TextView) tela.findViewById(R.id.tv_pagar_conta_delivery2_valor)).getText().toString());
        EditText troco = (EditText) tela.findViewById(R.id.et_pagar_conta_delivery2_troco);

        // Change for less than the total is refused before anything is sent.
        troco.setText("20");
        tela.findViewById(R.id.bt_pagar_conta_delivery2_confirmar).performClick();
        assertEquals(tela.getString(R.string.pay_troco_invalido),
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        // No order was stored, which shows the change check runs before any request is sent.
        assertTrue(carrinho.pedidos().isEmpty());

        // Change of 50 covers the 35 total, so confirmation goes ahead.
        troco.setText("50");
        tela.findViewById(R.id.bt_pagar_conta_delivery2_confirmar).performClick();
        TestServer.waitFor(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        JsonObject pedido = carrinho.pedidos().get(0);
        assertEquals(35.0, pedido.get("total").getAsDouble(), 0.001);
        // Paying on delivery stores the order unpaid, with the method "entrega", the cash type and
        // the change amount.
        assertFalse(pedido.get("paid").getAsBoolean());
        JsonObject pagamento = pedido.getAsJsonObject("payment");
        assertEquals("entrega", pagamento.get("method").getAsString());
        assertEquals(ActivityPagarContaDelivery2.PAGAMENTO_DINHEIRO, pagamento.get("payment_type").getAsInt());
        assertEquals(50.0, pagamento.get("change").getAsDouble(), 0.001);
        // The new order's id is kept on the app's delivery user; the cancel test later waits for
        // it to be cleared.
        assertEquals(pedido.get("_id").getAsString(), SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId());
    }

    /** The coupon expires on the server before the order is confirmed: the first tap is refused and its order kept. */
    private static ActivityPagarContaDelivery2 recusadaPeloCupom(CarrinhoDePagamento carrinho) {
        ActivityPagarContaDelivery2 tela = Robolectric.buildActivity(ActivityPagarContaDelivery2.class,
                carrinho.para(ActivityPagarContaDelivery2.class, 2, "DESCONTO5")).setup().get();
        synchronized (carrinho.server) {
            for (JsonElement c : carrinho.server.store().getAsJsonArray("coupons"))
                if ("DESCONTO5".equals(c.getAsJsonObject().get("code").getAsString())) c.getAsJsonObject().addProperty("end", "2020-01-01");
        }
        tela.findViewById(R.id.bt_pagar_conta_delivery2_confirmar).performClick();
        // esperarDialogo waits for a dialog and returns its text.
        assertEquals("Este cupom expirou.", TelasLogin.esperarDialogo());
        // The order was already stored before the coupon was refused.
        assertEquals(1, carrinho.pedidos().size());
        return tela;
    }

    @Test
    public void novaTentativaDepoisDoCupomRecusadoSegueComOMesmoPedido() {
        CarrinhoDePagamento carrinho = new CarrinhoDePagamento();
        ActivityPagarContaDelivery2 tela = recusadaPeloCupom(carrinho);

        // A second tap succeeds, and the order count stays at 1, so the stored order is reused.
        tela.findViewById(R.id.bt_pagar_conta_delivery2_confirmar).performClick();
        TestServer.waitFor(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals(1, carrinho.pedidos().size());
        assertEquals("entrega", carrinho.pedidos().get(0).getAsJsonObject("payment").get("method").getAsString());
    }

    @Test
    public void voltarDepoisDoCupomRecusadoCancelaOPedidoGuardado() {
        CarrinhoDePagamento carrinho = new CarrinhoDePagamento();
        ActivityPagarContaDelivery2 tela = recusadaPeloCupom(carrinho);

        tela.onBackPressed();
        assertTrue(tela.isFinishing());
        // Cancelling is asynchronous; the cleared order id on the delivery user is the sign that
        // it has finished.
        TestServer.waitFor(() -> SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() == null);
        // The status change lands on the same stored order, the only one.
        assertEquals(4, carrinho.pedidos().get(0).get("status").getAsInt());
    }
}
