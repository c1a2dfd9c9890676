/*
 * Takes a user from one place's menu to the profile screen and out again. The "Me" button first
 * sends a guest to the social login activity. Once the test account is logged in, the same button
 * opens the profile with the name, e-mail and phone held for that user. Pressing the exit button
 * must bring the menu back, clear the logged-in state and remove the user's token key from the
 * stub server's store.
 */
package br.com.vallavel.socialplace.fragment.configuration;

import static br.com.vallavel.socialplace.activity.TelaPrincipal.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivitySocialLogin;
import br.com.vallavel.socialplace.activity.ContaDeTeste;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class FragmentMeuPerfilTest {

    /**
     * Reads the text of a TextView found under v; a missing id or a view of another type makes the
     * test fail with an exception.
     */
    private static String texto(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    @Test
    public void perfilMostradoELogout() {
        StubServer server = TestServer.start();
        ActivityMain main = abrir(null);
        FragmentPlaceCardapio cardapio = abrirCardapio(main, "Cantina Savassi");

        // Without login the "Me" button asks for it.
        cardapio.getView().findViewById(R.id.iv_places_eu).performClick();
        // Only the class of the started intent is compared. The login screen is never built, so
        // the next line logs in through ContaDeTeste.
        assertEquals(ActivitySocialLogin.class.getName(),
                shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());

        ContaDeTeste.entrar(server, "u_ana");
        cardapio.getView().findViewById(R.id.iv_places_eu).performClick();
        FragmentMeuPerfil perfil = esperarTela(main, FragmentMeuPerfil.class);
        View v = perfil.getView();
        assertEquals("Ana Souza", texto(v, R.id.tv_perfil_nome));
        assertEquals("ana@example.com", texto(v, R.id.tv_perfil_email));
        assertEquals("31999998888", texto(v, R.id.tv_perfil_telefone));

        v.findViewById(R.id.btn_sair).performClick();
        esperarTela(main, FragmentPlaceCardapio.class);
        assertFalse(SocialPlaceApp.getGlobalContext().isUserLoggedIn());
        // The store is read while holding the server's monitor, so the read cannot interleave with
        // other code that synchronizes on the same server.
        synchronized (server) {
            assertFalse(server.store().getAsJsonObject("tokens").has("token_u_ana"));
        }
    }
}
