/*
 * Collects how an order will be paid at the door and submits it. confirmar checks the inputs, then
 * creates the order from the shared DeliveryModel cart through PagamentoService, unless an earlier
 * tap already stored its id. It then runs the inherited coupon step, and pagarNaEntrega posts the
 * payment type and change. Scheduling data comes back from ActivityBooking under request code 123
 * and feeds the shown amount, the button text and the order body. The inherited
 * semaforoIgnorarBotaoPagamento flag is set for the whole chain, and success stores the ids and
 * coupon on the DeliveryModel and returns the order id with RESULT_OK.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;

import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * Payment on delivery ("Pagar na Entrega" in the cart, result 164). The same extras as
 * ActivityPagarContaDelivery (bill, fee, bundle_mesa): the order is created from the cart, the
 * cart's coupon is applied, and the server is told how the order will be paid at the door (cash,
 * with the change asked for, or card).
 */
public class ActivityPagarContaDelivery2 extends ActivityPagarContaBase {

    /** payment_type of a payment at the door: cash or card. */
    public static final int PAGAMENTO_DINHEIRO = 1;
    /**
     * Both values go as payment_type in pagarNaEntrega; card is sent whenever the cash radio is
     * not checked.
     */
    public static final int PAGAMENTO_CARTAO = 2;

    private TextView tvValor;
    private RadioButton rbDinheiro;
    private EditText edtTroco;
    private Button btnBooking;

    private PlaceModel place;
    /**
     * Order total from the "bill" extra, fee included; a missing extra leaves 0, which
     * verifyInputs rejects through getValorAPagar.
     */
    private double bill = 0;
    /**
     * Part of bill; it is only subtracted for a scheduled pickup, in getValorAPagar.
     */
    private double delivery_fee;
    /**
     * Null until ActivityBooking answers RESULT_OK. While it is null, a scheduled order cannot be
     * confirmed and onResume opens the scheduling.
     */
    private DeliveryDate deliveryDate;
    private DeliveryTime deliveryTime;
    private PickUpLocation pickUpLocation;
    /**
     * Read from ActivityBooking's cancel reply; when true, this screen finishes instead of staying
     * without a schedule.
     */
    private boolean abriuDepoisDoCarrinho = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Logged on every creation of the activity, including a recreation.
        FirebaseAnalytics.getInstance(this).logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, new Bundle());

        try {
            // Missing extras give 0 for the amounts and null for place.
            bill = getIntent().getDoubleExtra("bill", 0.00);
            delivery_fee = getIntent().getDoubleExtra("fee", 0.00);
            place = (PlaceModel) getIntent().getSerializableExtra("bundle_mesa");
        } catch (Exception e) {
            Crashlytics.logException(e);
            // A failing read or cast of the place extra ends here, so createOrderDelivery and
            // pagarNaEntrega still have a non-null place to use.
            place = new PlaceModel();
        }

        setContentView(R.layout.activity_pagar_conta_delivery2);
        setUpToolBar("Pagar na entrega");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        tvValor = (TextView) findViewById(R.id.tv_pagar_conta_delivery2_valor);
        rbDinheiro = (RadioButton) findViewById(R.id.rb_pagar_conta_delivery2_dinheiro);
        edtTroco = (EditText) findViewById(R.id.et_pagar_conta_delivery2_troco);
        btnBooking = (Button) findViewById(R.id.bt_pagar_conta_delivery2_booking);

        // The change is asked for only when paying in cash.
        rbDinheiro.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                edtTroco.setEnabled(isChecked);
            }
        });

        // The booking button only shows for a scheduled order (CASE_BOOKING); it lets the user
        // change the date, time or pickup.
        btnBooking.setVisibility(getDelivery().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING ? View.VISIBLE : View.GONE);
        btnBooking.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 123 is the one onActivityResult reads the schedule from.
                startActivityForResult(new Intent(ActivityPagarContaDelivery2.this, ActivityBooking.class), 123);
            }
        });

        findViewById(R.id.bt_pagar_conta_delivery2_confirmar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar();
            }
        });

        setData();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The up arrow acts like back: a kept order id is cancelled on the server before
            // leaving.
            sendCancelar();
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A scheduled order opens the scheduling once, as the card payment screen does.
        if (getDelivery().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING && deliveryDate == null && !abriuDepoisDoCarrinho) {
            // The extra marks the automatic opening; onActivityResult reads the same extra from a
            // cancel reply and then finishes this screen.
            startActivityForResult(new Intent(this, ActivityBooking.class).putExtra(ActivityBooking.EXTRA_ABRIU_DEPOIS_DO_CARRINHO, true), 123);
        } else {
            // Each return to the screen refreshes the amount and the booking text.
            setData();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // All three values are replaced together. A reply without a pickup place clears an earlier
        // one, which puts the fee back into getValorAPagar.
        if (requestCode == 123 && resultCode == RESULT_OK && data != null) {
            pickUpLocation = (PickUpLocation) data.getSerializableExtra("extra_pickup_location");
            deliveryDate = (DeliveryDate) data.getSerializableExtra("extra_delivery_date");
            deliveryTime = (DeliveryTime) data.getSerializableExtra("extra_delivery_time");
            setData();
        } else if (requestCode == 123 && resultCode == RESULT_CANCELED && data != null) {
            abriuDepoisDoCarrinho = data.getBooleanExtra(ActivityBooking.EXTRA_ABRIU_DEPOIS_DO_CARRINHO, false);
            if (abriuDepoisDoCarrinho) {
                finish();
            }
        }
    }

    private DeliveryModel getDelivery() {
        return SocialPlaceApp.getGlobalContext().getDeliveryUser();
    }

    /** A pickup pays no delivery fee. */
    private double getValorAPagar() {
        // Example: with bill 50.00 and fee 7.00, a scheduled pickup shows 43.00; a scheduled
        // delivery with no pickup place and any other order type show 50.00.
        return getDelivery().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING && pickUpLocation != null ? bill - delivery_fee : bill;
    }

    private void setData() {
        // Redrawn on each schedule change, since the amount depends on pickUpLocation.
        tvValor.setText(HelpfullTools.getFormatedStringToCurrencyStandard(getValorAPagar()));
        if (deliveryDate != null) {
            btnBooking.setText(ActivityBooking.getTextoAgendamento(deliveryDate, deliveryTime, pickUpLocation));
        }
    }

    /** The change asked for; 0 when empty, -1 when it is not a number. */
    private double getTroco() {
        // A comma is accepted as the decimal mark: "20,50" parses as 20.5. "1.000,00" becomes
        // "1.000.00", which fails to parse and gives -1.
        String texto = edtTroco.getText().toString().trim().replace(",", ".");
        if (TextUtils.isEmpty(texto)) {
            return 0;
        }
        try {
            return Double.parseDouble(texto);
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    private boolean verifyInputs() {
        int choose = getDelivery().getCurrentChoose();
        // The checks run in this order: address for delivery, schedule for a scheduled order, a
        // positive amount, then the change. The first failure stops with its own message.
        if (choose == FragmentPlaceCardapioBase.CASE_DELIVERY && getDelivery().getUserAddress() == null) {
            showDialogErro(getString(R.string.endereco_empty));
            return false;
        }
        if (choose == FragmentPlaceCardapioBase.CASE_BOOKING && deliveryDate == null) {
            // Instead of showing an error, this opens the scheduling; the user must tap confirm
            // again after it answers.
            startActivityForResult(new Intent(this, ActivityBooking.class), 123);
            return false;
        }
        // Catches a missing bill extra (0) and a pickup whose fee equals or exceeds the bill.
        if (getValorAPagar() <= 0) {
            showDialogErro(getString(R.string.value_empty));
            return false;
        }
        // An empty change field means no change is needed. Otherwise the change must cover the
        // amount: 40 against 43.00 fails. The -1 from an unreadable entry always fails too,
        // because the amount is known to be positive by this point.
        if (rbDinheiro.isChecked() && !TextUtils.isEmpty(edtTroco.getText().toString().trim()) && getTroco() < getValorAPagar()) {
            showDialogErro(getString(R.string.pay_troco_invalido));
            return false;
        }
        return true;
    }

    private void confirmar() {
        // While the flag is set, taps are ignored. It is cleared only by falha or falhaCupom;
        // success finishes the screen with the flag still set.
        if (semaforoIgnorarBotaoPagamento || !verifyInputs()) {
            return;
        }
        semaforoIgnorarBotaoPagamento = true;
        showProgressDialog(true, "Confirmando...");
        // A retry goes on with the order the first tap made, as the card payment screen does.
        if (getDelivery().getOrderId() != null) {
            // This retry skips the coupon step and reports no coupon, so pagarNaEntrega stores
            // cupomAplicado false and clears the cart's coupon.
            pagarNaEntrega(getDelivery().getOrderId(), getDelivery().getPedidoId(), false, null, null, null, null);
            return;
        }
        PagamentoService.makerOrderDelivery(createOrderDelivery(), new PagamentoService.OnOrderDelivery() {
            @Override
            public void onSucess(String order_id, int pedido_id) {
                // The ids are stored before the coupon and payment steps. A later failure
                // therefore leaves them for the retry branch above and for sendCancelar when
                // leaving.
                getDelivery().setOrderId(order_id);
                getDelivery().setPedidoId(pedido_id);
                startCouponProccess(order_id, pedido_id, new OnCuponFinishCallback() {
                    @Override
                    public void onCouponProccessFinish(String order_id, int pedido_id, boolean cupomAplicado, String coupon, Double desconto, String urlCompartilhamento, String dataFim) {
                        // A coupon failure never reaches here: falhaCupom in the base class ends
                        // the chain instead.
                        pagarNaEntrega(order_id, pedido_id, cupomAplicado, coupon, desconto, urlCompartilhamento, dataFim);
                    }
                });
            }

            @Override
            public void onError(String message) {
                falha(message);
            }
        });
    }

    private OrderDeliveryModel createOrderDelivery() {
        DeliveryModel delivery = getDelivery();
        // A cart without a place takes the one from the intent, and that place is also stored on
        // the shared model.
        if (delivery.getPlaceModel() == null) {
            delivery.setPlaceModel(place);
        }
        OrderDeliveryModel order = OrderDeliveryModel.createOrderDelivery(delivery.getPlaceModel(), null);
        // Only a comanda order carries the comanda value from the app context.
        if (delivery.getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA) {
            order.setComanda(SocialPlaceApp.getGlobalContext().getComanda());
        }
        // The note is sent as a list of zero or one entries.
        List<DeliveryModel.ObservacaoModel> observacoes = new ArrayList<>();
        if (delivery.getObservacao() != null) {
            observacoes.add(delivery.getObservacao());
        }
        order.setObservacao(observacoes);
        if (delivery.getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) {
            // This relies on verifyInputs having required deliveryDate for CASE_BOOKING;
            // deliveryTime comes from the same ActivityBooking reply.
            order.setDeliveryagenda_date(deliveryDate.getDay_server());
            order.setDeliveryagenda_id(deliveryTime.getDeliveryagenda_id());
            if (pickUpLocation != null) {
                // Only a pickup sends pickupplace; a scheduled delivery leaves it unset.
                order.setPickupplace(pickUpLocation.getPlace());
            }
        }
        return order;
    }

    private void pagarNaEntrega(final String order_id, final int pedido_id, final boolean cupomAplicado, final String coupon, final Double desconto, final String urlCompartilhar, final String dataFim) {
        OrderDeliveryPaymentModel pagamento = new OrderDeliveryPaymentModel();
        pagamento.setOrder_id(order_id);
        // No amount is charged through the app here; the body carries only the order, the type and
        // the change.
        pagamento.setPay_bill(0);
        pagamento.setPayment_type(rbDinheiro.isChecked() ? PAGAMENTO_DINHEIRO : PAGAMENTO_CARTAO);
        // Card payments send change 0; a cash payment with the field empty also sends 0, through
        // getTroco.
        pagamento.setChange(rbDinheiro.isChecked() ? getTroco() : 0);

        PagamentoService.orderDeliveryPayment(pagamento, new PagamentoService.OnOrderDeliveryPayment() {
            @Override
            public void onSucess() {
                showProgressDialog(false, null);

                DeliveryModel delivery = getDelivery();
                // The shared model is filled in before saveDelivery persists it. Its coupon is
                // replaced by what the coupon step reported, or cleared when none was applied.
                delivery.setRequested(true);
                delivery.setOrderId(order_id);
                delivery.setPedidoId(pedido_id);
                // Overwrites the model's place with the one from the intent, or with the empty
                // fallback.
                delivery.setPlaceModel(place);
                delivery.setCupomAplicado(cupomAplicado);
                if (cupomAplicado) {
                    CouponModel couponModel = new CouponModel();
                    couponModel.setCode(coupon);
                    couponModel.setValor(desconto);
                    couponModel.setUrlCompartilhamento(urlCompartilhar);
                    couponModel.setDataFim(dataFim);
                    delivery.setCouponModel(couponModel);
                } else {
                    delivery.setCouponModel(null);
                }
                SocialPlaceApp.getGlobalContext().saveDelivery();

                Bundle params = new Bundle();
                params.putString("order_id", order_id);
                FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("finish_checkout", params);

                // The caller gets the order id under bundle_id_order, in the same intent that
                // carried its own extras.
                setResult(RESULT_OK, getIntent().putExtra("bundle_id_order", order_id));
                finish();
            }

            @Override
            public void onError(String message) {
                falha(message);
            }
        });
    }

    /**
     * Closes the progress and releases the button lock so the user can tap again. An order id
     * stored after creation stays, so the next tap takes the retry branch.
     */
    private void falha(String message) {
        showProgressDialog(false, null);
        showDialogErro(message);
        semaforoIgnorarBotaoPagamento = false;
    }
}
