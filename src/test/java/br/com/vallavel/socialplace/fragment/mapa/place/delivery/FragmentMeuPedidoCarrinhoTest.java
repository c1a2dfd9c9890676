/*
 * Robolectric tests for the cart screen. Items added from the pizza menu, a combo and drink rows
 * are listed with their prices and details, and a combo can be edited in place. Coupons are
 * applied or refused, and paying on delivery hands the totals to the payment activity. Each test
 * starts the stub server, fills the cart through the product screens and opens the cart. It then
 * changes the server store directly, so the next check meets a stock, session, district or menu
 * change and reports it. The totals below agree with a cola can at R$6,00 and a R$5,00 delivery
 * fee.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.delivery;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.esperarTela;
import static br.com.vallavel.socialplace.activity.TelaPrincipal.linhas;
import static br.com.vallavel.socialplace.activity.TelaPrincipal.tocar;
import static br.com.vallavel.socialplace.fragment.mapa.place.Loja.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Spinner;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery2;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentComboMenuItem;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfProducts;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentUpdateComboMenuItem;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenu;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentMeuPedidoCarrinhoTest {

    /** The pizza menu with the second size, filling, dough and crust chosen, ready to add. */
    private static FragmentPizzaMenu pizzaEscolhida(ActivityMain main) {
        FragmentPizzaMenu pizza = abrirCategoria(main, "Pizza", FragmentPizzaMenu.class);
        // The spinners are set only after the add button turns enabled; the method reference is
        // bound to that one view and polled.
        TestServer.waitFor(pizza.getView().findViewById(R.id.btn_pizza_adicionar)::isEnabled);
        for (int id : new int[]{R.id.sp_pizza_tamanho, R.id.sp_pizza_recheio, R.id.sp_pizza_massa, R.id.sp_pizza_borda})
            ((Spinner) pizza.getView().findViewById(id)).setSelection(1);
        // A short wait lets the posted selection callbacks run before the caller reads the price
        // or adds.
        esperar(100);
        return pizza;
    }

    @Test
    public void pizzaEComboAdicionadosAparecemNoCarrinho() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentPizzaMenu pizza = pizzaEscolhida(main);
        View btnPizza = pizza.getView().findViewById(R.id.btn_pizza_adicionar);
        // R$60,00 is the price with the second option picked in every spinner.
        assertEquals("R$60,00", texto(pizza.getView(), R.id.tv_pizza_preco));
        btnPizza.performClick();
        escolherDelivery();
        // The first add asks for the order type; after delivery is chosen, the bar counts one
        // item.
        TestServer.waitFor(() -> "1 item".equals(barra(pizza)));

        main.onBackPressed();
        FragmentPlaceCardapio cardapio = esperarTela(main, FragmentPlaceCardapio.class);
        tocar(lista(cardapio), "Combos");
        FragmentListOfProducts combos = esperarProdutos(esperarTela(main, FragmentListOfProducts.class));
        linha(lista(combos), "Combo Burger").findViewById(R.id.btn_mais).performClick();
        FragmentComboMenuItem combo = esperarTela(main, FragmentComboMenuItem.class);
        // Without a drink the combo is refused.
        porTexto(combo.getView(), "X-Salada (+ R$2,00)").performClick();
        combo.getView().findViewById(R.id.btn_combo_adicionar).performClick();
        // The refusal names the missing group in a dialog, and the combo screen stays open.
        esperarDialogo("Escolha uma opção em \"Escolha a bebida\".");
        porTexto(combo.getView(), "Suco de Laranja (+ R$3,00)").performClick();
        combo.getView().findViewById(R.id.btn_combo_adicionar).performClick();
        // A valid combo returns to the combo list with a count of 1; the bar's 2 itens also covers
        // the pizza.
        combos = esperarProdutos(esperarTela(main, FragmentListOfProducts.class));
        assertEquals("1", quantidadeNaLinha(lista(combos), "Combo Burger"));
        assertEquals("2 itens", barra(combos));

        FragmentMeuPedidoCarrinho carrinho = abrirCarrinho(main, combos);
        // 99,90 = pizza 60,00 + combo 34,90 + fee 5,00.
        assertEquals("R$99,90", texto(carrinho.getView(), R.id.tv_valor_preco_total));
        View linhaCombo = linhaDoCarrinho(carrinho, "Combo Burger");
        // The combo row's price already includes the side's +2,00 and the drink's +3,00, and its
        // inner list shows the two choices.
        assertEquals("R$34,90", texto(linhaCombo, R.id.txt_preco));
        assertEquals(Arrays.asList("X-Salada", "Suco de Laranja"), linhas((RecyclerView) linhaCombo.findViewById(R.id.rv_fragment_combo_menu)));
        View linhaPizza = linhaDoCarrinho(carrinho, "PIZZA: Calabresa");
        assertEquals("R$60,00", texto(linhaPizza, R.id.txt_preco));
        // The pizza row lists dough, crust and size on separate lines in its additionals text.
        assertEquals("Massa: Integral\nBorda: Catupiry\nTamanho: Grande", texto(linhaPizza, R.id.txt_adicionais_name));

        // The combo's row opens its choices again; the new one replaces it in the cart.
        linhaCombo.findViewById(R.id.txt_titulo).performClick();
        FragmentUpdateComboMenuItem alterar = esperarTela(main, FragmentUpdateComboMenuItem.class);
        // The edit screen opens with the earlier side still checked.
        assertTrue(((RadioButton) porTexto(alterar.getView(), "X-Salada (+ R$2,00)")).isChecked());
        porTexto(alterar.getView(), "X-Burger").performClick();
        alterar.getView().findViewById(R.id.btn_combo_adicionar).performClick();
        FragmentMeuPedidoCarrinho alterado = esperarTela(main, FragmentMeuPedidoCarrinho.class);
        // Swapping the +2,00 side for one without surcharge lowers the total by 2,00 to 97,90, and
        // the edited combo replaces the old one.
        TestServer.waitFor(() -> "R$97,90".equals(texto(alterado.getView(), R.id.tv_valor_preco_total)));
        assertEquals(Arrays.asList("X-Burger", "Suco de Laranja"),
                linhas((RecyclerView) linhaDoCarrinho(alterado, "Combo Burger").findViewById(R.id.rv_fragment_combo_menu)));
    }

    @Test
    public void totalComCupomDoServidorCupomRecusadoEPagarNaEntrega() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentMeuPedidoCarrinho carrinho = carrinhoComBebidas(main, "Coca-Cola Lata", 6);
        // 41,00 is six cans at 6,00 plus the 5,00 fee shown just below.
        assertEquals("R$41,00", texto(carrinho.getView(), R.id.tv_valor_preco_total));
        assertEquals("R$5,00", texto(carrinho.getView(), R.id.txt_taxa_de_entrega));

        carrinho.getView().findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom).performClick();
        MaterialDialog cupom = esperarDialogo("Usar cupom");
        ((EditText) cupom.getCustomView().findViewById(R.id.etCodigoCupom)).setText("EXPIRADO");
        // An expired code is refused with an Ops dialog; dismissing it brings the coupon dialog
        // back for another try.
        cupom.getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog ops = esperarDialogo("Este cupom expirou.");
        assertEquals("Ops", ops.getTitleView().getText().toString());
        ops.getActionButton(DialogAction.POSITIVE).performClick();

        cupom = esperarDialogo("Usar cupom");
        ((EditText) cupom.getCustomView().findViewById(R.id.etCodigoCupom)).setText("BEMVINDO10");
        cupom.getActionButton(DialogAction.POSITIVE).performClick();
        esperarDialogo("Cupom confirmado").getActionButton(DialogAction.POSITIVE).performClick();
        // The coupon takes 10% of the 36,00 in products and not of the fee: 41,00 − 3,60 = 37,40.
        TestServer.waitFor(() -> "R$37,40".equals(texto(carrinho.getView(), R.id.tv_valor_preco_total)));
        esperarTotal(carrinho);
        assertEquals("-R$3,60", texto(carrinho.getView(), R.id.txt_total_desconto));
        assertEquals("BEMVINDO10", texto(carrinho.getView(), R.id.bt_activity_meus_pedidos_delivery_cupom_texto));

        carrinho.getView().findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta).performClick();
        // In the pay-on-delivery dialog the negative button leads to the payment activity.
        esperarDialogo("Pagar na Entrega").getActionButton(DialogAction.NEGATIVE).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityPagarContaDelivery2.class.getName(), intent.getComponent().getClassName());
        // The bill passed on is the discounted total, the fee goes separately, and the place
        // travels under bundle_mesa.
        assertEquals(37.40, intent.getDoubleExtra("bill", 0), 0.001);
        assertEquals(5.0, intent.getDoubleExtra("fee", 0), 0.001);
        assertEquals("rest_savassi", ((PlaceModel) intent.getSerializableExtra("bundle_mesa")).get_id());
    }

    @Test
    public void produtoQueEsgotaERecusadoComAMensagemDoServidor() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentMeuPedidoCarrinho carrinho = carrinhoComBebidas(main, "Coca-Cola Lata", 2, "Guaraná Lata", 1);
        // 22,50 = two cans at 6,00 + one guaraná at 5,50 + fee 5,00.
        assertEquals("R$22,50", texto(carrinho.getView(), R.id.tv_valor_preco_total));

        // Meanwhile other orders take the last cans (only the safety margin is left).
        doServidor(server, "products", "p_coca").addProperty("stock", 5);
        // A change to another product revalidates the whole cart, and that check finds the cans
        // sold out.
        linhaDoCarrinho(carrinho, "Guaraná Lata").findViewById(R.id.btn_mais).performClick();
        esperar(2000);
        MaterialDialog ops = esperarDialogo("O produto Coca-Cola Lata está esgotado.");
        assertEquals("Ops", ops.getTitleView().getText().toString());
        // While a sold-out item is in the cart, the pay button stays disabled.
        assertFalse(carrinho.getView().findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta).isEnabled());
    }

    @Test
    public void linhaDeProdutoReusadaParaPizzaNaoAgeSobreOProduto() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentPizzaMenu pizza = pizzaEscolhida(main);
        View btnPizza = pizza.getView().findViewById(R.id.btn_pizza_adicionar);
        btnPizza.performClick();
        escolherDelivery();
        TestServer.waitFor(() -> "1 item".equals(barra(pizza)));
        main.onBackPressed();
        tocar(lista(esperarTela(main, FragmentPlaceCardapio.class)), "Bebidas");
        FragmentListOfProducts bebidas = esperarProdutos(esperarTela(main, FragmentListOfProducts.class));
        // 95 cans is the whole safe stock: the can's row greys out its plus.
        informarQuantidade(linha(lista(bebidas), "Coca-Cola Lata"), 95);
        esperarValidacao("p_coca");
        // The cart then holds the pizza in row 0 and the cans in row 1.
        FragmentMeuPedidoCarrinho carrinho = abrirCarrinho(main, bebidas);

        // The holder that showed the cans (row 1) is bound again to the pizza (row 0).
        RecyclerView rv = itens(carrinho);
        @SuppressWarnings("unchecked")
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        // A holder made for row 1's view type is bound to the cans first, which greys their plus,
        // then rebound to the pizza.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(1));
        adapter.bindViewHolder(holder, 1);
        adapter.bindViewHolder(holder, 0);
        assertEquals("PIZZA: Calabresa", texto(holder.itemView, R.id.txt_titulo));
        Dialog antes = ShadowDialog.getLatestDialog();
        // A long press on minus must not open the quantity prompt for the cans, so the latest
        // dialog must be the same object.
        holder.itemView.findViewById(R.id.btn_menos).performLongClick();
        assertSame(antes, ShadowDialog.getLatestDialog());
        // The plus hidden for the cans must show again for the pizza.
        assertTrue(visivel(holder.itemView, R.id.btn_mais));
    }

    @Test
    public void falhaAoLerOUsuarioAindaCalculaOTotal() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentMeuPedidoCarrinho carrinho = carrinhoComBebidas(main, "Coca-Cola Lata", 2);
        // The session ends on the server: reading the user fails, pricing the cart does not.
        server.store().add("tokens", new JsonObject());
        // The minus tap sets off a fresh read of the user and a fresh pricing of the cart.
        linhaDoCarrinho(carrinho, "Coca-Cola Lata").findViewById(R.id.btn_menos).performClick();
        esperar(2000);
        esperarTotal(carrinho);
        // 11,00 is one can at 6,00 plus the 5,00 fee, so the new price came through even though
        // reading the user failed.
        assertEquals("R$11,00", texto(carrinho.getView(), R.id.tv_valor_preco_total));
    }

    @Test
    public void enderecoNaoAtendidoTrocarEnderecoAbreOsEnderecosEMantemOCarrinho() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentMeuPedidoCarrinho carrinho = carrinhoComBebidas(main, "Coca-Cola Lata", 2);
        // The restaurant stops delivering to Ana's district; the cart is checked again after a change.
        doServidor(server, "restaurants", "rest_savassi").add("delivery_districts", new JsonArray());
        // Lowering the count to 1 makes the cart check the delivery address again.
        linhaDoCarrinho(carrinho, "Coca-Cola Lata").findViewById(R.id.btn_menos).performClick();
        esperar(2000);
        // Declining the address and then confirming the cancel opens the addresses screen for a
        // result.
        esperarDialogo("Confirme o endereço").getActionButton(DialogAction.NEGATIVE).performClick();
        esperarDialogo("Deseja realmente cancelar o pedido?").getActionButton(DialogAction.POSITIVE).performClick();
        Intent intent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ActivityMeusEnderecos.class.getName(), intent.getComponent().getClassName());
        // The cart keeps its one can, so cancelling here does not empty it.
        assertEquals(1, noCarrinho("p_coca").getQuantity());
    }

    @Test
    public void falhaAoValidarOsPrecosAparece() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentMeuPedidoCarrinho carrinho = carrinhoComBebidas(main, "Coca-Cola Lata", 2);
        // While Ana is on the address screen the can leaves the menu.
        doServidor(server, "products", "p_coca").addProperty("restaurant", "rest_lourdes");
        // Tapping the location row starts the address screen, and handing back RESULT_OK stands in
        // for the user returning with a choice.
        carrinho.getView().findViewById(R.id.layout_my_location).performClick();
        shadowOf(main).receiveResult(shadowOf(main).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        // Back on the cart the prices are validated again, and the product that left the menu is
        // reported by its id.
        esperarDialogo("Produto não encontrado no cardápio: p_coca.");
    }
}
