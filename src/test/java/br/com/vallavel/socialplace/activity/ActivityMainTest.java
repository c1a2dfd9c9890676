/*
 * Robolectric tests of ActivityMain, mostly through the TelaPrincipal helpers that open the
 * activity, wait for a fragment on screen, and read or tap RecyclerView rows by their text. Each
 * test resets the StubServer with TestServer.start, so the place list begins with the three seed
 * places. The tests cover the path from the list to a place's menu, the first-run tutorial, and a
 * deep link. They also cover the filter round trip through ActivityFiltro and the notifications
 * opened from the action bar.
 */
package br.com.vallavel.socialplace.activity;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterNotifications;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.notification.FragmentNotification;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.ExpandableList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;

import java.util.Arrays;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMainTest {

    /**
     * Callers poll this inside waitFor, because the name is set by a server reply delivered on the
     * main looper.
     */
    private static String nomeNoCardapio(FragmentPlaceCardapio cardapio) {
        return ((TextView) cardapio.getView().findViewById(R.id.tv_fragment_place_basic_info_screen_nome)).getText().toString();
    }

    @Test
    public void locaisDoServidorListadosEToqueAbreOCardapio() {
        TestServer.start();
        ActivityMain main = abrir(null);
        FragmentListOfPlaces lista = esperarTela(main, FragmentListOfPlaces.class);
        RecyclerView rv = esperarLinhas(lista.getView(), R.id.rv_places);
        // Rows come in the server's order, and tapping picks a row by its text.
        assertEquals(Arrays.asList("Cantina Savassi", "Sushi Lourdes", "Café Pampulha"), linhas(rv));

        tocar(rv, "Sushi Lourdes");
        FragmentPlaceCardapio cardapio = esperarTela(main, FragmentPlaceCardapio.class);
        TestServer.waitFor(() -> "Sushi Lourdes".equals(nomeNoCardapio(cardapio)));
        // ActivityMain keeps a reference to the open menu fragment, and going back clears it, as
        // asserted below.
        assertEquals(cardapio, main.getFragmentPlaceCardapioOpened());

        main.onBackPressed();
        lista = esperarTela(main, FragmentListOfPlaces.class);
        // Back returns to the list with its three places still loaded.
        assertEquals(3, ((RecyclerView) lista.getView().findViewById(R.id.rv_places)).getAdapter().getItemCount());
        assertNull(main.getFragmentPlaceCardapioOpened());
    }

    @Test
    public void tutorialSoNaPrimeiraAbertura() {
        TestServer.start();
        // The first instance shows the tutorial with three pages, and its close button hides it.
        ActivityMain primeira = iniciar(null);
        View tutorial = primeira.findViewById(R.id.container_tutorial);
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertEquals(3, ((ViewPager) primeira.findViewById(R.id.vp_tutorial)).getAdapter().getCount());
        primeira.findViewById(R.id.btn_tutorial_fechar).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());

        // A second instance in the same test does not show the tutorial, so whether it was seen is
        // kept outside the activity.
        ActivityMain segunda = iniciar(null);
        assertEquals(View.GONE, segunda.findViewById(R.id.container_tutorial).getVisibility());
    }

    @Test
    public void linkAbreORestauranteSobreALista() {
        TestServer.start();
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("socialplace://restaurant/rest_lourdes")).addCategory(Intent.CATEGORY_BROWSABLE);
        // Resolving the implicit intent through the package manager checks that the manifest's
        // filter sends the restaurant link to ActivityMain; the link is then made explicit with
        // the resolved package and class.
        ResolveInfo quem = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(link, PackageManager.MATCH_DEFAULT_ONLY);
        assertEquals(ActivityMain.class.getName(), quem.activityInfo.name);
        ActivityMain main = abrir(link.setClassName(quem.activityInfo.packageName, quem.activityInfo.name));
        // The id at the end of the path opens that restaurant's menu over the list, and back shows
        // the list again.
        FragmentPlaceCardapio cardapio = esperarTela(main, FragmentPlaceCardapio.class);
        TestServer.waitFor(() -> "Sushi Lourdes".equals(nomeNoCardapio(cardapio)));
        main.onBackPressed();
        esperarTela(main, FragmentListOfPlaces.class);

        // A link without the id (or of another kind) leaves the app on the list.
        ActivityMain semId = abrir(new Intent(Intent.ACTION_VIEW, Uri.parse("https://socialplace.example/restaurant/")));
        esperarTela(semId, FragmentListOfPlaces.class);
        // Zero back stack entries means no menu fragment was pushed for the link without an id.
        assertEquals(0, semId.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void filtroDevolveMenosLocais() {
        TestServer.start();
        ActivityMain main = abrir(null);
        FragmentListOfPlaces lista = esperarTela(main, FragmentListOfPlaces.class);
        esperarLinhas(lista.getView(), R.id.rv_places);

        lista.getView().findViewById(R.id.btn_filtro).performClick();
        ShadowActivity.IntentForResult pedido = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(ActivityFiltro.class.getName(), pedido.intent.getComponent().getClassName());
        LocationModel local = (LocationModel) pedido.intent.getSerializableExtra(ActivityFiltro.BUNDLE_LOCATION);
        // The list passes its current location to ActivityFiltro as a serializable extra.
        assertEquals(-19.9375, local.getLat(), 1e-6);

        ActivityFiltro filtro = Robolectric.buildActivity(ActivityFiltro.class, pedido.intent).setup().get();
        // The filter's content becomes visible after its options load, so ticking a cuisine waits
        // for it.
        TestServer.waitFor(() -> filtro.findViewById(R.id.container_dad).getVisibility() == View.VISIBLE);
        // The cuisine "japonesa" ticked in the filter's list of tags.
        ExpandableList cozinhas = (ExpandableList) filtro.findViewById(R.id.list_cozinha);
        int japonesa = -1;
        // Searches the cuisine adapter for the tag "japonesa"; the index is reused on the reopened
        // filter, which relies on the same order of tags.
        for (int i = 0; i < cozinhas.getAdapter().getCount(); i++) if ("japonesa".equals(cozinhas.getAdapter().getItem(i))) japonesa = i;
        // getView with no recycled view builds the row, here a CheckBox, and clicking it ticks the
        // tag.
        cozinhas.getAdapter().getView(japonesa, null, cozinhas).performClick();
        filtro.findViewById(R.id.btn_aplicar).performClick();
        TestServer.waitFor(filtro::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(filtro).getResultCode());

        // Results are not routed between activities built separately, so the filter's result
        // intent is handed to ActivityMain by hand.
        shadowOf(main).receiveResult(pedido.intent, Activity.RESULT_OK, shadowOf(filtro).getResultIntent());
        RecyclerView rv = (RecyclerView) lista.getView().findViewById(R.id.rv_places);
        // The same RecyclerView now holds only Sushi Lourdes, the place the server matches to the
        // tag.
        assertEquals(Arrays.asList("Sushi Lourdes"), linhas(rv));

        // The next opening of the filter starts from the filter applied.
        lista.getView().findViewById(R.id.btn_filtro).performClick();
        Intent reaberto = shadowOf(main).getNextStartedActivityForResult().intent;
        // The applied filter goes back to ActivityFiltro as a JSON string in BUNDLE_FILTER, with
        // the tag in its tags array.
        assertTrue(reaberto.getStringExtra(ActivityFiltro.BUNDLE_FILTER).contains("\"tags\":[\"japonesa\"]"));

        // Shown ticked there and unticked, the cuisine is no longer sent: every place comes back.
        ActivityFiltro refiltro = Robolectric.buildActivity(ActivityFiltro.class, reaberto).setup().get();
        ExpandableList marcadas = (ExpandableList) refiltro.findViewById(R.id.list_cozinha);
        // The new filter screen is built from that extra, so the tag's checkbox starts ticked.
        CheckBox marcada = (CheckBox) marcadas.getAdapter().getView(japonesa, null, marcadas);
        assertTrue(marcada.isChecked());
        marcada.performClick();
        refiltro.findViewById(R.id.btn_aplicar).performClick();
        TestServer.waitFor(refiltro::isFinishing);
        // After unticking, the filter carries an empty tags array rather than leaving the field
        // out.
        assertTrue(shadowOf(refiltro).getResultIntent().getStringExtra(ActivityFiltro.BUNDLE_FILTER).contains("\"tags\":[]"));
        shadowOf(main).receiveResult(reaberto, Activity.RESULT_OK, shadowOf(refiltro).getResultIntent());
        // An empty tags array brings back all three places in their first order.
        assertEquals(Arrays.asList("Cantina Savassi", "Sushi Lourdes", "Café Pampulha"), linhas(rv));
    }

    @Test
    public void notificacoesPelaBarraDeAcao() {
        StubServer server = TestServer.start();
        ActivityMain main = abrir(null);
        esperarTela(main, FragmentListOfPlaces.class);

        // Nobody logged in: the login screen opens.
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notificacoes));
        // With no one logged in, the item opens ActivitySocialLogin instead of the notifications.
        assertEquals(ActivitySocialLogin.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        ContaDeTeste.entrar(server, "u_ana");
        main.onOptionsItemSelected(new RoboMenuItem(R.id.action_notificacoes));
        FragmentNotification notificacoes = esperarTela(main, FragmentNotification.class);
        ListView lv = (ListView) notificacoes.getView().findViewById(R.id.lv_fragment_notifications);
        // The adapter is set when the server's notifications arrive, so the test waits for it
        // before reading row 0.
        TestServer.waitFor(() -> lv.getAdapter() != null);
        assertEquals("Terça da Pizza", ((ListAdapterNotifications) lv.getAdapter()).getItem(0).getTitle());

        notificacoes.getView().findViewById(R.id.bt_fragment_notifications_pessoas).performClick();
        // The people button loads a different list into the adapter, here holding a single
        // notification.
        TestServer.waitFor(() -> "Bem-vinda!".equals(((ListAdapterNotifications) lv.getAdapter()).getItem(0).getTitle()));
        assertEquals(1, lv.getAdapter().getCount());

        main.onBackPressed();
        // Back from the notifications returns to the list.
        esperarTela(main, FragmentListOfPlaces.class);
    }
}
