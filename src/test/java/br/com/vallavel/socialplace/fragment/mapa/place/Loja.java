package br.com.vallavel.socialplace.fragment.mapa.place;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.esperarLinhas;
import static br.com.vallavel.socialplace.activity.TelaPrincipal.esperarTela;
import static br.com.vallavel.socialplace.activity.TelaPrincipal.tocar;

import android.app.Dialog;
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
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import stubserver.StubServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Test steps of the product screens as a user takes them: Ana logged in, the app opened on the
 * places, "Cantina Savassi" tapped, a category of its menu tapped; product rows read and their
 * buttons tapped; the order-type chooser answered with "Delivery"; the cart as stored.
 */
public final class Loja {
    private Loja() {}

    /** The seed's Ana logged in (returning user: no first-time hints) and the app opened on the places. */
    public static ActivityMain abrirComAna(StubServer server) {
        ContaDeTeste.entrar(server, "u_ana");
        SocialPlaceApp app = SocialPlaceApp.getGlobalContext();
        app.saveFirstTimeCategoriaOpened(false);
        app.saveFirstTimeCategoriaFilterOpened(false);
        return TelaPrincipal.abrir(null);
    }

    /** From the list of places: Cantina Savassi's menu, then the category tapped. */
    public static <T extends Fragment> T abrirCategoria(ActivityMain main, String categoria, Class<T> tela) {
        FragmentListOfPlaces lista = esperarTela(main, FragmentListOfPlaces.class);
        tocar(esperarLinhas(lista.getView(), R.id.rv_places), "Cantina Savassi");
        FragmentPlaceCardapio cardapio = esperarTela(main, FragmentPlaceCardapio.class);
        RecyclerView categorias = (RecyclerView) cardapio.getView().findViewById(R.id.lv_fragment_chats);
        TestServer.waitFor(() -> categorias.getAdapter() != null && categorias.getAdapter().getItemCount() > 1);
        tocar(categorias, categoria);
        return esperarTela(main, tela);
    }

    public static RecyclerView lista(Fragment tela) {
        return (RecyclerView) tela.getView().findViewById(R.id.lv_fragment_chats);
    }

    /** The row of the product named nome, freshly bound (its buttons act on the product). */
    @SuppressWarnings("unchecked")
    public static View linha(RecyclerView rv, String nome) {
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) rv.getAdapter();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            RecyclerView.ViewHolder holder = adapter.createViewHolder(rv, adapter.getItemViewType(i));
            adapter.bindViewHolder(holder, i);
            TextView titulo = (TextView) holder.itemView.findViewById(R.id.tv_cell_specific_product_title);
            if (titulo != null && nome.equals(titulo.getText().toString())) {
                return holder.itemView;
            }
        }
        throw new AssertionError("sem produto " + nome);
    }

    public static String texto(View raiz, int id) {
        return ((TextView) raiz.findViewById(id)).getText().toString();
    }

    public static String quantidadeNaLinha(RecyclerView rv, String nome) {
        return texto(linha(rv, nome), R.id.tv_item_produto_contador);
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

    /** Waits for the stock check of the entry to end. */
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

    /** The latest dialog, once one with this button text is showing. */
    public static MaterialDialog esperarDialogo(String textoBotao) {
        TestServer.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            return d instanceof MaterialDialog && d.isShowing() && textos(d.getWindow().getDecorView()).contains(textoBotao);
        });
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Every text shown under the view, one per line. */
    public static String textos(View view) {
        StringBuilder sb = new StringBuilder();
        juntar(view, sb);
        return sb.toString();
    }

    private static void juntar(View view, StringBuilder sb) {
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView) sb.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) juntar(((ViewGroup) view).getChildAt(i), sb);
    }

    /** Lets the 800 ms search wait pass. */
    public static void esperar(long ms) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }
}
