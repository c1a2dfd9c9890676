/*
 * Exercises the entry screen: Facebook and Google sign-in, the link to the other login ways, the
 * register button, and the early exit for a user who is already logged in. Each sign-in test sets
 * the account that the service will report. entrarCom then taps the button, answers from that
 * service's screen and waits for the entry screen to finish. The server either logs in an account
 * it knows or answers 206, and then the app registers the account. The tests check both the user
 * stored on the server and the user the app keeps.
 */
package br.com.vallavel.socialplace.activity;

import static br.com.vallavel.socialplace.activity.TelasLogin.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;

import com.facebook.FacebookActivity;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.SignInHubActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** The entry screen: Facebook and Google sign-in against the replacement server, other ways, register. */
@RunWith(RobolectricTestRunner.class)
public class ActivitySocialLoginTest {
    private StubServer server;
    private ActivitySocialLogin tela;

    @Before
    public void setUp() {
        server = TestServer.start();
        tela = Robolectric.buildActivity(ActivitySocialLogin.class).setup().get();
    }

    @After
    public void tearDown() {
        // Both accounts are set through static calls, so they are cleared after every test and
        // none leaks into the next one.
        LoginManager.setAccount(null, null, null, null, null);
        GoogleSignIn.setSignInAccount(null, null, null, null, null);
    }

    /** Taps the button, lets the sign-in screen answer and waits until the entry screen closes. */
    private void entrarCom(int botao, Class<? extends Activity> telaDoServico) {
        tocar(tela, botao);
        // The button must start the service's screen for a result, and the test checks that the
        // intent names that screen.
        ShadowActivity.IntentForResult pedido = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(telaDoServico.getName(), pedido.intent.getComponent().getClassName());
        // The service's screen is created from the same intent and its result passed back, as if
        // the user had signed in there.
        devolver(tela, pedido.intent, Robolectric.buildActivity(telaDoServico, pedido.intent).create().get());
        // Waits for either outcome: a success finishes the screen, and a failure shows a toast.
        TestServer.waitFor(() -> tela.isFinishing() || ShadowToast.getLatestToast() != null);
        // Expecting a null toast text makes a failed sign-in report the toast's message in the
        // assertion.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());
    }

    private JsonObject usuarioNoServidor(String campo, String valor) {
        for (JsonElement u : server.store().getAsJsonArray("users")) {
            // Comparing JsonPrimitive to the field needs no null check, since users missing the
            // field never match; the loop returns the first match, or null when there is none.
            if (new JsonPrimitive(valor).equals(u.getAsJsonObject().get(campo))) return u.getAsJsonObject();
        }
        return null;
    }

    @Test
    public void facebookDeContaConhecidaEntra() {
        // The id belongs to a seed user, so the server logs in without registering.
        LoginManager.setAccount("10001", "Carla Dias", null, "fb-token", "https://fb.example/carla.jpg");
        entrarCom(R.id.login_facebook_button, FacebookActivity.class);

        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        assertTrue(SocialPlaceApp.getGlobalContext().isUserLoggedIn());
        assertEquals("u_carla", user.get_id());
        // The photo from the Facebook account is kept on the logged-in user.
        assertEquals("https://fb.example/carla.jpg", user.getPhoto());
    }

    @Test
    public void facebookDeContaNovaRecebe206ECadastra() {
        LoginManager.setAccount("20002", "Diego Rocha", null, "fb-token", null);
        entrarCom(R.id.login_facebook_button, FacebookActivity.class);

        JsonObject novo = usuarioNoServidor("social_id", "20002");
        assertEquals("Diego Rocha", novo.get("username").getAsString());
        // Facebook gave no e-mail, so the registration builds one from the social id.
        assertEquals("20002@facebook.com", novo.get("email").getAsString());
        // With no photo from the account, the photo address is also built from the social id.
        assertEquals("http://graph.facebook.com/20002/picture?type=large", novo.get("photo").getAsString());
        assertEquals("Diego Rocha", SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
        assertTrue(SocialPlaceApp.getGlobalContext().isUserLoggedIn());
    }

    @Test
    public void googleDeContaNovaRecebe206ECadastra() {
        // For Google, the account's own e-mail and photo are sent, so the test finds the new user
        // by e-mail.
        GoogleSignIn.setSignInAccount("g-1", "Gabi Nunes", "gabi@example.com", "google-id-token", "https://g.example/gabi.png");
        entrarCom(R.id.google_sign_in_button, SignInHubActivity.class);

        JsonObject novo = usuarioNoServidor("email", "gabi@example.com");
        assertEquals("Gabi Nunes", novo.get("username").getAsString());
        assertEquals("https://g.example/gabi.png", novo.get("photo").getAsString());
        assertEquals("gabi@example.com", SocialPlaceApp.getGlobalContext().getUser_2().getEmail());
    }

    @Test
    public void outrasFormasCadastroEUsuarioJaLogado() {
        tocar(tela, R.id.bt_activity_login_outras_formas_login);
        Intent preLogin = shadowOf(tela).getNextStartedActivity();
        assertEquals(ActivityPreLogin.class.getName(), preLogin.getComponent().getClassName());
        // The other-ways button opens the pre-login screen set for phone login.
        assertTrue(preLogin.getBooleanExtra("bundle_login_phone", false));

        tocar(tela, R.id.bt_activity_login_cadastrar);
        ShadowActivity.IntentForResult cadastro = shadowOf(tela).getNextStartedActivityForResult();
        assertEquals(ActivityCadastro.class.getName(), cadastro.intent.getComponent().getClassName());
        // The entry screen starts registration with request code 147.
        assertEquals(147, cadastro.requestCode);
        shadowOf(tela).receiveResult(cadastro.intent, Activity.RESULT_OK, new Intent());
        // A successful registration also closes the entry screen with RESULT_OK.
        assertTrue(tela.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(tela).getResultCode());

        // A logged-in user is sent straight back.
        User user = new User();
        // Only a token is set, and that is enough for the new entry screen to send the user
        // straight back.
        user.setToken("tok");
        SocialPlaceApp.getGlobalContext().updateUser(user);
        ActivitySocialLogin outra = Robolectric.buildActivity(ActivitySocialLogin.class).setup().get();
        assertTrue(outra.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(outra).getResultCode());
    }
}
