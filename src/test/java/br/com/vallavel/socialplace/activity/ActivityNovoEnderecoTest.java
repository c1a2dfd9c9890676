/*
 * Robolectric tests for the new-address form, ActivityNovoEndereco, run against a stub server that
 * is started again before each test. The tests fill the form from a postcode, from a picked place,
 * from the device location, and through the state, city and district search screens, and they
 * check the order in which saving validates the fields. The helpers open the form and wait until
 * its loading container is hidden, so assertions run only after its startup requests finish. Some
 * tests edit the server's store under a lock on the server, or cut the network with
 * TestServer.semRede, before the form reacts. escolherNaLista drives a search screen and returns
 * the intent that reopens the form.
 */
package br.com.vallavel.socialplace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.NumberPicker;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.utils.ShadowGeocoderFixo;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.location.places.ui.PlaceAutocompleteActivity;
import com.google.android.gms.maps.model.LatLng;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGeocoderFixo.class)
public class ActivityNovoEnderecoTest {

    /**
     * Set anew in setUp for every test; tests read and edit its JSON store directly, and it is
     * also passed to ContaDeTeste.entrar to log a user in.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    /** The form as the district search reopens it: state, city and district chosen; pre-login loaded. */
    private static ActivityNovoEndereco formulario(String bairro) {
        // These extras are the state and city that the district search hands back. A fresh form
        // for a known city finishes at once and starts the district search, as
        // estadoCidadeEBairroEscolhidosNasSuasTelas shows. Passing them here is what keeps the
        // form open for the test.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNovoEndereco.class)
                .putExtra("estado_actual", ContaDeTeste.uf("uf_mg", "Minas Gerais", "MG"))
                .putExtra("cidade_actual", ContaDeTeste.cidade("cid_bh", "Belo Horizonte"));
        // Every caller in this class passes null, which leaves the district field empty.
        if (bairro != null) intent.putExtra("bairro_actual", bairro);
        return aberto(intent);
    }

    private static ActivityNovoEndereco aberto(Intent intent) {
        // setup() takes the activity through create, start and resume. The wait below then blocks
        // until the form hides pb_container_endereco, which these tests treat as the end of its
        // startup loading.
        final ActivityNovoEndereco form = Robolectric.buildActivity(ActivityNovoEndereco.class, intent).setup().get();
        TestServer.waitFor(() -> form.findViewById(R.id.pb_container_endereco).getVisibility() == View.GONE);
        return form;
    }

    private static String texto(ActivityNovoEndereco form, int id) {
        // A field the form never filled reads as "", so callers can use isEmpty() or a length
        // check to mean "not yet filled".
        return ((EditText) form.findViewById(id)).getText().toString();
    }

    @Test
    public void cepPreencheOFormulario() {
        ActivityNovoEndereco form = formulario(null);
        ((EditText) form.findViewById(R.id.et_cep)).setText("30140071");
        // The postcode lookup finishes asynchronously. The wait needs both the city and the street
        // to be set, so the assertions below never see a form that is only partly filled.
        TestServer.waitFor(() -> !texto(form, R.id.et_cidade).isEmpty() && texto(form, R.id.et_address).length() > 0);

        // The eight typed digits come back in masked 5-3 form: 30140071 becomes 30140-071.
        assertEquals("30140-071", texto(form, R.id.et_cep));
        assertEquals("Rua Pernambuco", texto(form, R.id.et_address));
        assertEquals("Savassi", texto(form, R.id.et_bairro));
        assertEquals("Belo Horizonte", texto(form, R.id.et_cidade));
        assertEquals("MG", texto(form, R.id.et_uf));

        // A postcode the service does not know: its message, and the field is cleared.
        ((EditText) form.findViewById(R.id.et_cep)).setText("99999999");
        // The cleared field is the sign that the failed lookup has finished, so the toast is read
        // only after it.
        TestServer.waitFor(() -> texto(form, R.id.et_cep).isEmpty());
        assertEquals("CEP não encontrado.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void estadoCidadeEBairroEscolhidosNasSuasTelas() {
        // A fresh form goes straight to the districts of the place's city.
        ActivityNovoEndereco form = Robolectric.buildActivity(ActivityNovoEndereco.class).setup().get();
        // With no extras, the wait ends when the form finishes itself after it starts the district
        // search.
        TestServer.waitFor(form::isFinishing);
        Intent paraBairro = shadowOf(form).getNextStartedActivity();
        assertEquals(ActivitySearchDistrict.class.getName(), paraBairro.getComponent().getClassName());
        // The district search receives the place's city, cid_bh, as a serializable CidadeLocal
        // under "cidade_bundle".
        assertEquals("cid_bh", ((CidadeLocal) paraBairro.getSerializableExtra("cidade_bundle")).get_id());

        // The search ignores accents: "funcionarios" finds "Funcionários".
        Intent volta = escolherNaLista(ActivitySearchDistrict.class, paraBairro, "funcionarios", "Funcionários");
        assertEquals("Funcionários", volta.getStringExtra("bairro_actual"));
        // FLAG_ACTIVITY_FORWARD_RESULT means that a result set by the reopened form goes to
        // whoever started the first form.
        assertTrue((volta.getFlags() & Intent.FLAG_ACTIVITY_FORWARD_RESULT) != 0);
        // The form is rebuilt from the returned intent as a new instance; the old instance does
        // not receive a result.
        form = aberto(volta);
        assertEquals("Funcionários", texto(form, R.id.et_bairro));
        assertEquals("Belo Horizonte", texto(form, R.id.et_cidade));
        assertEquals("MG", texto(form, R.id.et_uf));

        // Another state clears the city.
        form.findViewById(R.id.et_uf).performClick();
        ((NumberPicker) form.findViewById(R.id.np_uf)).setValue(1);
        // Index 1 of the picker gives "SP" in the state list loaded from the stub server. The
        // button copies the picked state into et_uf.
        form.findViewById(R.id.btn_np_uf).performClick();
        assertEquals("SP", texto(form, R.id.et_uf));
        // The city is cleared because the old city belonged to the previous state.
        assertEquals("", texto(form, R.id.et_cidade));

        form.findViewById(R.id.et_cidade).performClick();
        // Tapping the city field starts the city search with the newly chosen state, read back
        // here as a UfLocal.
        Intent paraCidade = shadowOf(form).getNextStartedActivity();
        assertEquals("SP", ((UfLocal) paraCidade.getSerializableExtra("estado_bundle")).getSigla());
        volta = escolherNaLista(ActivitySearchCidade.class, paraCidade, "sao", "São Paulo");
        form = aberto(volta);
        assertEquals("São Paulo", texto(form, R.id.et_cidade));

        form.findViewById(R.id.et_bairro).performClick();
        // form is reassigned below, so the method reference needs this effectively final copy.
        final ActivityNovoEndereco f = form;
        // Tapping the district field finishes the form after it starts the district search, just
        // as a fresh form does at startup.
        TestServer.waitFor(f::isFinishing);
        // An empty search skips the typing step in escolherNaLista, so "Pinheiros" is tapped in
        // São Paulo's unfiltered district list.
        volta = escolherNaLista(ActivitySearchDistrict.class, shadowOf(form).getNextStartedActivity(), "", "Pinheiros");
        form = aberto(volta);
        assertEquals("Pinheiros", texto(form, R.id.et_bairro));
        assertEquals("São Paulo", texto(form, R.id.et_cidade));
        assertEquals("SP", texto(form, R.id.et_uf));
    }

    /** Opens a search screen, types the search, taps the row and gives the intent that reopens the form. */
    private static Intent escolherNaLista(Class<? extends android.app.Activity> tela, Intent intent, String busca, String item) {
        // Named busca_ because busca is already the search-text parameter.
        android.app.Activity busca_ = Robolectric.buildActivity(tela, intent).setup().get();
        RecyclerView rv = busca_.findViewById(R.id.rv_fragment_date);
        // The adapter appears only once the first list has loaded, so this wait covers the
        // screen's startup.
        TestServer.waitFor(() -> rv.getAdapter() != null);
        if (!busca.isEmpty()) {
            // Keeps the current adapter so the wait below can tell when the filtered result has
            // been applied.
            RecyclerView.Adapter<?> antes = rv.getAdapter();
            ((EditText) busca_.findViewById(R.id.edt_search)).setText(busca);
            // The filter counts as applied when a new adapter instance has replaced the old one,
            // or when the same adapter holds exactly one row.
            TestServer.waitFor(() -> rv.getAdapter() != antes || rv.getAdapter().getItemCount() == 1);
        }
        // tocarItem reports whether a row with that text was found and clicked; a false result
        // fails the test.
        assertTrue(ContaDeTeste.tocarItem(rv, item));
        assertTrue(busca_.isFinishing());
        Intent volta = shadowOf(busca_).getNextStartedActivity();
        // Picking a row finishes the search screen and starts the form again, carrying the choice
        // in the intent rather than in a result.
        assertEquals(ActivityNovoEndereco.class.getName(), volta.getComponent().getClassName());
        return volta;
    }

    @Test
    public void enderecoBuscadoPreencheOFormulario() {
        ActivityNovoEndereco form = formulario(null);
        // Sets the place that PlaceAutocompleteActivity will return. The postcode, street,
        // district, city and state asserted below all come from this name and address string.
        PlaceAutocomplete.setResultPlace(new Place("p1", "Rua Curitiba",
                "Rua Curitiba, 2000 - Lourdes, Belo Horizonte - MG, 30170-001, Brasil", new LatLng(-19.93, -43.946)));
        // Tapping the search container starts the autocomplete screen for a result.
        form.findViewById(R.id.container_search_address).performClick();
        ShadowActivity.IntentForResult busca = shadowOf(form).getNextStartedActivityForResult();
        // The autocomplete activity is built so that it sets its own result code and intent.
        // receiveResult then delivers these to the form as its onActivityResult.
        android.app.Activity tela = Robolectric.buildActivity(PlaceAutocompleteActivity.class, busca.intent).setup().get();
        shadowOf(form).receiveResult(busca.intent, shadowOf(tela).getResultCode(), shadowOf(tela).getResultIntent());

        assertEquals("30170-001", texto(form, R.id.et_cep));
        assertEquals("Rua Curitiba", texto(form, R.id.et_address));
        assertEquals("Lourdes", texto(form, R.id.et_bairro));
        assertEquals("Belo Horizonte", texto(form, R.id.et_cidade));
        assertEquals("MG", texto(form, R.id.et_uf));
        // The "Carregando informações..." dialog is closed once the address is in.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void usarMinhaLocalizacaoPreencheOFormulario() {
        // Logs in u_ana, because saving an address needs a user; the end of the test reads that
        // user's address list.
        ContaDeTeste.entrar(server, "u_ana");
        ActivityNovoEndereco form = formulario(null);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager lm = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        // Enables the GPS provider that the simulated fix below comes from.
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Address endereco = new Address(new Locale("pt", "BR"));
        endereco.setThoroughfare("Rua Curitiba");
        endereco.setSubLocality("Lourdes");
        endereco.setLocality("Belo Horizonte");
        endereco.setAdminArea("Minas Gerais");
        endereco.setPostalCode("30170-001");
        // ShadowGeocoderFixo, registered in @Config, returns this list from reverse geocoding. The
        // admin area is the full state name, and the form must turn it into "MG".
        ShadowGeocoderFixo.setFromLocation(Collections.singletonList(endereco));

        // The tap must come before simulateLocation so that the form is already listening when the
        // fix arrives.
        form.findViewById(R.id.container_usar_minha_localizacao).performClick();
        Location gps = new Location(LocationManager.GPS_PROVIDER);
        gps.setLatitude(-19.93);
        gps.setLongitude(-43.946);
        gps.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(gps);
        // Advances the main looper by two seconds so the posted location and geocoding callbacks
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        assertEquals("30170-001", texto(form, R.id.et_cep));
        assertEquals("Rua Curitiba", texto(form, R.id.et_address));
        assertEquals("Lourdes", texto(form, R.id.et_bairro));
        assertEquals("Belo Horizonte", texto(form, R.id.et_cidade));
        assertEquals("MG", texto(form, R.id.et_uf));
        // The same fix is also kept as the app's last tracked location.
        assertEquals(-19.93, SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation().getLat(), 1e-9);

        // Saved with the position it was found at.
        ((EditText) form.findViewById(R.id.et_numero)).setText("2000");
        ((EditText) form.findViewById(R.id.et_complemento)).setText("Sala 5");
        form.findViewById(R.id.btn_salvar).performClick();
        // A successful save finishes the form.
        TestServer.waitFor(form::isFinishing);
        List<UserAddress> salvos = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
        // The last saved address carries the GPS longitude, showing that the stored position is
        // the fix that was simulated.
        assertEquals(-43.946, salvos.get(salvos.size() - 1).getAddress_location().getLng(), 1e-9);
    }

    /** The form opened while the server is out: its pre-login request fails. */
    private ActivityNovoEndereco formularioSemPreLogin() {
        // With the network cut, the form's pre-login request fails while the form is being opened.
        TestServer.semRede();
        ActivityNovoEndereco form = formulario(null);
        // Set only after the form is open, so the failed startup is kept and later requests in the
        // same test reach the stub server again.
        System.setProperty("socialplace.server", server.url());
        return form;
    }

    @Test
    public void preLoginQueFalhaAvisaELiberaOFormulario() {
        formularioSemPreLogin();
        // The failure is shown as a MaterialDialog, and only its text is checked.
        assertEquals("Ocorreu um problema na conexão. Tente mais tarde.",
                ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
    }

    @Test
    public void cepSemPreLoginPreencheOFormulario() {
        ActivityNovoEndereco form = formularioSemPreLogin();
        ((EditText) form.findViewById(R.id.et_cep)).setText("30140071");
        // A postcode lookup still fills the form after the pre-login failed; the district is the
        // last field waited on.
        TestServer.waitFor(() -> "Savassi".equals(texto(form, R.id.et_bairro)));
        assertEquals("Rua Pernambuco", texto(form, R.id.et_address));
        assertEquals("30140-071", texto(form, R.id.et_cep));
    }

    /** A fresh form for a place in a city the server does not know: no state or city comes chosen. */
    private ActivityNovoEndereco formularioSemEstado() {
        // Edits the shared store while holding a lock on the server object, as the other store
        // edits in these tests do.
        synchronized (server) {
            for (JsonElement r : server.store().getAsJsonArray("restaurants"))
                if ("rest_savassi".equals(r.getAsJsonObject().get("_id").getAsString()))
                    r.getAsJsonObject().addProperty("cidade_id", "cid_outra");
        }
        // Opened with no extras; because the city is unknown, the form stays open instead of
        // moving on to the district search.
        ActivityNovoEndereco form = aberto(new Intent(RuntimeEnvironment.getApplication(), ActivityNovoEndereco.class));
        assertEquals("", texto(form, R.id.et_uf));
        return form;
    }

    @Test
    public void estadoEscolhidoSemEstadoAnterior() {
        ActivityNovoEndereco form = formularioSemEstado();
        // The picker also works when no state was chosen before, and index 1 still gives "SP".
        form.findViewById(R.id.et_uf).performClick();
        ((NumberPicker) form.findViewById(R.id.np_uf)).setValue(1);
        form.findViewById(R.id.btn_np_uf).performClick();
        assertEquals("SP", texto(form, R.id.et_uf));
    }

    @Test
    public void cepDeEstadoForaDaListaSemEstadoEscolhido() {
        ActivityNovoEndereco form = formularioSemEstado();
        // A postcode of a state the form's list, loaded before, does not hold.
        synchronized (server) {
            // Added after the form has loaded its state list, so that list lacks RJ when the
            // postcode is typed.
            server.store().getAsJsonArray("states").add(JsonParser.parseString("{\"_id\":\"uf_rj\",\"nome\":\"Rio de Janeiro\",\"sigla\":\"RJ\"}"));
            server.store().getAsJsonArray("cities").add(JsonParser.parseString("{\"_id\":\"cid_rio\",\"nome\":\"Rio de Janeiro\",\"uf_id\":\"uf_rj\"}"));
            // The postcode row points to cid_rio, and the city row points to uf_rj; the form has
            // to follow this chain to show "RJ".
            server.store().getAsJsonArray("postcodes").add(JsonParser.parseString(
                    "{\"cep\":\"20040002\",\"logradouro\":\"Avenida Rio Branco\",\"bairro\":\"Centro\",\"cidade_id\":\"cid_rio\"}"));
        }
        ((EditText) form.findViewById(R.id.et_cep)).setText("20040002");
        // The city name is the sign that the lookup is done; the state then has to be RJ even
        // though RJ was never in the form's list.
        TestServer.waitFor(() -> "Rio de Janeiro".equals(texto(form, R.id.et_cidade)));
        assertEquals("RJ", texto(form, R.id.et_uf));
        // The loading dialog opened for the lookup has to be closed once the fields are filled.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void buscaDeBairroQueFalhaAvisaEEscondeOCarregamento() {
        // Opens the district search directly for Belo Horizonte, with no form in front of it.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivitySearchDistrict.class)
                .putExtra("cidade_bundle", ContaDeTeste.cidade("cid_bh", "Belo Horizonte"));
        ActivitySearchDistrict busca = Robolectric.buildActivity(ActivitySearchDistrict.class, intent).setup().get();
        // The first list loads before the network is cut, so only the typed search fails.
        TestServer.waitFor(() -> ((RecyclerView) busca.findViewById(R.id.rv_fragment_date)).getAdapter() != null);
        TestServer.semRede();
        ((EditText) busca.findViewById(R.id.edt_search)).setText("lou");
        // The loading container has to be hidden again after the failure, as well as the toast
        // being shown.
        TestServer.waitFor(() -> busca.findViewById(R.id.pb_container_endereco).getVisibility() == View.GONE);
        assertEquals("Ocorreu um problema na conexão. Tente mais tarde.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void salvarConfereOsCamposEmOrdem() {
        ContaDeTeste.entrar(server, "u_ana");
        ActivityNovoEndereco form = formulario(null);
        // Each step fills one more field with "x" and then taps save. The toast names the first
        // field that still fails, in this order: address, district, number, complement, postcode.
        // The four digits typed into the postcode keep the last step failing.
        String[][] passos = {
                {null, "Por favor preencha o endereço."},
                {"et_address", "Por favor, preencha o bairro"},
                {"et_bairro", "Por favor, preencha o número do endereço."},
                {"et_numero", "Por favor, escreva um complemento ou ponto de referência."},
                {"et_complemento", "CEP inválido."}};
        ((EditText) form.findViewById(R.id.et_cep)).setText("3014");
        for (String[] passo : passos) {
            if (passo[0] != null) {
                // Turns the step's field name into a view id at run time.
                int id = form.getResources().getIdentifier(passo[0], "id", form.getPackageName());
                ((EditText) form.findViewById(id)).setText("x");
            }
            form.findViewById(R.id.btn_salvar).performClick();
            assertEquals(passo[1], ShadowToast.getTextOfLatestToast());
        }
        // The count stays at 2, the user's address count at the start, so no failed step saved
        // anything; the form also stays open.
        assertEquals(2, SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list().size());
        assertFalse(form.isFinishing());
    }
}
