/*
 * Robolectric tests of password recovery against the StubServer started by TestServer.start. By
 * SMS, the flow goes through ActivityEsqueciSenhaEnviarSms, ActivityEsqueciSenhaConfirmarPin and
 * ActivityEsqueciSenhaAlterarSenha, each screen built from the intent the previous one started,
 * and ends with a login using the new password. By e-mail, ActivityEsqueciSenhaEnviarSms answers
 * with a dialog. The TelasLogin helpers type into fields, tap buttons, and wait for dialogs or
 * started activities.
 */
package br.com.vallavel.socialplace.activity;

import static br.com.vallavel.socialplace.activity.TelasLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Password recovery by SMS through its three screens, then a login with the new password; recovery by e-mail. */
@RunWith(RobolectricTestRunner.class)
public class ActivityEsqueciSenhaTest {

    @Test
    public void recuperacaoPorSmsTrocaASenha() {
        StubServer server = TestServer.start();
        // As ActivityPreLogin starts it: the typed phone, masked.
        ActivityEsqueciSenhaEnviarSms enviar = Robolectric.buildActivity(ActivityEsqueciSenhaEnviarSms.class,
                new Intent().putExtra("bundle_login_phone", "(31)99999-8888")).setup().get();
        tocar(enviar, R.id.sms_btn_enviar_codigo);
        Intent pedidoPin = esperarInicio(enviar, ActivityEsqueciSenhaConfirmarPin.class);
        // The masked phone loses its punctuation and gains the prefix 55: "(31)99999-8888" becomes
        // 31999998888 and then 5531999998888.
        assertEquals("5531999998888", pedidoPin.getStringExtra("bundle_phone"));

        ActivityEsqueciSenhaConfirmarPin pin = abrir(ActivityEsqueciSenhaConfirmarPin.class, pedidoPin);
        assertEquals("Digite o código que enviamos por SMS para 5531999998888",
                ((TextView) pin.findViewById(R.id.tv_sms_digite_codigo)).getText().toString());
        // The server keeps the PIN under the digits without the 55 prefix, so it is looked up by
        // 31999998888.
        digitar(pin, R.id.edt_sms_enviar_codigo, server.lastPin("31999998888"));
        tocar(pin, R.id.sms_btn_enviar_codigo);

        ActivityEsqueciSenhaAlterarSenha alterar = abrir(ActivityEsqueciSenhaAlterarSenha.class,
                esperarInicio(pin, ActivityEsqueciSenhaAlterarSenha.class));
        assertEquals("Ana Souza, escolha sua nova senha.",
                ((TextView) alterar.findViewById(R.id.tv_escolha_nova_senha_nome)).getText().toString());
        digitar(alterar, R.id.et_senha, "nova1234");
        digitar(alterar, R.id.et_confirmar_senha, "nova1235");
        tocar(alterar, R.id.btn_alterar_senha);
        // A different confirmation brings up a dialog and the screen stays open for a second try.
        assertEquals("A senha não confere com a confirmação.", esperarDialogo());

        digitar(alterar, R.id.et_confirmar_senha, "nova1234");
        tocar(alterar, R.id.btn_alterar_senha);
        assertEquals("Bem-vindo.", esperarDialogo());
        esperarInicio(alterar, ActivityMain.class);
        // Setting the new password also logs the user in and opens ActivityMain.
        assertTrue(SocialPlaceApp.getGlobalContext().isUserLoggedIn());

        // The new password logs in.
        JsonObject[] resposta = new JsonObject[1];
        // A direct postLogin with the new password. onError throws inside the callback, which runs
        // on the main looper that waitFor drives on the test thread, so a rejected login fails the
        // test with the server's message.
        WebServiceInterface.postLogin(alterar, "(31)99999-8888", null, "nova1234", 2, null, null, new WebServiceInterface.OnPostLogin() {
            @Override public void onSucess(JsonObject json) { resposta[0] = json; }
            @Override public void onError(String msg) { throw new AssertionError(msg); }
        });
        TestServer.waitFor(() -> resposta[0] != null);
        assertEquals("u_ana", resposta[0].getAsJsonObject("data").get("_id").getAsString());
    }

    @Test
    public void telefoneCurtoMostraErroSemDeixarOProgressoAberto() {
        TestServer.start();
        ActivityEsqueciSenhaEnviarSms enviar = Robolectric.buildActivity(ActivityEsqueciSenhaEnviarSms.class,
                new Intent().putExtra("bundle_login_phone", "3199999")).setup().get();
        tocar(enviar, R.id.sms_btn_enviar_codigo);
        assertEquals("Telefone inválido.", esperarDialogo());
        // Every dialog shown so far must be closed, so the progress dialog opened for the request
        // was dismissed on the error path.
        for (Dialog d : ShadowDialog.getShownDialogs()) assertFalse("progresso aberto", d.isShowing());
    }

    @Test
    public void recuperacaoPorEmailMostraARespostaDoServidor() {
        StubServer server = TestServer.start();
        ActivityEsqueciSenhaEnviarSms enviar = Robolectric.buildActivity(ActivityEsqueciSenhaEnviarSms.class,
                new Intent().putExtra("bundle_login_email", "ana@example.com")).setup().get();
        tocar(enviar, R.id.sms_btn_enviar_codigo);
        assertEquals("Enviamos as instruções para ana@example.com.", esperarDialogo());
        // The server recorded a code under the e-mail address, showing the request reached it.
        assertNotNull(server.lastPin("ana@example.com"));

        // The same field takes the e-mail on retry; an address with no user on the server gets the
        // error dialog.
        digitar(enviar, R.id.edt_sms_phone, "ninguem@example.com");
        tocar(enviar, R.id.sms_btn_enviar_codigo);
        assertEquals("E-mail não encontrado.", esperarDialogo());
    }
}
