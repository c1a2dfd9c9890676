package br.com.vallavel.socialplace.activity;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import br.com.vallavel.socialplace.TestServer;

import com.afollestad.materialdialogs.MaterialDialog;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Steps shared by the account screen tests: typing, tapping, following started screens and their results. */
final class TelasLogin {
    private TelasLogin() {}

    static void digitar(Activity a, int id, String texto) {
        ((EditText) a.findViewById(id)).setText(texto);
    }

    static void tocar(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static String erro(Activity a, int id) {
        CharSequence e = ((EditText) a.findViewById(id)).getError();
        return e == null ? null : e.toString();
    }

    /** Waits (replies included) until a starts the screen cls, and gives its Intent; other starts are skipped. */
    static Intent esperarInicio(Activity a, Class<?> cls) {
        Intent[] achado = new Intent[1];
        TestServer.waitFor(() -> {
            for (Intent i = shadowOf(a).getNextStartedActivity(); i != null && achado[0] == null; i = shadowOf(a).getNextStartedActivity())
                if (i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName())) achado[0] = i;
            return achado[0] != null;
        });
        return achado[0];
    }

    /** Runs the screen a started for result the way the system would. */
    static <T extends Activity> T abrir(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Hands the result of child back to the caller a, which started it with pedido. */
    static void devolver(Activity a, Intent pedido, Activity child) {
        shadowOf(a).receiveResult(pedido, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
    }

    /** Waits until the screen shows a dialog with a text (not the progress one), and gives that text. */
    static String esperarDialogo() {
        TestServer.waitFor(() -> texto(ShadowDialog.getLatestDialog()) != null);
        String t = texto(ShadowDialog.getLatestDialog());
        ShadowDialog.getLatestDialog().dismiss();
        return t;
    }

    private static String texto(Dialog d) {
        if (!(d instanceof MaterialDialog) || !d.isShowing() || ((MaterialDialog) d).getProgressBar() != null) return null;
        CharSequence c = ((MaterialDialog) d).getContentView().getText();
        assertNotNull(c);
        return c.toString();
    }
}
