/*
 * Follows a placed delivery order on the timer screen: its status label follows the order status
 * on the stub server, and cancelling is tried before and after the order leaves for delivery. Each
 * test gets to that screen through pedidoFeito, which places the order directly and returns the
 * payment result to the cart. The orderId field is filled by that call and used afterwards to
 * change or read the server's copy of the order.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.delivery;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.esperarTela;
import static br.com.vallavel.socialplace.fragment.mapa.place.Loja.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;

import com.afollestad.materialdialogs.DialogAction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentTemporizadorDeliveryTest {

    /**
     * Set only in the success callback of the order request; pedidoFeito waits for it to become
     * non-null before going on.
     */
    private String orderId;

    /**
     * Two cans ordered: "Pagar na Entrega" chosen in the cart, the order placed on the server as the
     * payment screen does (it is another issue's), and its OK handed back to the cart.
     */
    private FragmentTemporizadorDelivery pedidoFeito(ActivityMain main) {
        FragmentMeuPedidoCarrinho carrinho = carrinhoComBebidas(main, "Coca-Cola Lata", 2);
        carrinho.getView().findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta).performClick();
        esperarDialogo("Pagar na Entrega").getActionButton(DialogAction.NEGATIVE).performClick();
        Intent pagar = shadowOf(main).getNextStartedActivityForResult().intent;

        DeliveryModel delivery = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        // The order is built from the place kept on the stored delivery, and the callback updates
        // that same object and saves it, just as the code after payment would before the timer
        // screen reads it.
        PagamentoService.makerOrderDelivery(OrderDeliveryModel.createOrderDelivery(delivery.getPlaceModel(), null), new PagamentoService.OnOrderDelivery() {
            @Override
            public void onSucess(String order_id, int pedido_id) {
                delivery.setRequested(true);
                delivery.setOrderId(order_id);
                delivery.setPedidoId(pedido_id);
                SocialPlaceApp.getGlobalContext().saveDelivery();
                orderId = order_id;
            }

            @Override
            public void onError(String message) {
                throw new AssertionError(message);
            }
        });
        TestServer.waitFor(() -> orderId != null);
        // Returning RESULT_OK to the request the cart started is what makes the cart show the
        // timer screen; an intent captured from any other request would not.
        shadowOf(main).receiveResult(pagar, Activity.RESULT_OK, new Intent());
        FragmentTemporizadorDelivery tela = esperarTela(main, FragmentTemporizadorDelivery.class);
        return tela;
    }

    private static String status(FragmentTemporizadorDelivery tela) {
        return texto(tela.getView(), R.id.tv_temporizador_status);
    }

    @Test
    public void statusDoPedidoMostradoEPedidoCancelado() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentTemporizadorDelivery tela = pedidoFeito(main);
        // The first-time hint is dismissed first, and the status then reads "Pedido recebido"; the
        // delivery's current step is now the in-progress case.
        esperarDialogo("Acompanhe aqui o andamento do seu pedido.").getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> "Pedido recebido".equals(status(tela)));
        assertEquals("Cantina Savassi", texto(tela.getView(), R.id.tv_temporizador_restaurante));
        assertEquals("Pedido #1001", texto(tela.getView(), R.id.tv_temporizador_pedido));
        assertEquals(FragmentTemporizadorDelivery.CASE_PEDIDO_EM_ANDAMENTO, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose());

        // The restaurant moves the order on: the next check shows it.
        server.setOrderStatus(orderId, 1);
        // Moves the main looper 30 s ahead so the next scheduled check runs and picks up status 1
        // on the server.
        esperar(30000);
        TestServer.waitFor(() -> "Em preparo".equals(status(tela)));

        tela.getView().findViewById(R.id.btn_temporizador_cancelar).performClick();
        esperarDialogo("Sim").getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> "Cancelado".equals(status(tela)));
        assertEquals("Pedido cancelado.", ShadowToast.getTextOfLatestToast());
        assertFalse(visivel(tela.getView(), R.id.btn_temporizador_cancelar));
        // After a cancel the server holds status 4, and locally the order id is cleared and the
        // cart emptied, ready for a new order.
        assertEquals(4, doServidor(server, "orders", orderId).get("status").getAsInt());
        assertNull(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId());
        assertTrue(SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().isEmpty());
    }

    @Test
    public void cancelamentoRecusadoDepoisQueOPedidoSaiParaEntrega() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentTemporizadorDelivery tela = pedidoFeito(main);
        TestServer.waitFor(() -> "Pedido recebido".equals(status(tela)));

        // The order is at status 2 before the cancel is sent, so the server refuses it. The screen
        // then shows "Saiu para entrega" and hides the cancel button, while the server's status
        // and the stored order id stay unchanged.
        server.setOrderStatus(orderId, 2);
        tela.getView().findViewById(R.id.btn_temporizador_cancelar).performClick();
        esperarDialogo("Sim").getActionButton(DialogAction.POSITIVE).performClick();
        esperarDialogo("O pedido já saiu para entrega e não pode mais ser cancelado.");
        TestServer.waitFor(() -> "Saiu para entrega".equals(status(tela)));
        assertFalse(visivel(tela.getView(), R.id.btn_temporizador_cancelar));
        assertEquals(2, doServidor(server, "orders", orderId).get("status").getAsInt());
        assertEquals(orderId, SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId());
    }
}
