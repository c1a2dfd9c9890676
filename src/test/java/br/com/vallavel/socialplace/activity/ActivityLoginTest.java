/*
 * Robolectric tests of ActivityLogin and ActivitySenhaLogin against a freshly reset StubServer. A
 * boolean extra chooses phone or e-mail mode. Each test checks where a successful login leads (a
 * result, the SMS confirmation screen or ActivityMain) and the user stored in SocialPlaceApp.
 */
package br.com.vallavel.socialplace.activity;

import static br.com.vallavel.socialplace.activity.TelasLogin.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;

import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The two password login screens, started with their extras. */
@RunWith(RobolectricTestRunner.class)
public class ActivityLoginTest {

    @Before
    public void setUp() {
        // Reloads the shared server's seed data before every test, so edits made to its store in
        // one test do not reach the next.
        TestServer.start();
    }

    @Test
    public void loginPorTelefoneDeUsuarioValidadoDevolveOk() {
        // The extra's value is a boolean flag that picks phone mode, not the phone itself, which
        // is typed below.
        ActivityLogin tela = Robolectric.buildActivity(ActivityLogin.class,
                new Intent().putExtra("bundle_login_phone", true)).setup().get();
        digitar(tela, R.id.et_activity_login_phone, "31999998888");
        digitar(tela, R.id.et_activity_login_password, "senha123");
        tocar(tela, R.id.bt_activity_login_entrar);

        TestServer.waitFor(tela::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
        assertEquals("u_ana", SocialPlaceApp.getGlobalContext().getUser_2().get_id());
    }

    @Test
    public void loginPorEmailCurtoSemSmsValidadoEnviaOCodigo() {
        // start() again returns the same shared server, whose store is edited in place: Ana gets a
        // short e-mail and loses phone_validation, so her login goes on to ActivitySmsConfirmar.
        JsonObject ana = TestServer.start().store().getAsJsonArray("users").get(0).getAsJsonObject();
        ana.addProperty("email", "ana@ex.com");
        ana.remove("phone_validation");
        ActivityLogin tela = Robolectric.buildActivity(ActivityLogin.class,
                new Intent().putExtra("bundle_login_email", true)).setup().get();
        digitar(tela, R.id.et_activity_login_phone, "ana@ex.com");
        digitar(tela, R.id.et_activity_login_password, "senha123");
        tocar(tela, R.id.bt_activity_login_entrar);

        esperarInicio(tela, ActivitySmsConfirmar.class);
    }

    @Test
    public void senhaLoginPorEmailAbreMain() {
        // email_or_phone carries the identifier, so this screen asks only for the password.
        ActivitySenhaLogin tela = Robolectric.buildActivity(ActivitySenhaLogin.class, new Intent()
                .putExtra("email_or_phone", "ana@example.com").putExtra("bundle_login_email", true)).setup().get();
        digitar(tela, R.id.et_input_password, "senha123");
        tocar(tela, R.id.fab);

        esperarInicio(tela, ActivityMain.class);
        assertEquals("Ana Souza", SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
    }
}
