package br.com.vallavel.socialplace.fragment.mapa.place;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.esperarLinhas;
import static br.com.vallavel.socialplace.activity.TelaPrincipal.esperarTela;
import static br.com.vallavel.socialplace.activity.TelaPrincipal.tocar;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ContaDeTeste;
import br.com.vallavel.socialplace.activity.TelaPrincipal;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentMeuPedidoCarrinho;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

/**
 * The product and cart screens as a user takes them: Ana logged in, the app opened on the places,
 * "Cantina Savassi" tapped, a category of its menu tapped, rows read and their buttons tapped, the
 * order-type chooser answered with "Delivery", the cart opened from its bar.
 */
public final class Loja {
    private Loja() {}

    /** A record of the server's store (products, users, orders...) by its _id. */
    public static JsonObject doServidor(StubServer server, String colecao, String id) {
        for (JsonElement e : server.store().getAsJsonArray(colecao))
            if (id.equals(e.getAsJsonObject().get("_id").getAsString())) return e.getAsJsonObject();
        return null;
    }

    /** The seed's Ana logged in (a returning user: no first-time hints) and the app opened on the places. */
    public static ActivityMain abrirComAna(StubServer server) {
        ContaDeTeste.entrar(server, "u_ana");
        SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaOpened(false);
        SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaFilterOpened(false);
        return TelaPrincipal.abrir(null);
    }

    /** From the list of places: Cantina Savassi's menu, then the category tapped. */
    public static <T extends Fragment> T abrirCategoria(ActivityMain main, String categoria, Class<T> tela) {
        FragmentListOfPlaces lista = esperarTela(main, FragmentListOfPlaces.class);
        tocar(esperarLinhas(lista.getView(), R.id.rv_places), "Cantina Savassi");
        FragmentPlaceCardapio cardapio = esperarTela(main, FragmentPlaceCardapio.class);
        TestServer.waitFor(() -> lista(cardapio).getAdapter() != null && lista(cardapio).getAdapter().getItemCount() > 1);
        tocar(lista(cardapio), categoria);
        T aberta = esperarTela(main, tela);
        if (aberta instanceof FragmentListOfProducts) esperarProdutos((FragmentListOfProducts) aberta);
        return aberta;
    }

    /** The product list shows its rows once the category's icon has been tried. */
    public static FragmentListOfProducts esperarProdutos(FragmentListOfProducts tela) {
        TestServer.waitFor(() -> lista(tela).getAdapter() != null);
        return tela;
    }

    public static RecyclerView lista(Fragment tela) {
        return (RecyclerView) tela.getView().findViewById(R.id.lv_fragment_chats);
    }

    /** The row of the list whose view id shows texto, freshly bound (its listeners act on its item). */
    @SuppressWarnings("unchecked")
    public static View linhaCom(RecyclerView rv, int id, String texto) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            View v = holder.itemView.findViewById(id);
            if (v != null && texto.equals(((TextView) v).getText().toString())) return holder.itemView;
        }
        throw new AssertionError("sem linha " + texto);
    }

    public static View linha(RecyclerView rv, String produto) {
        return linhaCom(rv, R.id.tv_cell_specific_product_title, produto);
    }

    /** The view under raiz that shows exactly texto. */
    public static View porTexto(View raiz, String texto) {
        if (raiz instanceof TextView && texto.equals(((TextView) raiz).getText().toString())) return raiz;
        if (raiz instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) raiz).getChildCount(); i++) {
                View v = porTexto(((ViewGroup) raiz).getChildAt(i), texto);
                if (v != null) return v;
            }
        return null;
    }

    public static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    public static String quantidadeNaLinha(RecyclerView rv, String produto) {
        return texto(linha(rv, produto), R.id.tv_item_produto_contador);
    }

    public static boolean visivel(View raiz, int id) {
        return raiz.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The cart bar's text ("2 itens"), or null while the bar is hidden. */
    public static String barra(Fragment tela) {
        View bar = tela.getView().findViewById(R.id.carrinho_bar);
        return bar == null || bar.getVisibility() != View.VISIBLE ? null : texto(bar, R.id.tv_carrinho_bar_quantidade);
    }

    /** The stored cart entry of the product, or null. */
    public static TableOrderedModel noCarrinho(String productId) {
        for (TableOrderedModel item : SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder())
            if (productId.equals(item.getOrder_id())) return item;
        return null;
    }

    /** Waits for the entry's stock check to end. */
    public static TableOrderedModel esperarValidacao(String productId) {
        TestServer.waitFor(() -> noCarrinho(productId) != null && !noCarrinho(productId).isStatusLoader());
        return noCarrinho(productId);
    }

    /** Answers the order-type chooser (shown once the server's pre-login data arrives) with "Delivery". */
    public static void escolherDelivery() {
        TestServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d != null && d.isShowing() && d.findViewById(R.id.llChoseCaseDelivery) != null
                    && d.findViewById(R.id.llChoseCaseDelivery).getVisibility() == View.VISIBLE;
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.llChoseCaseDelivery).performClick();
    }

    /** The quantity popup of a long press on "+", answered with the quantity. */
    public static void informarQuantidade(View linha, int quantidade) {
        linha.findViewById(R.id.btn_mais).performLongClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edt_quantity)).setText(String.valueOf(quantidade));
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** The latest dialog, once one showing this text is up. */
    public static MaterialDialog esperarDialogo(String texto) {
        TestServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && porTexto(d.getWindow().getDecorView(), texto) != null;
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Lets time pass on the main looper (the 800 ms search wait, the cart's 2 s wait). */
    public static void esperar(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Drinks put in Ana's cart with the quantity popup (as delivery), then the cart opened from its bar. */
    public static FragmentMeuPedidoCarrinho carrinhoComBebidas(ActivityMain main, Object... nomeEQuantidade) {
        FragmentListOfProducts tela = abrirCategoria(main, "Bebidas", FragmentListOfProducts.class);
        for (int i = 0; i < nomeEQuantidade.length; i += 2) {
            informarQuantidade(linha(lista(tela), (String) nomeEQuantidade[i]), (Integer) nomeEQuantidade[i + 1]);
            if (i == 0) escolherDelivery();
            int linhas = i / 2 + 1;
            TestServer.waitFor(() -> SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().size() == linhas
                    && !SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().get(linhas - 1).isStatusLoader());
        }
        return abrirCarrinho(main, tela);
    }

    public static FragmentMeuPedidoCarrinho abrirCarrinho(ActivityMain main, Fragment tela) {
        tela.getView().findViewById(R.id.carrinho_bar).performClick();
        FragmentMeuPedidoCarrinho carrinho = esperarTela(main, FragmentMeuPedidoCarrinho.class);
        esperarTotal(carrinho);
        return carrinho;
    }

    /** Waits until the cart has priced the order and payment is on. */
    public static void esperarTotal(FragmentMeuPedidoCarrinho carrinho) {
        View pagar = carrinho.getView().findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta);
        TestServer.waitFor(() -> pagar.isEnabled() && itens(carrinho).getAdapter() != null);
    }

    public static RecyclerView itens(FragmentMeuPedidoCarrinho carrinho) {
        return (RecyclerView) carrinho.getView().findViewById(R.id.lv_activity_meus_pedidos_delivery_pedidos);
    }

    public static View linhaDoCarrinho(FragmentMeuPedidoCarrinho carrinho, String titulo) {
        return linhaCom(itens(carrinho), R.id.txt_titulo, titulo);
    }
}
