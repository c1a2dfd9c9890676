/*
 * Robolectric tests for a place's menu screen. They cover the category list with its delayed
 * product search, and opening a category or the pizza menu. They also cover favouriting the place
 * with and without a signed-in account, the order-type choice and what it stores, and the star row
 * for the rating. A stub server backs every test. The private helpers advance the main looper's
 * clock and read favourites straight from the server's store.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivitySocialLogin;
import br.com.vallavel.socialplace.activity.ContaDeTeste;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.pizza.FragmentPizzaMenu;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentPlaceCardapioTest {

    private static void esperar(long ms) {
        // Idling the paused main looper over a span runs every task posted within it at once, so
        // timed delays pass without real waiting.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private static boolean favoritoNoServidor(StubServer server, String userId, String restaurantId) {
        // The store is read under the server's lock, so a request handled at the same moment
        // cannot change the users array mid-scan.
        synchronized (server) {
            // Finds the user by _id and checks whether the restaurant id appears in the serialised
            // fav_places array; the check is a substring match on the JSON text.
            for (JsonElement u : server.store().getAsJsonArray("users"))
                if (userId.equals(u.getAsJsonObject().get("_id").getAsString()))
                    return u.getAsJsonObject().getAsJsonArray("fav_places").toString().contains(restaurantId);
        }
        // An unknown user counts as not having the favourite.
        return false;
    }

    @Test
    public void cardapioComCategoriasPesquisaEAberturaDeCategoria() {
        TestServer.start();
        ActivityMain main = abrir(null);
        FragmentPlaceCardapio cardapio = abrirCardapio(main, "Cantina Savassi");
        View v = cardapio.getView();
        RecyclerView rv = (RecyclerView) v.findViewById(R.id.lv_fragment_chats);
        // Meus Favoritos leads the list ahead of the four menu categories.
        assertEquals(Arrays.asList("Meus Favoritos", "Pizza", "Lanches", "Bebidas", "Combos"), linhas(rv));
        // The favourites tip is for logged-in users only.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Rua Pernambuco, 100 - Savassi, Belo Horizonte - MG",
                ((TextView) v.findViewById(R.id.tv_fragment_place_basic_info_screen_address)).getText().toString());

        // The search runs 800 ms after the typing stops, over the products of the whole menu.
        EditText pesquisa = (EditText) v.findViewById(R.id.edt_pesquisa);
        TestServer.waitFor(() -> v.findViewById(R.id.pb_search_loading).getVisibility() == View.GONE); // products for the search loaded
        pesquisa.setText("hamburguer");
        // 500 ms is short of the 800 ms delay, so the list must still hold all five rows.
        esperar(500);
        assertEquals(5, rv.getAdapter().getItemCount());
        // Once the delay has passed, only the category that holds a matching product stays.
        TestServer.waitFor(() -> linhas(rv).equals(Collections.singletonList("Lanches")));

        // The category's products (for a user who has seen the first-time carousel and filter hint).
        SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaOpened(false);
        SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaFilterOpened(false);
        tocar(rv, "Lanches");
        FragmentListOfProducts produtos = esperarTela(main, FragmentListOfProducts.class);
        // The category screen gets the search text, and the category's products as a string, in
        // its arguments.
        assertEquals("hamburguer", produtos.getArguments().getString("search_text"));
        assertTrue(produtos.getArguments().getString("bundle_list_products").contains("X-Burger"));

        // Back on the menu the search is cleared and every category is there again.
        main.onBackPressed();
        FragmentPlaceCardapio devolta = esperarTela(main, FragmentPlaceCardapio.class);
        RecyclerView rv2 = esperarLinhas(devolta.getView(), R.id.lv_fragment_chats);
        TestServer.waitFor(() -> linhas(rv2).size() == 5);

        // The pizza category opens its own menu screen instead of the product list, and passes a
        // MenuModel whose type is Pizza.
        tocar(rv2, "Pizza");
        FragmentPizzaMenu pizza = esperarTela(main, FragmentPizzaMenu.class);
        assertEquals("Pizza", ((br.com.vallavel.socialplace.services.model.MenuModel) pizza.getArguments().getSerializable("menu_model")).getType());
    }

    @Test
    public void favoritoComLoginEPedidoDeLoginSemEle() {
        StubServer server = TestServer.start();
        ActivityMain main = abrir(null);
        FragmentPlaceCardapio cardapio = abrirCardapio(main, "Café Pampulha");
        View fav = cardapio.getView().findViewById(R.id.icone_fav);
        // The favourite icon is shown even without an account.
        assertEquals(View.VISIBLE, fav.getVisibility());

        // Without an account the tap starts the social login activity for a result instead of
        // saving anything.
        fav.performClick();
        assertEquals(ActivitySocialLogin.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // After signing in with a test account, the same tap selects the icon once the server has
        // stored the place.
        ContaDeTeste.entrar(server, "u_carla");
        fav.performClick();
        TestServer.waitFor(fav::isSelected);
        assertTrue(favoritoNoServidor(server, "u_carla", "rest_pampulha"));

        // Removing asks for confirmation first; only the positive button clears the icon and the
        // server entry.
        fav.performClick();
        MaterialDialog confirmar = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Deseja remover este favorito?", confirmar.getContentView().getText().toString());
        confirmar.getActionButton(DialogAction.POSITIVE).performClick();
        TestServer.waitFor(() -> !fav.isSelected());
        assertFalse(favoritoNoServidor(server, "u_carla", "rest_pampulha"));
    }

    @Test
    public void tipoDoPedidoEscolhidoEGuardado() {
        TestServer.start();
        ActivityMain main = abrir(null);

        // A place with delivery only: explained once, then chosen by itself.
        FragmentPlaceCardapio lourdes = abrirCardapio(main, "Sushi Lourdes");
        boolean[] escolhido = {false};
        // chooseCase gets the place from the arguments and a callback that flips a one-element
        // array, since a lambda can capture only effectively final locals.
        lourdes.chooseCase((PlaceModel) lourdes.getArguments().getSerializable("placeID"), false, null, () -> escolhido[0] = true);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        MaterialDialog explicacao = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Ticking cb_dsa before continuing stores the flag for auto-selected choice 2, which the
        // last assertion reads.
        explicacao.getCustomView().findViewById(R.id.cb_dsa).performClick();
        explicacao.getCustomView().findViewById(R.id.btn_continuar).performClick();
        esperar(100);
        assertTrue(escolhido[0]);
        assertEquals(2, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose());
        assertTrue(SocialPlaceApp.getGlobalContext().isChooseCaseAutoSelectionDontShowAgain(2, false));
        main.onBackPressed();

        // A place with every type: the comanda number is asked for and kept.
        FragmentPlaceCardapio savassi = abrirCardapio(main, "Cantina Savassi");
        escolhido[0] = false;
        savassi.chooseCase((PlaceModel) savassi.getArguments().getSerializable("placeID"), false, null, () -> escolhido[0] = true);
        // The wait also requires the comanda option row to be visible, so the choice dialog's
        // custom view must be fully built for a place that offers that type.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView() != null
                && ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.llChoseCaseComanda).getVisibility() == View.VISIBLE);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView().findViewById(R.id.llChoseCaseComanda).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        MaterialDialog comanda = (MaterialDialog) ShadowDialog.getLatestDialog();
        // Confirming an empty number is refused with a toast, and the dialog stays open.
        comanda.getCustomView().findViewById(R.id.bt_confirme_comanda_facil).performClick();
        assertEquals("Informe o número da Comanda", ShadowToast.getTextOfLatestToast());
        assertTrue(comanda.isShowing());
        ((EditText) comanda.getCustomView().findViewById(R.id.ed_comanda_facil)).setText("12");
        // With 12 typed, the callback runs, the number is saved and the stored choice becomes 4.
        comanda.getCustomView().findViewById(R.id.bt_confirme_comanda_facil).performClick();
        assertTrue(escolhido[0]);
        assertEquals("12", SocialPlaceApp.getGlobalContext().getComanda());
        assertEquals(4, SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose());
    }

    @Test
    public void estrelasMostramANotaDoLugar() {
        TestServer.start();
        ActivityMain main = abrir(null);
        // Votes 5 and 4: a rating of 4.5 lights four stars.
        View v = abrirCardapio(main, "Cantina Savassi").getView();
        int[] estrelas = {R.id.iv_fragment_place_basic_info_screen_um, R.id.iv_fragment_place_basic_info_screen_dois,
                R.id.iv_fragment_place_basic_info_screen_tres, R.id.iv_fragment_place_basic_info_screen_quatro,
                R.id.iv_fragment_place_basic_info_screen_cinco};
        List<Boolean> acesas = new ArrayList<>();
        for (int id : estrelas) {
            // Each star's drawable is a GradientDrawable whose default colour tells lit from
            // unlit; the fifth must stay unlit, so 4.5 is not rounded up.
            GradientDrawable estrela = (GradientDrawable) ((ImageView) v.findViewById(id)).getDrawable();
            acesas.add(estrela.getColor().getDefaultColor() == 0xFFFFC107); // _star_on's colour
        }
        assertEquals(Arrays.asList(true, true, true, true, false), acesas);
    }
}
