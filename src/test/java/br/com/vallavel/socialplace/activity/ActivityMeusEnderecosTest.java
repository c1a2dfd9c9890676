/*
 * Robolectric tests of the address screens. ActivityNovoEndereco saves a new address for a user
 * logged in with ContaDeTeste.entrar, and ActivityMeusEnderecos lists the addresses and returns
 * the one tapped. enderecosNoServidor reads the user's addresses straight from the StubServer
 * store. This lets each test compare the app's state with what the server kept, both after a save
 * that succeeds and after one that fails because the user's token was removed.
 */
package br.com.vallavel.socialplace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.UserAddress;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ActivityMeusEnderecosTest {

    /** The form reopened by the district search, filled up to the save. */
    private static ActivityNovoEndereco formularioPreenchido() {
        // The form is opened with state, city and district already chosen and passed in as extras;
        // street, number and complement are typed once loading ends.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityNovoEndereco.class)
                .putExtra("estado_actual", ContaDeTeste.uf("uf_mg", "Minas Gerais", "MG"))
                .putExtra("cidade_actual", ContaDeTeste.cidade("cid_bh", "Belo Horizonte"))
                .putExtra("bairro_actual", "Lourdes");
        ActivityNovoEndereco form = Robolectric.buildActivity(ActivityNovoEndereco.class, intent).setup().get();
        // Typing waits until the progress container is GONE, after the form finishes loading.
        TestServer.waitFor(() -> form.findViewById(R.id.pb_container_endereco).getVisibility() == android.view.View.GONE);
        ((EditText) form.findViewById(R.id.et_address)).setText("Rua Curitiba");
        ((EditText) form.findViewById(R.id.et_numero)).setText("2000");
        ((EditText) form.findViewById(R.id.et_complemento)).setText("Sala 5");
        return form;
    }

    private static JsonArray enderecosNoServidor(StubServer server, String userId) {
        // The store is read while holding the server's monitor, the same lock taken around the
        // token edit in the failure test; deepCopy returns a snapshot the assertions can read
        // after the lock is released.
        synchronized (server) {
            for (JsonElement u : server.store().getAsJsonArray("users"))
                if (userId.equals(u.getAsJsonObject().get("_id").getAsString()))
                    return u.getAsJsonObject().getAsJsonArray("address_list").deepCopy();
        }
        // Returns null when no user has that id.
        return null;
    }

    @Test
    public void enderecoSalvoApareceNaListaEEscolhidoParaEntrega() {
        StubServer server = TestServer.start();
        ContaDeTeste.entrar(server, "u_ana");
        ActivityNovoEndereco form = formularioPreenchido();
        form.findViewById(R.id.btn_salvar).performClick();
        TestServer.waitFor(form::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        JsonArray salvos = enderecosNoServidor(server, "u_ana");
        // Ana starts with two addresses, and the new one is appended as the third.
        assertEquals(3, salvos.size());
        JsonObject novo = salvos.get(2).getAsJsonObject();
        assertEquals("Rua Curitiba", novo.get("address_street").getAsString());
        assertEquals("Lourdes", novo.get("address_district").getAsString());
        // The new address becomes the default, and the first one, the previous default, is no
        // longer marked.
        assertTrue(novo.get("address_default").getAsBoolean());
        assertFalse(salvos.get(0).getAsJsonObject().get("address_default").getAsBoolean());
        // The saved address is now the delivery address.
        assertEquals(novo.get("address_id").getAsString(),
                SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id());

        ActivityMeusEnderecos lista = Robolectric.buildActivity(ActivityMeusEnderecos.class).setup().get();
        LinearLayout linhas = lista.findViewById(R.id.ll_enderecos);
        assertEquals(3, linhas.getChildCount());
        // Each address is one row, whose text joins street, number, complement, district, city and
        // state abbreviation with commas.
        assertEquals("Rua Curitiba, 2000, Sala 5, Lourdes, Belo Horizonte, MG", ((TextView) linhas.getChildAt(2)).getText().toString());

        // Tapping a row makes that address the delivery address and closes the list with
        // RESULT_OK.
        linhas.getChildAt(0).performClick();
        assertTrue(lista.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
        UserAddress entrega = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();
        assertEquals("addr_ana_casa", entrega.getAddress_id());
    }

    /**
     * Bruno has no addresses: the list shows its empty message and, with ir_para_cadastro, opens
     * ActivityNovoEndereco for result at once.
     */
    @Test
    public void primeiroCadastroAbreOFormularioERepassaOResultado() {
        ContaDeTeste.entrar(TestServer.start(), "u_bruno");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ActivityMeusEnderecos.class).putExtra("ir_para_cadastro", true);
        ActivityMeusEnderecos lista = Robolectric.buildActivity(ActivityMeusEnderecos.class, intent).setup().get();
        assertEquals(android.view.View.VISIBLE, lista.findViewById(R.id.tv_sem_enderecos).getVisibility());

        ShadowActivity.IntentForResult aberto = shadowOf(lista).getNextStartedActivityForResult();
        assertEquals(ActivityNovoEndereco.class.getName(), aberto.intent.getComponent().getClassName());
        // A RESULT_OK from the form, even with no data intent, closes the list with RESULT_OK too.
        shadowOf(lista).receiveResult(aberto.intent, Activity.RESULT_OK, null);
        assertTrue(lista.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(lista).getResultCode());
    }

    @Test
    public void falhaAoSalvarNaoDeixaOEnderecoNaLista() {
        StubServer server = TestServer.start();
        ContaDeTeste.entrar(server, "u_ana");
        synchronized (server) {
            // Removing Ana's token from the store makes the server reject the save, and the app
            // answers with the session-expired dialog.
            server.store().getAsJsonObject("tokens").remove("token_u_ana");
        }
        ActivityNovoEndereco form = formularioPreenchido();
        form.findViewById(R.id.btn_salvar).performClick();
        // Waits until the latest dialog is a MaterialDialog with that text; String.valueOf turns a
        // null text into "null" so the comparison cannot throw.
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Sessão expirada. Faça login novamente.".equals(
                String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText())));
        // After the failure the local list keeps its two addresses, the server keeps two as well,
        // and the form stays open.
        assertEquals(2, SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list().size());
        // The address that was the default still is.
        assertTrue(SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list().get(0).isAddress_default());
        assertEquals(2, enderecosNoServidor(server, "u_ana").size());
        assertFalse(form.isFinishing());
    }
}
