/*
 * Walks the pre-login screen through identifying a user by phone or e-mail against the stub
 * server. verificar types a login and taps Continuar, then waits for the server's answer to show
 * the name field for an unknown login (the sign-up path) or the password field for a known login.
 * Phone sign-ups go on to the SMS confirmation screen, and the result of that screen is handed
 * back to the pre-login screen before the main screen opens. Outcomes are checked against the
 * users the server stores and the user the app keeps.
 */
package br.com.vallavel.socialplace.activity;

import static br.com.vallavel.socialplace.activity.TelasLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Identify by phone or e-mail, then log in or sign up (phone sign-ups through the SMS step). */
@RunWith(RobolectricTestRunner.class)
public class ActivityPreLoginTest {
    /**
     * Set in setUp before each test, and the tests read its stored users and the PINs it recorded.
     */
    private StubServer server;

    @Before
    public void setUp() {
        server = TestServer.start();
    }

    private ActivityPreLogin abrirCom(String extra) {
        // The key of the extra picks which kind of login the screen asks for, and its value here
        // is always true.
        return Robolectric.buildActivity(ActivityPreLogin.class,
                new Intent().putExtra(extra, true)).setup().get();
    }

    /** Types the login, taps Continuar and waits for the check-user reply to show the next field. */
    private void verificar(ActivityPreLogin tela, String login, int campoEsperado) {
        digitar(tela, R.id.et_input_login, login);
        tocar(tela, R.id.btn_continuar);
        // The check-user request is asynchronous, so the test takes the expected field becoming
        // visible as the sign that the reply arrived.
        TestServer.waitFor(() -> tela.findViewById(campoEsperado).getVisibility() == View.VISIBLE);
    }

    @Test
    public void cadastroDeTelefoneNovoPassaPeloSmsEAbreMain() throws Exception {
        ActivityPreLogin tela = abrirCom("bundle_login_phone");
        // An unknown phone brings up the name field, which is the sign-up path.
        verificar(tela, "31977776666", R.id.til_input_nome);
        // The screen shows the phone with the area code in parentheses and a dash before the last
        // four digits.
        assertEquals("(31)97777-6666", ((android.widget.EditText) tela.findViewById(R.id.et_input_login)).getText().toString());
        assertEquals("Cadastrar", ((Button) tela.findViewById(R.id.btn_continuar)).getText().toString());

        digitar(tela, R.id.et_input_nome, "Fabio Reis");
        digitar(tela, R.id.et_input_senha, "minhasenha");
        tocar(tela, R.id.btn_continuar);

        // Signed up, not validated yet: the PIN goes by SMS and the confirmation screen opens.
        Intent pedido = esperarInicio(tela, ActivitySmsConfirmar.class);
        ActivitySmsConfirmar confirmar = abrir(ActivitySmsConfirmar.class, pedido);
        // The PIN comes from what the server recorded for this phone.
        digitar(confirmar, R.id.edt_sms_enviar_codigo, server.lastPin("31977776666"));
        tocar(confirmar, R.id.sms_btn_enviar_codigo);
        TestServer.waitFor(confirmar::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(confirmar).getResultCode());
        assertTrue(SocialPlaceApp.getGlobalContext().smsValidado());

        // The pre-login screen moves on to the main screen only after the confirmation's result is
        // delivered back to it.
        devolver(tela, pedido, confirmar);
        esperarInicio(tela, ActivityMain.class);

        JsonObject novo = null;
        // Comparing as JsonPrimitive means users without a phone field simply don't match.
        for (JsonElement u : server.store().getAsJsonArray("users"))
            if (new JsonPrimitive("31977776666").equals(u.getAsJsonObject().get("phone"))) novo = u.getAsJsonObject();
        assertEquals("Fabio Reis", novo.get("username").getAsString());
        // The server stores the SHA-256 of the password, the same digest that HelpfullTools
        // computes.
        assertEquals(HelpfullTools.computeSha256("minhasenha"), novo.get("password").getAsString());
        assertTrue(novo.getAsJsonObject("phone_validation").get("validated").getAsBoolean());
        assertEquals("Fabio Reis", SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
    }

    @Test
    public void loginDeEmailExistenteMostraErroDoServidorEDepoisEntra() {
        ActivityPreLogin tela = abrirCom("bundle_login_email");
        // A known e-mail shows only the password field, plus the forgotten-password button.
        verificar(tela, "ana@example.com", R.id.til_input_senha);
        assertEquals(View.GONE, tela.findViewById(R.id.til_input_nome).getVisibility());
        assertEquals(View.VISIBLE, tela.findViewById(R.id.btn_esqueci_senha).getVisibility());

        digitar(tela, R.id.et_input_senha, "errada");
        tocar(tela, R.id.btn_continuar);
        // The server's refusal text appears as it is in a dialog, and no session is kept.
        assertEquals("Senha incorreta.", esperarDialogo());
        assertFalse(SocialPlaceApp.getGlobalContext().isUserLoggedIn());

        digitar(tela, R.id.et_input_senha, "senha123");
        tocar(tela, R.id.btn_continuar);
        esperarInicio(tela, ActivityMain.class);
        assertEquals("u_ana", SocialPlaceApp.getGlobalContext().getUser_2().get_id());
    }

    @Test
    public void telefoneInvalidoENomeVazio() {
        ActivityPreLogin tela = abrirCom("bundle_login_phone");
        // A seven-digit phone is refused on the screen itself, and the password field stays
        // hidden.
        digitar(tela, R.id.et_input_login, "3199999");
        tocar(tela, R.id.btn_continuar);
        assertEquals("Número de telefone inválido", erro(tela, R.id.et_input_login));
        assertEquals(View.GONE, tela.findViewById(R.id.til_input_senha).getVisibility());

        verificar(tela, "31977776666", R.id.til_input_nome);
        digitar(tela, R.id.et_input_nome, "   ");
        digitar(tela, R.id.et_input_senha, "minhasenha");
        tocar(tela, R.id.btn_continuar);
        // A name made only of spaces counts as empty.
        assertEquals("Digite seu nome completo", erro(tela, R.id.et_input_nome));
        // Only the name field carries an error, because the password was acceptable.
        assertNull(erro(tela, R.id.et_input_senha));
        // Still the three seed users, because the refused sign-up sent nothing.
        assertEquals(3, server.store().getAsJsonArray("users").size());
    }
}
