/*
 * Runs CardsUtil's card-gateway calls against a StubServer that is started afresh before each
 * test, with Ana logged in. Each test passes a callback from Chamadas and reads the outcome with
 * sucesso or erro. Failures are caused by TestServer.semRede, by a client-side logout, or by
 * removing the key from the server's store.
 */
package br.com.vallavel.socialplace.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.cards.CallbackVerifySuccess;
import br.com.vallavel.socialplace.interfaces.cards.CallbackVerifySuccessToken;
import br.com.vallavel.socialplace.utils.CardsUtil;

import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The card gateway calls of the payment screen (CardsUtil), against the replacement server, logged in as Ana. */
@RunWith(RobolectricTestRunner.class)
public class ServicosDeCartaoTest {
    /**
     * Expected text for every failure here except the refused session, including the gateway
     * record that lacks its key.
     */
    private static final String ERRO_CONEXAO = "Ocorreu um problema na conexão. Tente mais tarde.";
    private StubServer server;
    private final Chamadas r = new Chamadas();

    @Before
    public void setUp() {
        server = TestServer.start();
        r.loginAna();
    }

    /** The card as ActivityPagarContaDelivery hands it to CardsUtil, with the seed's gateway. */
    private static JsonObject cartao() {
        JsonObject c = new JsonObject();
        c.addProperty("marketplace_id", "mkt_socialplace");
        // Base64 of the key followed by a colon, the Basic credential form that the server's
        // tokenisation route compares against.
        c.addProperty("authentication", Base64.getEncoder().encodeToString("zpk_test_socialplace:".getBytes()));
        c.addProperty("holderName", "ANA SOUZA");
        c.addProperty("description", "CARTÃO DE CRÉDITO");
        c.addProperty("month", "12");
        // Two years ahead keeps the card from ever counting as expired; the number passes the Luhn
        // check, since its digit sum with every second digit from the right doubled is 30.
        c.addProperty("year", String.valueOf(LocalDate.now().getYear() + 2));
        c.addProperty("cardNumber", "4111111111111111");
        c.addProperty("securityCode", "123");
        return c;
    }

    @Test
    public void cartaoValidoViraToken() {
        CardsUtil.getMarketplaceZoop(cartao(), r.cb(CallbackVerifySuccessToken.class));
        assertTrue(r.<String>sucesso().startsWith("tok_"));
    }

    @Test
    public void falhaDeRedeNoTokenDoCartaoChegaAoOnError() {
        TestServer.semRede();
        CardsUtil.getMarketplaceZoop(cartao(), r.cb(CallbackVerifySuccessToken.class));
        assertEquals(ERRO_CONEXAO, r.erro());
    }

    @Test
    public void falhaDeRedeNasCredenciaisChegaAoOnError() {
        TestServer.semRede();
        CardsUtil.getTokenCredentials(r.cb(CallbackVerifySuccess.class));
        assertEquals(ERRO_CONEXAO, r.erro());
    }

    @Test
    public void credenciaisRecusadasPeloServidorChegamAoOnError() {
        // After a local logout the credentials request is refused, and CardsUtil reports that as
        // an expired session rather than as a connection problem.
        SocialPlaceApp.getGlobalContext().doLogout();
        CardsUtil.getTokenCredentials(r.cb(CallbackVerifySuccess.class));
        assertEquals("Sessão expirada. Faça login novamente.", r.erro());
    }

    @Test
    public void credenciaisSemChaveChegamAoOnError() {
        CardsUtil.getTokenCredentials(r.cb(CallbackVerifySuccess.class));
        assertEquals("[mkt_socialplace, zpk_test_socialplace]", r.<List<?>>sucesso().toString());

        // Editing the live store changes only later replies: without zpk the same call reaches
        // onError with the connection message, although the network still works.
        server.store().getAsJsonObject("gateway").remove("zpk");
        CardsUtil.getTokenCredentials(r.cb(CallbackVerifySuccess.class));
        assertEquals(ERRO_CONEXAO, r.erro());
    }
}
