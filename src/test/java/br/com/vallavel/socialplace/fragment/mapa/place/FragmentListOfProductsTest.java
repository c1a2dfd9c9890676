/*
 * Robolectric tests that drive a category's product list against a stub server that each test
 * starts. They cover opening a category, searching, filtering from the side drawer, and changing
 * cart quantities by tap, by long press and through the additionals dialog. They also cover
 * favouriting, and the stock, per-order-limit and sell-without-stock rules. Each test starts the
 * server, opens the main activity and a category, then acts on rows found by their title. Checks
 * mostly poll with TestServer.waitFor until the list, the cart or the server store reaches the
 * expected state, because the fragment changes only after server replies.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.linhas;
import static br.com.vallavel.socialplace.fragment.mapa.place.Loja.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.app.SocialPlaceApp;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentListOfProductsTest {

    @Test
    public void categoriaListadaEBuscaNoServidorEstreita() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Lanches", FragmentListOfProducts.class);
        // Header rows take part in the compared list: one product sits under the Favoritos header
        // and the rest under Produtos.
        assertEquals(Arrays.asList("Favoritos", "X-Burger", "Produtos", "X-Salada", "Misto Quente"), linhas(lista(tela)));

        EditText busca = (EditText) tela.getView().findViewById(R.id.edt_pesquisa);
        busca.setText("salada");
        // The 800 ms lets the typing delay pass so the search can start; the list must then narrow
        // to the single matching product under its header.
        esperar(800);
        TestServer.waitFor(() -> linhas(lista(tela)).equals(Arrays.asList("Produtos", "X-Salada")));

        // A term that matches nothing in the category must show the empty-result panel, whose
        // message names both the term and the category.
        busca.setText("pizza");
        esperar(800);
        View vazio = tela.getView().findViewById(R.id.ll_busca_vazia);
        TestServer.waitFor(() -> vazio.getVisibility() == View.VISIBLE);
        assertEquals("Não encontramos nenhum resultado para pizza na categoria Lanches", texto(vazio, R.id.tv_fragment_meus_chats_noresult));
    }

    @Test
    public void filtroDeSubcategoriaEOrdemNaGaveta() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        // Unfiltered, the drinks come in this order and there is no favourites header.
        assertEquals(Arrays.asList("Produtos", "Coca-Cola Lata", "Guaraná Lata", "Suco de Laranja"), linhas(lista(tela)));

        DrawerLayout gaveta = (DrawerLayout) tela.getView().findViewById(R.id.drawer_layout);
        // The filter button lives in the action bar's custom view, not in the fragment, and opens
        // the right-hand drawer.
        main.getSupportActionBar().getCustomView().findViewById(R.id.filtrosButton).performClick();
        TestServer.waitFor(() -> { gaveta.computeScroll(); return gaveta.isDrawerOpen(Gravity.RIGHT); }); // the slide, frame by frame
        RecyclerView filtro = (RecyclerView) tela.getView().findViewById(R.id.filtro_recyclerView);
        // A subcategory and a sort option are each chosen by tapping the radio button in the
        // drawer row whose text matches.
        linhaCom(filtro, R.id.rb_filtro_item, "Refrigerante").findViewById(R.id.rb_filtro_item).performClick();
        linhaCom(filtro, R.id.rb_filtro_item, "Menor preço").findViewById(R.id.rb_filtro_item).performClick();
        // Closing without animation leaves the filter in force; the expected list keeps the two
        // sodas and, sorted by lowest price, puts the guaraná can ahead of the cola can.
        gaveta.closeDrawer(Gravity.RIGHT, false);
        TestServer.waitFor(() -> linhas(lista(tela)).equals(Arrays.asList("Produtos", "Guaraná Lata", "Coca-Cola Lata")));
    }

    @Test
    public void produtoAdicionadoDuasVezesERemovidoUmaComABarraDoCarrinho() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        RecyclerView rv = lista(tela);
        // The cart bar text is null while nothing has been added.
        assertNull(barra(tela));

        linha(rv, "Coca-Cola Lata").findViewById(R.id.btn_mais).performClick();
        // The first add on an empty cart asks for the order type; the test picks delivery before
        // the entry shows up in the cart.
        escolherDelivery();
        TestServer.waitFor(() -> noCarrinho("p_coca") != null);
        assertEquals("1", quantidadeNaLinha(rv, "Coca-Cola Lata"));
        assertEquals("1 item", barra(tela));

        linha(rv, "Coca-Cola Lata").findViewById(R.id.btn_mais).performClick();
        // esperarValidacao waits for the entry's stock check and hands back the entry; after the
        // second tap its count must be 2, and the bar switches to the plural.
        assertEquals(2, esperarValidacao("p_coca").getQuantity());
        assertEquals("2", quantidadeNaLinha(rv, "Coca-Cola Lata"));
        assertEquals("2 itens", barra(tela));

        // Minus brings both the row and the bar back to 1, while the order type chosen earlier
        // stays stored as 2, the delivery value.
        linha(rv, "Coca-Cola Lata").findViewById(R.id.btn_menos).performClick();
        assertEquals("1", quantidadeNaLinha(rv, "Coca-Cola Lata"));
        assertEquals("1 item", barra(tela));
        assertEquals(2, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose());
    }

    @Test
    public void quantidadeInformadaNoToqueLongo() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        RecyclerView rv = lista(tela);

        // The long-press prompt sets 5 in one step; on an empty cart it still goes through the
        // order-type choice before validation.
        informarQuantidade(linha(rv, "Coca-Cola Lata"), 5);
        escolherDelivery();
        assertEquals(5, esperarValidacao("p_coca").getQuantity());
        assertEquals("5", quantidadeNaLinha(rv, "Coca-Cola Lata"));
        assertEquals("5 itens", barra(tela));

        // Zero takes the product out of the cart.
        informarQuantidade(linha(rv, "Coca-Cola Lata"), 0);
        // After zero the row shows 0 and the bar is gone, the same state as before the first add.
        assertNull(noCarrinho("p_coca"));
        assertEquals("0", quantidadeNaLinha(rv, "Coca-Cola Lata"));
        assertNull(barra(tela));
    }

    @Test
    public void adicionaisEscolhidos() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Lanches", FragmentListOfProducts.class);
        RecyclerView rv = lista(tela);

        linha(rv, "X-Burger").findViewById(R.id.btn_mais).performClick();
        escolherDelivery();
        // Adding a product that has additionals opens the Adicionais dialog; the wait keys on an
        // option's text so the list is filled before anything is ticked.
        MaterialDialog adicionais = esperarDialogo("Queijo extra");
        assertEquals("Adicionais", adicionais.getTitleView().getText().toString());
        linhaCom(adicionais.getRecyclerView(), R.id.cb_adicional, "Bacon").performClick();
        linhaCom(adicionais.getRecyclerView(), R.id.cb_adicional, "Ovo").performClick();
        // Confirming with two options ticked adds one burger, and its row joins the chosen names
        // with a comma and a space.
        adicionais.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> noCarrinho("p_xburger") != null);
        View xburger = linha(rv, "X-Burger");
        assertEquals("1", texto(xburger, R.id.tv_item_produto_contador));
        assertEquals("Bacon, Ovo", texto(xburger, R.id.txt_adicionais_name));

        // The row's button opens the same choice for the product in the cart.
        xburger.findViewById(R.id.btn_adicionais).performClick();
        adicionais = esperarDialogo("Queijo extra");
        // Unticking one option in the reopened dialog edits the existing entry rather than adding
        // another, so the row shows only Bacon.
        linhaCom(adicionais.getRecyclerView(), R.id.cb_adicional, "Ovo").performClick();
        adicionais.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("Bacon", texto(linha(rv, "X-Burger"), R.id.txt_adicionais_name));
        // In the cart entry the first additional must stay checked and the third, cleared here,
        // must not.
        assertTrue(noCarrinho("p_xburger").getAdditionals().get(0).isCheck());
        assertFalse(noCarrinho("p_xburger").getAdditionals().get(2).isCheck());
    }

    @Test
    public void produtoFavoritadoNoServidorSobeParaOsFavoritos() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Lanches", FragmentListOfProducts.class);
        RecyclerView rv = lista(tela);

        // Favouriting moves the product out of Produtos into Favoritos and writes its id into the
        // user's fav_products on the server.
        linha(rv, "Misto Quente").findViewById(R.id.btn_favorito_produto).performClick();
        TestServer.waitFor(() -> linhas(rv).equals(Arrays.asList("Favoritos", "X-Burger", "Misto Quente", "Produtos", "X-Salada")));
        assertTrue(doServidor(server, "users", "u_ana").get("fav_products").toString().contains("p_misto"));

        // Unfavouriting works the other way: the product returns under Produtos and its id leaves
        // the server list.
        linha(rv, "X-Burger").findViewById(R.id.btn_favorito_produto).performClick();
        TestServer.waitFor(() -> linhas(rv).equals(Arrays.asList("Favoritos", "Misto Quente", "Produtos", "X-Burger", "X-Salada")));
        assertFalse(doServidor(server, "users", "u_ana").get("fav_products").toString().contains("p_xburger"));
    }

    @Test
    public void regrasDoCarrinhoEstoqueMargemLimiteEVendaSemEstoque() {
        StubServer server = TestServer.start();
        // Stock 7 with a safety margin of 5: two cans can be sold.
        doServidor(server, "products", "p_coca").addProperty("stock", 7);
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        RecyclerView rv = lista(tela);

        linha(rv, "Coca-Cola Lata").findViewById(R.id.btn_mais).performClick();
        escolherDelivery();
        TestServer.waitFor(() -> noCarrinho("p_coca") != null);
        View coca = linha(rv, "Coca-Cola Lata");
        // With one can in the cart, one more is still sellable, so plus is still active.
        assertTrue(visivel(coca, R.id.btn_mais));
        coca.findViewById(R.id.btn_mais).performClick();
        esperarValidacao("p_coca");
        coca = linha(rv, "Coca-Cola Lata");
        assertEquals("2", texto(coca, R.id.tv_item_produto_contador));
        // At 2 the sellable stock of 7 minus 5 is used up, so the active plus is hidden and the
        // disabled one is shown.
        assertFalse(visivel(coca, R.id.btn_mais));
        assertTrue(visivel(coca, R.id.btn_mais_disabled));
        // Asking for more than the stock: the server's count wins.
        informarQuantidade(coca, 6);
        // The wait ends only once the entry leaves its loading state and the server has cut the
        // requested 6 back to 2.
        TestServer.waitFor(() -> !noCarrinho("p_coca").isStatusLoader() && noCarrinho("p_coca").getQuantity() == 2);
        // isStatusPlusApp must also be false after the capped request.
        assertFalse(noCarrinho("p_coca").isStatusPlusApp());

        // A promotion item stops at its limit per order.
        for (int i = 0; i < 3; i++) {
            // Three taps against a per-order limit of 2: the third is refused, and a toast names
            // the limit.
            linha(rv, "Suco de Laranja").findViewById(R.id.btn_mais).performClick();
            esperarValidacao("p_suco");
        }
        assertEquals(2, noCarrinho("p_suco").getQuantity());
        assertEquals("Quantidade máxima 2 unidades", ShadowToast.getTextOfLatestToast());

        // Sold without stock: "+" stays on although the stock is 0.
        for (int i = 0; i < 3; i++) {
            // This can is sold without stock, so all three taps count and plus stays active.
            linha(rv, "Guaraná Lata").findViewById(R.id.btn_mais).performClick();
            esperarValidacao("p_guarana");
        }
        View guarana = linha(rv, "Guaraná Lata");
        assertEquals("3", texto(guarana, R.id.tv_item_produto_contador));
        assertTrue(visivel(guarana, R.id.btn_mais));
        // 7 itens is the whole cart: 2 cola cans + 2 juices + 3 guaraná cans.
        assertEquals("7 itens", barra(tela));
    }

    @Test
    public void maisEmDoisProdutosAntesDaValidacaoLiberaCadaUm() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        RecyclerView rv = lista(tela);
        // Both products are put in the cart first, each one waited for, so the later taps only
        // change quantities.
        linha(rv, "Coca-Cola Lata").findViewById(R.id.btn_mais).performClick();
        escolherDelivery();
        TestServer.waitFor(() -> noCarrinho("p_coca") != null);
        linha(rv, "Guaraná Lata").findViewById(R.id.btn_mais).performClick();
        TestServer.waitFor(() -> noCarrinho("p_guarana") != null);

        // Both "+" tapped before the first stock check answers: each entry ends its own check.
        linha(rv, "Coca-Cola Lata").findViewById(R.id.btn_mais).performClick();
        linha(rv, "Guaraná Lata").findViewById(R.id.btn_mais).performClick();
        // Waiting on both entries checks that each validation completes, not just the one that
        // started first.
        assertEquals(2, esperarValidacao("p_coca").getQuantity());
        assertEquals(2, esperarValidacao("p_guarana").getQuantity());
        // After its own check, the cola row's plus must still be active at 2.
        assertTrue(visivel(linha(rv, "Coca-Cola Lata"), R.id.btn_mais));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void linhaReaproveitadaSemAdicionaisNaoMostraOsDoProdutoAnterior() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Lanches", FragmentListOfProducts.class);
        RecyclerView rv = lista(tela);
        // The burger goes in with its additionals dialog confirmed as it opened, then the
        // sandwich, so both rows have cart entries.
        linha(rv, "X-Burger").findViewById(R.id.btn_mais).performClick();
        escolherDelivery();
        esperarDialogo("Queijo extra").getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> noCarrinho("p_xburger") != null);
        linha(rv, "Misto Quente").findViewById(R.id.btn_mais).performClick();
        TestServer.waitFor(() -> noCarrinho("p_misto") != null);

        // One row shows X-Burger, then is bound again to Misto Quente, which has no additionals.
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        int xburger = linhas(rv).indexOf("X-Burger");
        RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(xburger));
        adapter.bindViewHolder(holder, xburger);
        // Bound to the burger, the holder shows the additionals button.
        assertTrue(visivel(holder.itemView, R.id.btn_adicionais));
        adapter.bindViewHolder(holder, linhas(rv).indexOf("Misto Quente"));
        assertEquals("Misto Quente", texto(holder.itemView, R.id.tv_cell_specific_product_title));
        // Rebound to a product with no additionals, both the names text and the button must be
        // hidden, not left over from the first bind.
        assertFalse(visivel(holder.itemView, R.id.txt_adicionais_name));
        assertFalse(visivel(holder.itemView, R.id.btn_adicionais));
    }

    @Test
    public void buscaLimpaComFiltroPedeAPrimeiraPaginaUmaVez() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        // A subcategory is set from the drawer before searching, so clearing the search later
        // happens with a filter active.
        DrawerLayout gaveta = (DrawerLayout) tela.getView().findViewById(R.id.drawer_layout);
        main.getSupportActionBar().getCustomView().findViewById(R.id.filtrosButton).performClick();
        TestServer.waitFor(() -> { gaveta.computeScroll(); return gaveta.isDrawerOpen(Gravity.RIGHT); });
        RecyclerView filtro = (RecyclerView) tela.getView().findViewById(R.id.filtro_recyclerView);
        linhaCom(filtro, R.id.rb_filtro_item, "Refrigerante").findViewById(R.id.rb_filtro_item).performClick();
        gaveta.closeDrawer(Gravity.RIGHT, false);
        EditText busca = (EditText) tela.getView().findViewById(R.id.edt_pesquisa);
        busca.setText("coca");
        esperar(800);
        TestServer.waitFor(() -> linhas(lista(tela)).equals(Arrays.asList("Produtos", "Coca-Cola Lata")));

        // The OK button ends the search, and the list goes back to both sodas of the filter.
        tela.getView().findViewById(R.id.btn_ok_pesquisa).performClick();
        TestServer.waitFor(() -> linhas(lista(tela)).equals(Arrays.asList("Produtos", "Coca-Cola Lata", "Guaraná Lata")));
        // A second of real time is waited out so any late page reply has arrived before the page
        // counter is read.
        long fim = System.currentTimeMillis() + 1000;
        TestServer.waitFor(() -> System.currentTimeMillis() > fim); // every reply in
        // Page 1 came once, so the next scroll asks for page 2.
        assertEquals(2, tela.current_page);
    }

    @Test
    public void letraApagadaBuscaOTextoQueFicou() {
        StubServer server = TestServer.start();
        ActivityMain main = abrirComAna(server);
        FragmentListOfProducts tela = abrirCategoria(main, "Lanches", FragmentListOfProducts.class);
        EditText busca = (EditText) tela.getView().findViewById(R.id.edt_pesquisa);
        // The trailing s makes the term match nothing, so the empty panel shows first.
        busca.setText("saladas");
        esperar(800);
        View vazio = tela.getView().findViewById(R.id.ll_busca_vazia);
        TestServer.waitFor(() -> vazio.getVisibility() == View.VISIBLE);

        busca.getText().delete(6, 7); // backspace: "salada" is left
        esperar(800);
        // The shortened term is searched again and finds the salad burger, and the OK button stays
        // visible.
        TestServer.waitFor(() -> linhas(lista(tela)).equals(Arrays.asList("Produtos", "X-Salada")));
        assertTrue(visivel(tela.getView(), R.id.btn_ok_pesquisa));
    }
}
