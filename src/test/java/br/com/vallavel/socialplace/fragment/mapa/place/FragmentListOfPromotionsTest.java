/*
 * Robolectric tests for the promotions screen. One reaches it from a place menu's header switch,
 * opens a promotion in a web view and goes back. The other opens a promotion straight from a
 * restaurant id passed in the fragment arguments. Each test starts the stub server and checks the
 * custom action bar's restaurant title.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.RecyclerView;
import android.webkit.WebView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class FragmentListOfPromotionsTest {

    @Test
    public void promocoesListadasEUmaAberta() {
        TestServer.start();
        ActivityMain main = abrir(null);
        FragmentPlaceCardapio cardapio = abrirCardapio(main, "Cantina Savassi");

        // The places/promotions switch of the menu's header.
        cardapio.getView().findViewById(R.id.tv_promo_guide).performClick();
        FragmentListOfPromotions promocoes = esperarTela(main, FragmentListOfPromotions.class);
        RecyclerView rv = esperarLinhas(promocoes.getView(), R.id.rv_promotions);
        // Both promotions are expected, in this order.
        assertEquals(Arrays.asList("Terça da Pizza", "Rodízio em dobro"), linhas(rv));

        tocar(rv, "Rodízio em dobro");
        FragmentPromotionInstagram instagram = esperarTela(main, FragmentPromotionInstagram.class);
        WebView webView = (WebView) instagram.getView().findViewById(R.id.webView);
        // The shadow WebView records the last URL passed to it, so the test checks the promotion's
        // post address without loading anything.
        assertEquals("https://www.instagram.com/p/rodizio-em-dobro/", shadowOf(webView).getLastLoadedUrl());
        // The action bar must be showing in custom mode, and its title names the restaurant that
        // runs the promotion, not the place whose menu was open.
        assertTrue(ActivityMain.actionBar.isShowing());
        assertTrue((ActivityMain.actionBar.getDisplayOptions() & ActionBar.DISPLAY_SHOW_CUSTOM) != 0);
        assertEquals("Sushi Lourdes", ((TextView) ActivityMain.actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro)).getText().toString());

        // The custom back button must return to the promotions list.
        ActivityMain.actionBar.getCustomView().findViewById(R.id.ib_voltar).performClick();
        esperarTela(main, FragmentListOfPromotions.class);
    }

    @Test
    public void promocaoAbertaPeloIdDoRestaurante() {
        TestServer.start();
        ActivityMain main = abrir(null);
        esperarTela(main, FragmentListOfPlaces.class);
        // Only the restaurant id is passed, so the fragment has to find that restaurant's running
        // promotion itself.
        Bundle argumentos = new Bundle();
        argumentos.putString(FragmentPromotionInstagram.BUNDLE_RESTAURANT_ID, "rest_lourdes");
        main.requestFragment(new FragmentPromotionInstagram(), argumentos);

        // Its running promotion is shown, with the restaurant's name.
        WebView webView = (WebView) esperarTela(main, FragmentPromotionInstagram.class).getView().findViewById(R.id.webView);
        // Polling is needed because the address is loaded only after the server answers.
        TestServer.waitFor(() -> "https://www.instagram.com/p/rodizio-em-dobro/".equals(shadowOf(webView).getLastLoadedUrl()));
        assertEquals("Sushi Lourdes", ((TextView) ActivityMain.actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro)).getText().toString());
    }
}
