/*
 * Covers registration on ActivityCadastro and phone validation for a user who is logged in but not
 * yet validated. The first test checks the result intent, the session and the server's user list.
 * The second test creates its user through WebServiceInterface.postCreateUser and sends the SMS
 * from ActivitySmsEnviar. It then enters a wrong PIN and then the right PIN on
 * ActivitySmsConfirmar, and the main screen opens.
 */
package br.com.vallavel.socialplace.activity;

import static br.com.vallavel.socialplace.activity.TelasLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Register (ActivityCadastro); validate the phone of a logged-in user (ActivitySmsEnviar, ActivitySmsConfirmar). */
@RunWith(RobolectricTestRunner.class)
public class ActivitySmsEnviarTest {

    @Test
    public void cadastroDevolveOTelefoneEOUsuarioFicaLogado() {
        StubServer server = TestServer.start();
        ActivityCadastro tela = Robolectric.buildActivity(ActivityCadastro.class).setup().get();
        // The name is typed with spaces around it and is expected back trimmed.
        digitar(tela, R.id.et_cadastro_nome, " Elisa Prado ");
        digitar(tela, R.id.et_cadastro_email, "elisa@example.com");
        digitar(tela, R.id.et_cadastro_telefone, "31955554444");
        digitar(tela, R.id.et_cadastro_senha, "segredo1");
        tocar(tela, R.id.btn_cadastrar);

        TestServer.waitFor(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        // The registered phone returns to the caller in the bundle_phone extra.
        assertEquals("31955554444", shadowOf(tela).getResultIntent().getStringExtra("bundle_phone"));
        assertTrue(SocialPlaceApp.getGlobalContext().isUserLoggedIn());
        assertEquals("Elisa Prado", SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
        // Four users: the three seed users plus the one just registered.
        assertEquals(4, server.store().getAsJsonArray("users").size());
    }

    @Test
    public void smsEnviadoPinErradoDepoisCertoAbreMain() {
        StubServer server = TestServer.start();
        // A new user, logged in, phone not validated.
        CadastroModel model = new CadastroModel();
        model.setUsername("Elisa Prado");
        model.setPhone("31955554444");
        model.setPassword("x");
        // A one-element array, because the anonymous callback can capture only effectively final
        // locals but still has to flag that it finished.
        boolean[] pronto = new boolean[1];
        WebServiceInterface.postCreateUser(SocialPlaceApp.getGlobalContext(), model, new WebServiceInterface.OnPostCreateUser() {
            @Override public void onSucess(JsonObject json) { pronto[0] = true; }
            @Override public void onError(String msg) { throw new AssertionError(msg); }
        });
        // Blocks until the create-user reply arrives, so the screen opens with the new user logged
        // in.
        TestServer.waitFor(() -> pronto[0]);
        assertFalse(SocialPlaceApp.getGlobalContext().smsValidado());

        ActivitySmsEnviar tela = Robolectric.buildActivity(ActivitySmsEnviar.class).setup().get();
        digitar(tela, R.id.edt_sms_phone, "3195555");
        tocar(tela, R.id.sms_btn_enviar_codigo);
        // A short phone is refused with a dialog before any SMS is sent.
        assertEquals("Telefone inválido.", esperarDialogo());
        // The refusal must not leave a progress dialog showing.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("progresso aberto", d.isShowing());

        digitar(tela, R.id.edt_sms_phone, "31955554444");
        tocar(tela, R.id.sms_btn_enviar_codigo);
        Intent pedido = esperarInicio(tela, ActivitySmsConfirmar.class);

        ActivitySmsConfirmar confirmar = abrir(ActivitySmsConfirmar.class, pedido);
        String pin = server.lastPin("31955554444");
        // Picks a code that cannot equal the real PIN: "1111" when the PIN is "0000", and "0000"
        // otherwise.
        digitar(confirmar, R.id.edt_sms_enviar_codigo, pin.equals("0000") ? "1111" : "0000");
        tocar(confirmar, R.id.sms_btn_enviar_codigo);
        assertEquals("Código inválido. Confira o SMS e tente de novo.", esperarDialogo());
        // A wrong code keeps the confirmation screen open so the user can try again.
        assertFalse(confirmar.isFinishing());

        digitar(confirmar, R.id.edt_sms_enviar_codigo, pin);
        tocar(confirmar, R.id.sms_btn_enviar_codigo);
        TestServer.waitFor(confirmar::isFinishing);
        assertTrue(SocialPlaceApp.getGlobalContext().smsValidado());

        // Passes the confirmation's result back to the sending screen, which then opens the main
        // screen.
        devolver(tela, pedido, confirmar);
        esperarInicio(tela, ActivityMain.class);
    }
}
