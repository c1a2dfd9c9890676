/*
 * Tests AddressUtil.verificaAtendimentoComOpcoesDeEndereco, which decides whether a place delivers
 * to the user's delivery address, against Ana's seeded account. Each test starts a fresh server
 * and logs in through ContaDeTeste, then builds an ActivityMain as the host. The callback's
 * answers are recorded as words in respostas, and answers that depend on the server are awaited
 * with TestServer.waitFor. Dialogs are found through Robolectric's ShadowDialog and their buttons
 * are clicked to reach the callback; a missing address id is checked through the next started
 * activity.
 */
package br.com.vallavel.socialplace.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;

import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.activity.ContaDeTeste;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AddressUtilTest {

    /**
     * Callback answers in arrival order, compared as one string, so an extra or repeated answer
     * also fails a test.
     */
    private final List<String> respostas = new ArrayList<>();

    /**
     * Maps each callback outcome to one word; onError drops its message, so the tests read error
     * text from the dialog instead.
     */
    private final CallbackVerificarEndereco callback = new CallbackVerificarEndereco() {
        public void onSucess() { respostas.add("atende"); }
        public void onChangeAddress() { respostas.add("trocar"); }
        public void onChangeAddressFirstTime() { respostas.add("primeiro"); }
        public void onCanceled() { respostas.add("cancelado"); }
        public void onError(String msg) { respostas.add("erro"); }
    };

    /**
     * Parsed from JSON as the app would receive it, with only _id and restaurantname; the name is
     * what appears in the not-served dialog text.
     */
    private static PlaceModel cantinaSavassi() {
        return SocialUtils.jsonToObject("{\"_id\":\"rest_savassi\",\"restaurantname\":\"Cantina Savassi\"}", PlaceModel.class);
    }

    /** The screen that hosts the product screens, which call the check. */
    private static ActivityBase host() {
        // setup() takes the activity through create, start and resume, so it can show dialogs and
        // start other activities.
        return Robolectric.buildActivity(ActivityMain.class).setup().get();
    }

    /**
     * Gives the latest dialog only while it is a showing MaterialDialog titled Confirme o
     * endereço, else null, so waitFor can poll it before the dialog exists.
     */
    private static MaterialDialog dialogoDeTroca() {
        Dialog d = ShadowDialog.getLatestDialog();
        return d instanceof MaterialDialog && d.isShowing()
                && "Confirme o endereço".equals(String.valueOf(((MaterialDialog) d).getTitleView().getText())) ? (MaterialDialog) d : null;
    }

    @Test
    public void bairroAtendidoPeloEnderecoPadrao() {
        ContaDeTeste.entrar(TestServer.start(), "u_ana");
        // No delivery address yet: the default saved address (Savassi) is taken and checked.
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(host(), cantinaSavassi(), callback);
        // The answer comes after the server replies, so the test waits for the first one before
        // asserting.
        TestServer.waitFor(() -> !respostas.isEmpty());
        assertEquals("[atende]", respostas.toString());
        assertEquals("addr_ana_casa", SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id());
    }

    @Test
    public void bairroNaoAtendidoMostraODialogoDeTroca() {
        User ana = ContaDeTeste.entrar(TestServer.start(), "u_ana");
        // Setting a delivery address first makes the check use this second seeded address instead
        // of the default saved one.
        UserAddress trabalho = ana.getAddress_list().get(1);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(trabalho);

        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(host(), cantinaSavassi(), callback);
        TestServer.waitFor(() -> dialogoDeTroca() != null);
        MaterialDialog dialog = dialogoDeTroca();
        assertEquals("Cantina Savassi ainda não atende no endereço informado. Confirme o endereço ou entre em contato pelo Fale Conosco.",
                dialog.getContentView().getText().toString());
        // While the dialog is open, no answer has reached the callback; it comes only from a
        // button.
        assertTrue(respostas.isEmpty());

        // The positive button both closes the dialog and yields onChangeAddress.
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertFalse(dialog.isShowing());
        assertEquals("[trocar]", respostas.toString());
    }

    @Test
    public void enderecoQueOServidorNaoConheceAvisaEDaErro() {
        User ana = ContaDeTeste.entrar(TestServer.start(), "u_ana");
        UserAddress apagado = ana.getAddress_list().get(1);
        // No seeded user holds this id, so the server's address lookup fails; the app shows its
        // generic connection message in an Ops... dialog instead.
        apagado.setAddress_id("addr_apagado");
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(apagado);

        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(host(), cantinaSavassi(), callback);
        TestServer.waitFor(() -> ShadowDialog.getLatestDialog() instanceof MaterialDialog
                && "Ops...".equals(String.valueOf(((MaterialDialog) ShadowDialog.getLatestDialog()).getTitleView().getText())));
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals("Ocorreu um problema na conexão. Tente mais tarde.", dialog.getContentView().getText().toString());
        // onError fires when the dialog's button is pressed, not when the dialog appears.
        assertTrue(respostas.isEmpty());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertEquals("[erro]", respostas.toString());
    }

    @Test
    public void enderecoPadraoSemIdLevaAoCadastro() {
        User ana = ContaDeTeste.entrar(TestServer.start(), "u_ana");
        // The default saved address has no id yet: the check cannot ask about it.
        ana.getAddress_list().get(0).setAddress_id(null);
        // The edited user is stored in the global context so that the check sees the default
        // address without an id.
        SocialPlaceApp.getGlobalContext().updateUser(ana);
        ActivityBase host = host();
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(host, cantinaSavassi(), callback);
        // The new-address screen is started at once, so this assertion needs no waitFor.
        assertEquals(ActivityNovoEndereco.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
