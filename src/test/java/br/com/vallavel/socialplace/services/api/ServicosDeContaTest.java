/*
 * Covers the account calls: the user-exists check, sign-up followed by password login, and their
 * error replies, run against the server from TestServer. No one is logged in at setup. Replies
 * come through Chamadas, and login state is read from SocialPlaceApp's global context.
 */
package br.com.vallavel.socialplace.services.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.model.CadastroModel;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The account calls the login screens rest on, through SocialPlaceApp's client, against the replacement server. */
@RunWith(RobolectricTestRunner.class)
public class ServicosDeContaTest {
    private final Chamadas r = new Chamadas();

    @Before
    public void setUp() {
        // The server is only started; no test user is logged in here.
        TestServer.start();
    }

    /**
     * Reads data.exists from the checkUser reply. The same call takes an e-mail or a phone number.
     */
    private boolean existe(String emailOuTelefone) {
        WebServiceInterface.checkUser(emailOuTelefone, r.cb(WebServiceInterface.OnCheckUser.class));
        JsonObject resposta = r.sucesso();
        return resposta.getAsJsonObject("data").get("exists").getAsBoolean();
    }

    @Test
    public void checkUserDeTelefoneConhecidoEDesconhecido() {
        // The first number is in the server's seed data and the second is not; both are given as
        // bare digits.
        assertTrue(existe("5531999998888"));
        assertFalse(existe("5531900001111"));
    }

    @Test
    public void cadastroDepoisLogin() throws Exception {
        // cadastrar leaves the new user logged in. The logout makes the password login below start
        // from a logged-out app.
        r.cadastrar("Hugo Melo", "hugo@example.com");
        assertTrue(SocialPlaceApp.getGlobalContext().isUserLoggedIn());
        SocialPlaceApp.getGlobalContext().doLogout();

        WebServiceInterface.postLogin(SocialPlaceApp.getGlobalContext(), null, "hugo@example.com", "senha123", 2, null, null,
                r.cb(WebServiceInterface.OnPostLogin.class));
        JsonObject resposta = r.sucesso();
        // The login reply carries the username given at sign-up and a non-empty token.
        assertEquals("Hugo Melo", resposta.getAsJsonObject("data").get("username").getAsString());
        assertFalse(resposta.getAsJsonObject("data").get("token").getAsString().isEmpty());
    }

    @Test
    public void respostaDeErroChegaAoOnErrorComAMensagem() {
        // Ana is in the seed, so only the password is wrong here.
        WebServiceInterface.postLogin(SocialPlaceApp.getGlobalContext(), null, "ana@example.com", "errada", 2, null, null,
                r.cb(WebServiceInterface.OnPostLogin.class));
        assertEquals("Senha incorreta.", r.erro());

        CadastroModel outraAna = new CadastroModel();
        outraAna.setUsername("Outra Ana");
        outraAna.setEmail("ana@example.com");
        outraAna.setPassword("x");
        WebServiceInterface.postCreateUser(SocialPlaceApp.getGlobalContext(), outraAna, r.cb(WebServiceInterface.OnPostCreateUser.class));
        // An e-mail already in use is refused with the server's message.
        assertEquals("Este e-mail já está cadastrado.", r.erro());
        // A failed sign-up leaves nobody logged in.
        assertFalse(SocialPlaceApp.getGlobalContext().isUserLoggedIn());
    }
}
