/*
 * Drives PlaceService calls, plus one WebServiceInterface restaurant read, against the server that
 * TestServer starts, logged in as u_ana before each test. Each call gets its callback from r.cb
 * for the listener interface it expects. Then r.sucesso() or r.erro() returns the value or the
 * message that callback received. Tests chain calls, so a check-in changes what later table,
 * restaurant and authorization calls return. Where a reply cannot show a write, mesaNoServidor
 * reads the server's stored JSON directly.
 */
package br.com.vallavel.socialplace.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.model.BairroFiltro;
import br.com.vallavel.socialplace.services.model.CidadeFiltro;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableModel;
import br.com.vallavel.socialplace.services.model.UserModel;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import stubserver.StubServer;

/** The PlaceService calls no screen makes, against the replacement server, logged in as Ana. */
@RunWith(RobolectricTestRunner.class)
public class PlaceServiceCallsTest {
    /**
     * Kept from TestServer.start() so that mesaNoServidor can read the server's store.
     */
    private StubServer server;
    /**
     * JUnit builds a new test instance for each test, so each test gets its own Chamadas.
     */
    private final Chamadas r = new Chamadas();

    @Before
    public void setUp() {
        // The server is started before loginAna, which logs in against it.
        server = TestServer.start();
        r.loginAna();
    }

    /**
     * The success value is discarded. Only the completion of the check-in matters to the callers.
     */
    private void checkinNaMesa(String restaurante, String mesa) {
        PlaceService.checkin(restaurante, mesa, r.cb(PlaceService.OnCheckInMesa.class));
        r.sucesso();
    }

    /**
     * Counts the users the restaurant read returns. The tests use this count to see a check-in
     * move between restaurants.
     */
    private int pessoasNoRestaurante(String restaurante) {
        WebServiceInterface.getReadRestaurant(SocialPlaceApp.getGlobalContext(), restaurante,
                r.cb(WebServiceInterface.OnGetReadRestaurant.class));
        return r.<PlaceModel>sucesso().getUsers().size();
    }

    /**
     * Scans the stored "tables" array for a matching _id. An unknown id throws AssertionError
     * carrying that id, so the test fails instead of getting null.
     */
    private JsonObject mesaNoServidor(String id) {
        for (JsonElement t : server.store().getAsJsonArray("tables"))
            if (id.equals(t.getAsJsonObject().get("_id").getAsString())) return t.getAsJsonObject();
        throw new AssertionError(id);
    }

    @Test
    public void checkinNaMesaApareceNaLeituraDaMesa() {
        checkinNaMesa("rest_savassi", "mesa_savassi_1");

        // Reading the table Ana checked into lists only her id.
        PlaceService.readTable("mesa_savassi_1", r.cb(PlaceService.OnGetTable.class));
        List<UserModel> naMesa = r.<TableModel>sucesso().getUsers();
        assertEquals(Arrays.asList("u_ana"), naMesa.stream().map(UserModel::get_id).collect(Collectors.toList()));

        // The other table of the same restaurant stays empty, so a check-in affects only the
        // chosen table.
        PlaceService.readTable("mesa_savassi_2", r.cb(PlaceService.OnGetTable.class));
        assertTrue(r.<TableModel>sucesso().getUsers().isEmpty());
    }

    @Test
    public void usuarioAutorizaOutroDaMesma() throws Exception {
        checkinNaMesa("rest_savassi", "mesa_savassi_1");
        // The account just registered is now the logged-in one. The next check-in and the
        // authorization therefore run as Diego, who lets u_ana into his table.
        r.cadastrar("Diego Rocha", "diego@example.com");
        checkinNaMesa("rest_savassi", "mesa_savassi_1");

        PlaceService.autorizarUserMesa("u_ana", r.cb(PlaceService.OnAutorizarUser.class));
        assertEquals("ok", r.sucesso());
        // Compared as raw JSON text, so the array must hold exactly this one id.
        assertEquals("[\"u_ana\"]", mesaNoServidor("mesa_savassi_1").get("allowed").toString());
    }

    @Test
    public void checkinFicaNoUltimoRestauranteEEhContado() {
        PlaceService.setCheckinUserInPlace("rest_savassi", r.cb(PlaceService.OnCheckInUser.class));
        r.sucesso();
        assertEquals(1, pessoasNoRestaurante("rest_savassi"));

        // A second place check-in moves the user: the Savassi count drops from 1 to 0 and Lourdes
        // counts 1.
        PlaceService.setCheckinUserInPlace("rest_lourdes", r.cb(PlaceService.OnCheckInUser.class));
        r.sucesso();
        assertEquals(0, pessoasNoRestaurante("rest_savassi"));
        assertEquals(1, pessoasNoRestaurante("rest_lourdes"));
    }

    @Test
    public void avaliacaoEntraNaMediaDoRestaurante() {
        // The seed has votes 5 and 4.
        PlaceService.avaliarEstabelicimento("rest_savassi", 3, r.cb(PlaceService.OnRatePlace.class));
        // The reply is a raw JsonObject. The new average is under "data": (5 + 4 + 3) / 3 = 4.0
        // over 3 votes.
        JsonObject media = r.<JsonObject>sucesso().getAsJsonObject("data");
        assertEquals(4.0, media.get("rate").getAsDouble(), 1e-9);
        assertEquals(3, media.get("rate_count").getAsInt());

        // A second vote of the same user replaces the first.
        PlaceService.avaliarEstabelicimento("rest_savassi", 1, r.cb(PlaceService.OnRatePlace.class));
        // The vote of 1 replaces the 3: (5 + 4 + 1) / 3 = 3.333…. Matching 3.3 within 1e-9 means
        // the server rounds to one decimal, and the count stays 3.
        media = r.<JsonObject>sucesso().getAsJsonObject("data");
        assertEquals(3.3, media.get("rate").getAsDouble(), 1e-9);
        assertEquals(3, media.get("rate_count").getAsInt());
    }

    @Test
    public void cidadesComRestaurantes() {
        // Contagem and São Paulo have no place.
        PlaceService.getpromoguidesearchdata(r.cb(PlaceService.OnGetpromoguidesearchdata.class));
        // The generic type of sucesso() is inferred from the variable it is assigned to.
        List<CidadeFiltro> cidades = r.sucesso();
        assertEquals(1, cidades.size());
        assertEquals("cid_bh", cidades.get(0).get_id());
        assertEquals("Belo Horizonte", cidades.get(0).getNome());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void bairrosECategoriasDaCidade() {
        PlaceService.getcitydistrict("Belo Horizonte", r.cb(PlaceService.OnGetcitydisctrict.class));
        // The list is mixed: index 0 holds the districts and index 1 the category carousel, hence
        // the unchecked casts.
        List<Object> bh = r.sucesso();
        assertEquals(Arrays.asList("Savassi", "Funcionários", "Lourdes", "Centro", "Pampulha", "Buritis"),
                ((List<BairroFiltro>) bh.get(0)).stream().map(BairroFiltro::getNome).collect(Collectors.toList()));
        assertEquals(Arrays.asList("pizza", "lanches", "japonesa", "cafe"),
                ((List<Carousel>) bh.get(1)).stream().map(Carousel::getTag).collect(Collectors.toList()));

        // Contagem still returns its 2 districts, but its category list is empty.
        PlaceService.getcitydistrict("Contagem", r.cb(PlaceService.OnGetcitydisctrict.class));
        List<Object> contagem = r.sucesso();
        assertEquals(2, ((List<BairroFiltro>) contagem.get(0)).size());
        assertTrue(((List<Carousel>) contagem.get(1)).isEmpty());
    }

    @Test
    public void respostasDeErroChegamAoOnError() {
        PlaceService.getcitydistrict("Atlântida", r.cb(PlaceService.OnGetcitydisctrict.class));
        assertEquals("Cidade não encontrada.", r.erro());

        // Authorizing before any table check-in is refused.
        PlaceService.autorizarUserMesa("u_bruno", r.cb(PlaceService.OnAutorizarUser.class));
        assertEquals("Faça check-in em uma mesa primeiro.", r.erro());

        // A refused check-in leaves the user at the table she had.
        checkinNaMesa("rest_savassi", "mesa_savassi_1");
        // The table belongs to another restaurant, so the server refuses it.
        PlaceService.checkin("rest_lourdes", "mesa_savassi_2", r.cb(PlaceService.OnCheckInMesa.class));
        assertEquals("Mesa não encontrada neste restaurante.", r.erro());
        // The message is no longer "check in first", which shows Ana is still at mesa_savassi_1.
        PlaceService.autorizarUserMesa("u_bruno", r.cb(PlaceService.OnAutorizarUser.class));
        assertEquals("Este usuário não está na sua mesa.", r.erro());

        // A rating outside 1 to 5 is refused.
        PlaceService.avaliarEstabelicimento("rest_savassi", 6, r.cb(PlaceService.OnRatePlace.class));
        assertEquals("Escolha uma nota de 1 a 5.", r.erro());
    }
}
