/*
 * Robolectric tests of the booking screen, ActivityBooking. It is opened either for result by the
 * payment screen ActivityPagarContaDelivery, or directly with a place set on the global delivery
 * user. abrir builds the booking activity and returns its SectionsPagerAdapter, whose
 * bookingFragment and pickUpFragment hold the delivery and pickup pages. devolver then hands the
 * booking result back to the payment screen, so each round trip calls the two helpers in that
 * order. The tests check the label and total the payment screen shows, the order the server
 * receives, and the toast shown when a pickup place has no hours.
 */
package br.com.vallavel.socialplace.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.TestServer;
import br.com.vallavel.socialplace.adapter.listadapter.SectionsPagerAdapter;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonObject;

import java.time.LocalDate;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityBookingTest {

    /**
     * Runs the tasks already queued on the main looper, so spinner and pager listeners fire before
     * the next step reads the views.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the scheduling the payment screen asked for; returns its pages. */
    private static SectionsPagerAdapter abrir(Intent pedido, ActivityBooking[] tela) {
        // setup() takes the activity through create, start and resume; the instance goes out
        // through tela[0] because the return value is already the pager adapter.
        tela[0] = Robolectric.buildActivity(ActivityBooking.class, pedido).setup().get();
        // Lets tasks posted during setup run, so the pager's fragments have their views before
        // callers use getView().
        idle();
        return (SectionsPagerAdapter) ((ViewPager) tela[0].findViewById(R.id.vp_activity_booking)).getAdapter();
    }

    /**
     * Plays the return from booking to payment in the order Android uses. The booking must already
     * be finishing. The payment screen is paused, gets onActivityResult with the booking's result
     * code and intent, and only then resumes, so its onResume sees the choice already applied.
     */
    private static void devolver(ActivityController<ActivityPagarContaDelivery> pagamento, Intent pedido, ActivityBooking booking) {
        assertTrue(booking.isFinishing());
        pagamento.pause();
        shadowOf(pagamento.get()).receiveResult(pedido, shadowOf(booking).getResultCode(), shadowOf(booking).getResultIntent());
        pagamento.resume();
    }

    private static String texto(Activity tela, int id) {
        return ((TextView) tela.findViewById(id)).getText().toString();
    }

    /**
     * Delivery is chosen first (second day, second hour) and then replaced by pickup with its
     * defaults; the label and the total follow each choice, and the paid order carries only the
     * last one.
     */
    @Test
    public void entregaAgendadaERetiradaEscolhidasAparecemNoPagamento() {
        CarrinhoDePagamento carrinho = new CarrinhoDePagamento();
        ActivityController<ActivityPagarContaDelivery> pagamento =
                Robolectric.buildActivity(ActivityPagarContaDelivery.class, carrinho.para(ActivityPagarContaDelivery.class, 3, null)).setup();
        ActivityPagarContaDelivery tela = pagamento.get();
        // Set before paying so the card charge at the end of the test is approved and the payment
        // screen can finish.
        carrinho.server.approveCardCharges(true);
        // The total is 35,00 before any choice and after choosing delivery, and 30,00 once pickup
        // is chosen, so the 5,00 difference is the delivery fee that pickup drops.
        assertEquals("R$35,00", texto(tela, R.id.et_fragment_fechar_conta_delivery_valueToBePaid));

        // A scheduled order opens the scheduling at once.
        Intent pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        // The payment screen started ActivityBooking for result during its own setup, without any
        // click.
        assertEquals(ActivityBooking.class.getName(), pedido.getComponent().getClassName());
        ActivityBooking[] booking = new ActivityBooking[1];
        SectionsPagerAdapter paginas = abrir(pedido, booking);
        // Two pages for this place: delivery at position 0 and pickup at 1, the page selected
        // later with setCurrentItem(1).
        assertEquals(2, paginas.getCount());
        View entrega = paginas.bookingFragment.getView();
        // The headings are the restaurant's own texts.
        TextView endereco = (TextView) entrega.findViewById(R.id.tv_address_delivery);
        // The heading is filled when the server's reply is delivered on the main looper, so the
        // test polls for it instead of reading it once.
        TestServer.waitFor(() -> "Onde você quer receber o pedido agendado?".equals(endereco.getText().toString()));
        assertEquals("Escolha o dia e o horário da entrega", ((TextView) entrega.findViewById(R.id.tv_period_delivery)).getText().toString());
        ((Spinner) entrega.findViewById(R.id.spinnerDay)).setSelection(1);
        // Idled after the day so the hour spinner reflects that day before its own selection is
        // made.
        idle();
        ((Spinner) entrega.findViewById(R.id.spinnerHour)).setSelection(1);
        idle();
        // Confirming finishes the booking screen with its result, which devolver checks and
        // forwards.
        entrega.findViewById(R.id.button2).performClick();
        devolver(pagamento, pedido, booking[0]);

        // Index 1 matches the day selected on the spinner; delivery labels read "Entrega: <day>,
        // <hour text>".
        DeliveryDate segundoDia = carrinho.place.getDelivery_agenda_days().getDelivery().get(1);
        assertEquals("Entrega: " + segundoDia.getDay() + ", 18:00 - 19:00", texto(tela, R.id.bt_fragment_fechar_conta_delivery_booking));
        assertEquals("R$35,00", texto(tela, R.id.et_fragment_fechar_conta_delivery_valueToBePaid));

        // The button opens it again; the pickup page with its first place, day and hour.
        tela.findViewById(R.id.bt_fragment_fechar_conta_delivery_booking).performClick();
        // getNextStartedActivityForResult takes the next queued launch, so this is the reopening
        // caused by the click, not the first launch.
        pedido = shadowOf(tela).getNextStartedActivityForResult().intent;
        // booking[0] now holds the new booking activity; the finished one is no longer used.
        paginas = abrir(pedido, booking);
        ((ViewPager) booking[0].findViewById(R.id.vp_activity_booking)).setCurrentItem(1);
        idle();
        // No spinner on the pickup page is touched, so the confirmed choice is its first place,
        // first day and first hour.
        paginas.pickUpFragment.getView().findViewById(R.id.button2).performClick();
        devolver(pagamento, pedido, booking[0]);

        // The expected day is the first day of the first pickup place, the same indices the
        // untouched spinners start on.
        DeliveryDate primeiroDia = carrinho.place.getDelivery_agenda_days().getPickup().get(0).getDays().get(0);
        // Pickup labels read "Retirada em <place>: <day>, <hour text>".
        assertEquals("Retirada em Loja Savassi - Rua Pernambuco, 100: " + primeiroDia.getDay() + ", 11:00 - 12:00",
                texto(tela, R.id.bt_fragment_fechar_conta_delivery_booking));
        // A pickup pays no delivery fee.
        assertEquals("R$30,00", texto(tela, R.id.et_fragment_fechar_conta_delivery_valueToBePaid));

        // Paid, the order carries the pickup and its slot, and is charged without the fee.
        ((EditText) tela.findViewById(R.id.et_fragment_fechar_conta_delivery_cardOwnerName)).setText("ANA SOUZA");
        ((EditText) tela.findViewById(R.id.et_fragment_fechar_conta_delivery_cardNumber)).setText("4111111111111111");
        ((EditText) tela.findViewById(R.id.et_fragment_fechar_conta_delivery_cc_validade)).setText("12" + (LocalDate.now().getYear() + 2) % 100);
        ((EditText) tela.findViewById(R.id.et_fragment_fechar_conta_delivery_cc_codigo_seguranca)).setText("123");
        // The expiry typed above is month 12 plus the last two digits of the year two years from
        // now, so the card date stays in the future whenever the test runs.
        tela.findViewById(R.id.bt_fragment_fechar_conta_delivery_pagar).performClick();
        // Waiting for the payment screen to finish gives the order request time to reach the
        // server before pedidos() is read.
        TestServer.waitFor(tela::isFinishing);
        // The first order the server recorded in this test is the one just paid.
        JsonObject ordem = carrinho.pedidos().get(0);
        assertEquals("Loja Savassi - Rua Pernambuco, 100", ordem.get("pickupplace").getAsString());
        // The order carries day_server, the server-side form of the day rather than its display
        // text, and the agenda id of that day's first hour.
        assertEquals(primeiroDia.getDay_server(), ordem.get("deliveryagenda_date").getAsString());
        assertEquals(primeiroDia.getHour().get(0).getDeliveryagenda_id(), ordem.get("deliveryagenda_id").getAsString());
        // 30,00 is charged because pickup leaves out the delivery fee; 0.001 is the tolerance for
        // comparing doubles.
        assertEquals(30.0, ordem.getAsJsonObject("payment").get("amount").getAsDouble(), 0.001);
    }

    /**
     * Backing out of the booking screen that the payment screen opened by itself closes the
     * payment screen too.
     */
    @Test
    public void voltarSemEscolherFechaOPagamentoAbertoPeloCarrinho() {
        CarrinhoDePagamento carrinho = new CarrinhoDePagamento();
        ActivityController<ActivityPagarContaDelivery> pagamento =
                Robolectric.buildActivity(ActivityPagarContaDelivery.class, carrinho.para(ActivityPagarContaDelivery.class, 3, null)).setup();
        Intent pedido = shadowOf(pagamento.get()).getNextStartedActivityForResult().intent;
        ActivityBooking[] booking = new ActivityBooking[1];
        abrir(pedido, booking);

        booking[0].onBackPressed();
        // Going back without confirming leaves the result as RESULT_CANCELED.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(booking[0]).getResultCode());
        devolver(pagamento, pedido, booking[0]);

        // Closed instead of opening the scheduling again.
        assertTrue(pagamento.get().isFinishing());
        // null means no further activity was queued, so the scheduling was not launched again.
        assertEquals(null, shadowOf(pagamento.get()).getNextStartedActivityForResult());
    }

    /**
     * With no delivery days the pager shows only the pickup page, and confirming it returns the
     * place and hour as serializable extras.
     */
    @Test
    public void lugarSoComRetiradaAbreAPaginaDeRetirada() {
        PlaceModel place = SocialUtils.jsonToObject("{'_id':'rest_x','delivery_agenda_days':{'delivery':[],'pickup':[{'place':'Balcão',"
                + "'days':[{'day':'Seg, 01/06','day_server':'2026-06-01','hour':[{'timeString':'11:00 - 12:00','deliveryagenda_id':'ag1'}]}]}]}}", PlaceModel.class);
        // ActivityBooking is opened with an empty intent, so the place it shows comes from the
        // global delivery user set here.
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
        ActivityBooking[] booking = new ActivityBooking[1];
        SectionsPagerAdapter paginas = abrir(new Intent(), booking);

        // There is a single page because the delivery list in the JSON is empty.
        assertEquals(1, paginas.getCount());
        assertEquals("Retirar Pedido", paginas.getPageTitle(0));
        paginas.pickUpFragment.getView().findViewById(R.id.button2).performClick();
        // The result intent carries the choice under extra_pickup_location and
        // extra_delivery_time.
        Intent escolha = shadowOf(booking[0]).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(booking[0]).getResultCode());
        assertEquals("Balcão", ((PickUpLocation) escolha.getSerializableExtra("extra_pickup_location")).getPlace());
        assertEquals("ag1", ((DeliveryTime) escolha.getSerializableExtra("extra_delivery_time")).getDeliveryagenda_id());
    }

    /**
     * The second pickup place has one day with an empty hour list, so choosing it must not carry
     * over the first place's day and hour.
     */
    @Test
    public void outroLocalDeRetiradaSemHorariosNaoLevaODiaDoPrimeiro() {
        PlaceModel place = SocialUtils.jsonToObject("{'_id':'rest_x','delivery_agenda_days':{'delivery':[],'pickup':[{'place':'Balcão',"
                + "'days':[{'day':'Seg, 01/06','day_server':'2026-06-01','hour':[{'timeString':'11:00 - 12:00','deliveryagenda_id':'ag1'}]}]},"
                + "{'place':'Quiosque','days':[{'day':'Ter, 02/06','day_server':'2026-06-02','hour':[]}]}]}}", PlaceModel.class);
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
        ActivityBooking[] booking = new ActivityBooking[1];
        View retirada = abrir(new Intent(), booking).pickUpFragment.getView();

        // The second place has no hours on any day: nothing of the first place's day and hour is kept.
        ((Spinner) retirada.findViewById(R.id.spinnerPickUpPlace)).setSelection(1);
        // Idled so the day and hour spinners refill for the second place before the confirmation.
        idle();
        retirada.findViewById(R.id.button2).performClick();
        // The invalid choice keeps the screen open and shows the toast instead of returning a
        // result.
        assertFalse(booking[0].isFinishing());
        assertEquals("Período de entrega inválido", ShadowToast.getTextOfLatestToast());
    }
}
