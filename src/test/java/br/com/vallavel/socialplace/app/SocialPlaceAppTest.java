/*
 * Checks that the user saved by updateUser on the running application is read back by a fresh
 * SocialPlaceApp built over the same base context, and that the logout also holds after such a
 * rebuild. reiniciar builds that fresh instance by calling attachBaseContext through reflection
 * and then onCreate, so no second process is needed. The order matters: a ContextWrapper delegates
 * to its base context, and it has none until it is attached.
 */
package br.com.vallavel.socialplace.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import br.com.vallavel.socialplace.models.user.SmsDataResponse;
import br.com.vallavel.socialplace.models.user.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/** The logged-in user kept in SharedPreferences across a restart of the app, and the logout. */
@RunWith(RobolectricTestRunner.class)
public class SocialPlaceAppTest {

    /** A new SocialPlaceApp on the same storage, as after the process was killed and started again. */
    private static SocialPlaceApp reiniciar() {
        // The running application's base context carries the stored preferences, so the new
        // instance reads the same data.
        Context base = SocialPlaceApp.getGlobalContext().getBaseContext();
        SocialPlaceApp nova = new SocialPlaceApp();
        // attachBaseContext is protected in ContextWrapper, hence the reflective call.
        ReflectionHelpers.callInstanceMethod(nova, "attachBaseContext", ClassParameter.from(Context.class, base));
        nova.onCreate();
        return nova;
    }

    @Test
    public void usuarioVoltaDepoisDoReinicioELogoutApaga() {
        // The test starts with no user logged in, so the true values read later can only come from
        // what updateUser stored.
        assertFalse(SocialPlaceApp.getGlobalContext().isUserLoggedIn());
        User user = new User();
        user.set_id("u_ana");
        user.setUsername("Ana Souza");
        user.setToken("tok123");
        SmsDataResponse validacao = new SmsDataResponse();
        validacao.setValidated(true);
        user.setPhone_validation(validacao);
        SocialPlaceApp.getGlobalContext().updateUser(user);

        // Everything asserted from here on is read by the rebuilt instance, not by the one that
        // was updated.
        SocialPlaceApp app = reiniciar();
        assertTrue(app.isUserLoggedIn());
        assertTrue(app.smsValidado());
        assertEquals("Ana Souza", app.getUser_2().getUsername());
        assertEquals("tok123", app.getUser_2().getToken());

        app.doLogout();
        assertFalse(app.isUserLoggedIn());
        // The logout is checked after a rebuild too: the token comes back null and the SMS
        // validation false.
        SocialPlaceApp depois = reiniciar();
        assertFalse(depois.isUserLoggedIn());
        assertFalse(depois.smsValidado());
        assertNull(depois.getUser_2().getToken());
    }
}
