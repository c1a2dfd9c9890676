/*
 * Tests ActivityPagarContaDelivery, the screen for paying online by card, with a fresh
 * CarrinhoDePagamento for each test. The cart supplies the launch intent, lists the stored orders,
 * and lets a test switch card-charge approval on the stub server. The helpers open the screen,
 * type into fields and tap pay. The tests cover an approved charge, the same charge at an older
 * SDK level, refusals by the gateway and by the server followed by a retry or leaving, a scanned
 * card with a coupon, and the screen's own checks on CPF, name, card number and expiry. Across
 * these tests, a failed charge keeps the order it created, and a later successful charge pays that
 * same order.
 */
package br.com.vallavel.socialplace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.time.LocalDate;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ActivityPagarContaDeliveryTest {
    private CarrinhoDePagamento carrinho;
    /**
     * Set by abrir, which every test calls before using the other helpers.
     */
    private ActivityPagarContaDelivery tela;

    @Before
    public void carrinho() {
        carrinho = new CarrinhoDePagamento();
    }

    private void abrir(int tipo, String cupom) {
        // tipo and cupom go straight to carrinho.para, which builds the intent.
        tela = Robolectric.buildActivity(ActivityPagarContaDelivery.class, carrinho.para(ActivityPagarContaDelivery.class, tipo, cupom)).setup().get();
    }

    private void escrever(int id, String texto) {
        ((EditText) tela.findViewById(id)).setText(texto);
    }

    private String texto(int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /** MMYY two years ahead, as typed. */
    private static String validadeFutura() {
        // Month 12 followed by the last two digits of the year two years ahead, so the card is
        // never expired when the test runs.
        return "12" + String.valueOf(LocalDate.now().getYear() + 2).substring(2);
    }

    private void preencherCartao(String numero, String validade) {
        // Fills the four card fields, leaving the prefilled CPF as it is.
        escrever(R.id.et_fragment_fechar_conta_delivery_cardOwnerName, "ANA SOUZA");
        escrever(R.id.et_fragment_fechar_conta_delivery_cardNumber, numero);
        escrever(R.id.et_fragment_fechar_conta_delivery_cc_validade, validade);
        escrever(R.id.et_fragment_fechar_conta_delivery_cc_codigo_seguranca, "123");
    }

    private void pagar() {
        tela.findViewById(R.id.bt_fragment_fechar_conta_delivery_pagar).performClick();
    }

    @Test
    public void pagamentoOnlineDeUmCarrinhoComCartaoValido() {
        abrir(2, null);
        // Charges are approved only when this is switched on;
        // cobrancaRecusadaPorPadraoDeixaOPedidoSemPagar shows that without it the server refuses
        // with 402.
        carrinho.server.approveCardCharges(true);
        assertEquals("R$35,00", texto(R.id.et_fragment_fechar_conta_delivery_valueToBePaid));
        // The CPF is prefilled and formatted from the cart's user.
        assertEquals("529.982.247-25", texto(R.id.et_cpf));
        preencherCartao("4111111111111111", validadeFutura());
        // The typed number is regrouped into blocks of four.
        assertEquals("4111-1111-1111-1111", texto(R.id.et_fragment_fechar_conta_delivery_cardNumber));

        pagar();
        TestServer.waitFor(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        List<JsonObject> pedidos = carrinho.pedidos();
        assertEquals(1, pedidos.size());
        JsonObject pedido = pedidos.get(0);
        // A charge that succeeds marks the order paid, for the full total, with the card's last
        // four digits.
        assertTrue(pedido.get("paid").getAsBoolean());
        assertEquals(35.0, pedido.getAsJsonObject("payment").get("amount").getAsDouble(), 0.001);
        assertEquals("1111", pedido.getAsJsonObject("payment").get("last4_digits").getAsString());
        // The cart's item quantity of 2 reaches the stored order.
        assertEquals(2, pedido.getAsJsonArray("items").get(0).getAsJsonObject().get("quantity").getAsInt());
        assertEquals(pedido.get("_id").getAsString(), SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId());
    }

    @Test
    public void pagamentoComCartaoEmAndroidAnteriorAo8() {
        abrir(2, null);
        carrinho.server.approveCardCharges(true);
        preencherCartao("4111111111111111", validadeFutura());
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to Android 7.1 so the screen takes its path for versions before Android
        // 8. The finally block restores the real value so later tests are not affected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.N_MR1);
        try {
            pagar();
            TestServer.waitFor(tela::isFinishing);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertTrue(carrinho.pedidos().get(0).get("paid").getAsBoolean());
    }

    private static String mensagem() {
        return ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString();
    }

    @Test
    public void cartaoRecusadoPeloGatewayMostraAMensagemEOBotaoVoltaAPagar() {
        abrir(2, null);
        carrinho.server.approveCardCharges(true);
        preencherCartao("4111111111111112", validadeFutura()); // fails the Luhn check of the gateway

        pagar();
        // Waits for the gateway's refusal message to appear in the dialog.
        TestServer.waitFor(() -> "CARTÃO INVÁLIDO".equals(mensagem()));
        assertFalse(tela.isFinishing());
        // The order created before the charge stays stored, unpaid.
        assertFalse(carrinho.pedidos().get(0).get("paid").getAsBoolean());

        // The failure cleared the card and the CPF; typed again, the same button pays.
        escrever(R.id.et_cpf, "52998224725");
        preencherCartao("4111111111111111", validadeFutura());
        pagar();
        TestServer.waitFor(tela::isFinishing);
        // The order created by the first try is the one paid.
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // A single stored order, now paid, shows that the retry reused it.
        assertEquals(1, carrinho.pedidos().size());
        assertTrue(carrinho.pedidos().get(0).get("paid").getAsBoolean());
    }

    @Test
    public void cobrancaRecusadaPorPadraoDeixaOPedidoSemPagar() {
        abrir(2, null);
        // Card approval is not switched on, so the server refuses the charge.
        preencherCartao("4111111111111111", validadeFutura());

        pagar();
        TestServer.waitFor(() -> "FAIL: 402".equals(mensagem()));
        assertFalse(tela.isFinishing());
        assertFalse(carrinho.pedidos().get(0).get("paid").getAsBoolean());
        // The unpaid order stays on the delivery user, ready for another try.
        assertEquals(carrinho.pedidos().get(0).get("_id").getAsString(), SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId());
        // No transactions array is created by a refused charge.
        assertNull(carrinho.server.store().get("transactions"));

        // Leaving by the up arrow cancels the kept order: the next payment makes a new one.
        shadowOf(tela).clickMenuItem(android.R.id.home);
        assertTrue(tela.isFinishing());
        // Cancelling is asynchronous; the wait ends when the order id is cleared.
        TestServer.waitFor(() -> SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() == null);
        assertEquals(4, carrinho.pedidos().get(0).get("status").getAsInt());
    }

    @Test
    public void cupomDoCarrinhoAplicadoNoPagamentoComCartaoEscaneado() {
        abrir(2, "BEMVINDO10"); // 10% of R$30,00 off, plus the R$5,00 fee
        carrinho.server.approveCardCharges(true);
        // 30.00 minus 3.00 off, plus the 5.00 fee, gives R$32,00.
        assertEquals("R$32,00", texto(R.id.et_fragment_fechar_conta_delivery_valueToBePaid));
        escrever(R.id.et_fragment_fechar_conta_delivery_cardOwnerName, "ANA SOUZA");

        // The scan button starts CardIOActivity for a result.
        tela.findViewById(R.id.bt_fragment_fechar_conta_delivery_scanMyCard).performClick();
        Intent scanner = shadowOf(tela).getNextStartedActivityForResult().intent;
        assertEquals(CardIOActivity.class.getName(), scanner.getComponent().getClassName());
        // Expiry is March of next year, and the screen shows it as MM/YY.
        CreditCard lido = new CreditCard("5555555555554444", 3, LocalDate.now().getYear() + 1, "321", null, null);
        // The result comes back as RESULT_CARD_INFO, with the card under EXTRA_SCAN_RESULT.
        shadowOf(tela).receiveResult(scanner, CardIOActivity.RESULT_CARD_INFO, new Intent().putExtra(CardIOActivity.EXTRA_SCAN_RESULT, lido));
        // Only the final four digits of the card number are checked.
        assertTrue(texto(R.id.et_fragment_fechar_conta_delivery_cardNumber).endsWith("4444"));
        assertEquals("03/" + String.valueOf(LocalDate.now().getYear() + 1).substring(2), texto(R.id.et_fragment_fechar_conta_delivery_cc_validade));

        pagar();
        TestServer.waitFor(tela::isFinishing);

        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        JsonObject pedido = carrinho.pedidos().get(0);
        assertEquals("BEMVINDO10", pedido.get("cupom").getAsString());
        // The coupon value, 3.0, is 10% of the 30.00 subtotal, and it is also stored on the
        // delivery user.
        assertEquals(3.0, pedido.get("valorCupom").getAsDouble(), 0.001);
        assertEquals(32.0, pedido.getAsJsonObject("payment").get("amount").getAsDouble(), 0.001);
        assertEquals("4444", pedido.getAsJsonObject("payment").get("last4_digits").getAsString());
        assertEquals(3.0, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel().getValor(), 0.001);
    }

    @Test
    public void verificacoesDeCpfCartaoEValidade() {
        // Each check is tripped in turn after the previous field has been corrected: CPF, name,
        // card number, expiry.
        abrir(2, null);
        preencherCartao("4111111111111111", validadeFutura());
        // This CPF fails the screen's CPF check, so pay stops with that message.
        escrever(R.id.et_cpf, "12345678900");
        pagar();
        assertEquals("CPF Inválido. Favor preencher o CPF corretamente", mensagem());

        escrever(R.id.et_cpf, "52998224725");
        escrever(R.id.et_fragment_fechar_conta_delivery_cardOwnerName, "");
        pagar();
        assertEquals(tela.getString(R.string.nome_empty), mensagem());

        preencherCartao("", validadeFutura());
        pagar();
        assertEquals(tela.getString(R.string.cartao_empty), mensagem());

        // An expiry of "0120" is in the past, and it is refused with the data_empty message.
        preencherCartao("4111111111111111", "0120");
        pagar();
        assertEquals(tela.getString(R.string.data_empty), mensagem());

        TestServer.waitFor(() -> true);
        // No order was stored, so every refusal here happened before any request was sent.
        assertTrue(carrinho.pedidos().isEmpty());
    }
}
