/*
 * Runs the checkout screen for a delivery, booking or comanda order: it shows the amount due,
 * collects card, CPF and phone data, and pays the order through a chain of asynchronous calls. A
 * pay tap runs verifyInputs, then saveUserInf sends the CPF to the server, then makerOrder creates
 * the order (or reuses one already stored), and orderPayment tokenizes the card, creates a buyer,
 * attaches the card and posts the transaction. The shared DeliveryModel from SocialPlaceApp
 * carries the current mode, cart, address and order ids between these steps and across attempts.
 * The flag semaforoIgnorarBotaoPagamento blocks repeated taps while a payment is in flight, and
 * the failure handlers clear it. Booking mode also needs a date chosen in ActivityBooking, which
 * is launched with request code 123.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.interfaces.cards.CallbackVerifySuccess;
import br.com.vallavel.socialplace.interfaces.cards.CallbackVerifySuccessToken;
import br.com.vallavel.socialplace.models.place.DeliveryDate;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.place.DeliveryTime;
import br.com.vallavel.socialplace.models.place.pizza.PizzaModel;
import br.com.vallavel.socialplace.models.user.CreditCardModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.CardServiceRetrofit;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryPaymentModel;
import br.com.vallavel.socialplace.services.model.PickUpLocation;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.CardsUtil;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.ValidadorCPF;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.JsonObject;

import io.card.payment.CardIOActivity;
import io.card.payment.CreditCard;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import javax.crypto.Cipher;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityPagarContaDelivery extends ActivityPagarContaBase{

    /**
     * Brand rows, icons, labels and check boxes that setSelectCard updates together, so that one
     * brand shows as chosen and the other three are dimmed.
     */
    private LinearLayout llVisa, llMasterCard, llElo, llHipercard;
    private ImageView icVisa, icMasterCard, icElo, icHipercard;
    private TextView tvVisa, tvMasterCard, tvElo, tvHipercard;
    private CheckBox rbVisa, rbMasterCard, rbElo, rbHipercard;
    
    private EditText edtNomeCartao, edtNumeroCartao, edtValidadeCartao, edtCodigoSeguranca;
    private TextView edtValorPagar;
    private Button btnScan, btnBooking; 
    private LinearLayout btnPagar;
    private EditText edtCpf, edtTelefone;
    private PlaceModel place;
    private DeliveryDate deliveryDate;
    private DeliveryTime deliveryTime;
    /**
     * Card mask watcher kept in a field so onActivityResult can detach it while writing a scanned
     * card's redacted number and attach it again afterwards.
     */
    private TextWatcher watchetNumeroCartao;
    /**
     * Static copy of the last non-null cart list seen by createListProductsOrder; it outlives this
     * activity and is used to refill the DeliveryModel's list when that list is null.
     */
    public static List<TableOrderedModel> listOderAux;

    /**
     * Request code for the card.io scan; booking results come back under the literal 123 instead.
     */
    public static final int SCAN_REQUEST_CODE = 1337;
    /**
     * Brand string set by setSelectCard ("visa", "mastercard", "elo" or "hipercard"), sent as
     * cc_brand and saved with the card; it stays empty unless setSelectCard runs with a known
     * code.
     */
    private String bandeiraCartao = new String();
    /**
     * Amount due, read from the "bill" extra; setData shows it, minus delivery_fee in booking mode
     * when a pickup location is set.
     */
    private double bill = 0;
    double delivery_fee;
    /**
     * Last two digits of a scanned card's four-digit expiry year, appended after the month in the
     * expiry field.
     */
    private String cc_exp_year;
    /**
     * Set only by an accepted ActivityBooking result; when present, the amount shown leaves out
     * the delivery fee and the order carries its place as pickupplace.
     */
    private PickUpLocation pickUpLocation; 
    /**
     * Taken from the "extra_abriu_depois_do_carrinho" flag of a cancelled booking result; once
     * true, onResume stops reopening ActivityBooking on its own.
     */
    private boolean abriuDepoisDoCarrinho = false;

    double valorTotal;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The begin-checkout event is logged with an empty parameter bundle.
        Bundle params = new Bundle();

        // Firebase analytics
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ActivityPagarContaDelivery.this);
        firebaseAnalytics.logEvent(FirebaseAnalytics.Event.BEGIN_CHECKOUT, params);

        // If any read or cast here throws, place falls back to an empty PlaceModel, while bill and
        // fee keep whatever was read before the failure (0 by default).
        try {
            bill = getIntent().getDoubleExtra("bill", 0.00);
            delivery_fee = getIntent().getDoubleExtra("fee", 0.00);
            place = (PlaceModel) getIntent().getSerializableExtra("bundle_mesa");

        } catch (Exception e){
            place = new PlaceModel();
        }

        setContentView(R.layout.fragment_fechar_conta_delivery);

        setUpToolBar("Fechar conta");

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // init binds the views and attaches the masks before setEndereco and getCartao write into
        // them, so the prefilled CPF, phone and card values pass through the masks.
        init();
        setEndereco();
        onClicks();
        getCartao();

        // Focus goes to the CPF field only when setEndereco found no stored CPF to fill in.
        if(edtCpf.getText().toString().isEmpty())
            edtCpf.requestFocus();

        // The booking button shows only in booking mode, where bookingOnClick lets the user pick
        // the date again.
        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING){
            btnBooking.setVisibility(View.VISIBLE);

        }else {
            btnBooking.setVisibility(View.GONE);

        }

        // Keeps the keyboard closed on entry even when the CPF field asked for focus above.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The up arrow cancels the pending order through sendCancelar before closing; other items
        // go straight to the superclass.
        switch (item.getItemId()) {

            case android.R.id.home :

                sendCancelar();
                finish();

                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
            super.onResume();


            // In booking mode with no date yet, ActivityBooking opens with the after-cart flag, so
            // cancelling there also closes this screen (see onActivityResult). Otherwise the
            // amount is refreshed, and after a booking result it may now subtract the delivery
            // fee.
            if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING)
                if(deliveryDate == null && !abriuDepoisDoCarrinho) {
                    startActivityForResult( new Intent(ActivityPagarContaDelivery.this, ActivityBooking.class).putExtra("extra_abriu_depois_do_carrinho", true),  123);
                }else {
                    setData();
                }
            else {
                setData();
            }
    }

    /**
     * Binds all views, then attaches the masks and shows the amount; onCreate calls it before any
     * code that reads the views.
     */
    private void init(){

        rbVisa = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_visa);
        rbMasterCard = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_mastercard);
        rbElo = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_elo);
        rbHipercard = (CheckBox) findViewById(R.id.radioButton_fragment_fechar_conta_delivery_hipercard);

        tvVisa = (TextView) findViewById(R.id.txt_bandeira_visa);
        tvMasterCard = (TextView) findViewById(R.id.txt_bandeira_mastercard);
        tvElo = (TextView) findViewById(R.id.txt_bandeira_elo);
        tvHipercard = (TextView) findViewById(R.id.txt_bandeira_hipercard);

        llVisa = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_visa);
        llMasterCard = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_mastercard);
        llElo = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_elo);
        llHipercard = (LinearLayout) findViewById(R.id.ll_radio_button_pagamento_hipercard);

        icVisa = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconVisa);
        icMasterCard = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconMaster);
        icElo = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconElo);
        icHipercard = (ImageView) findViewById(R.id.iv_fragment_fechar_conta_iconHipercard);


        edtCpf = (EditText) findViewById(R.id.et_cpf);
        edtTelefone = (EditText) findViewById(R.id.edt_telefone);
        btnBooking = (Button) findViewById(R.id.bt_fragment_fechar_conta_delivery_booking);
        btnScan = (Button) findViewById(R.id.bt_fragment_fechar_conta_delivery_scanMyCard);
        btnPagar = (LinearLayout) findViewById(R.id.bt_fragment_fechar_conta_delivery_pagar);

        edtValorPagar = (TextView) findViewById(R.id.et_fragment_fechar_conta_delivery_valueToBePaid);
        edtNomeCartao = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cardOwnerName);
        edtNumeroCartao = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cardNumber);
        edtValidadeCartao = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cc_validade);
        edtCodigoSeguranca = (EditText) findViewById(R.id.et_fragment_fechar_conta_delivery_cc_codigo_seguranca);


        initListeners();
        setData();
    }
    
    private void initListeners(){

        // Each Mask.insert watcher formats typed digits to its pattern; the card pattern gives 19
        // characters for 16 digits, the length verifyInputs requires.
        edtTelefone.addTextChangedListener(Mask.insert("(##)#####-####", edtTelefone));
        edtValidadeCartao.addTextChangedListener(Mask.insert("##/##", edtValidadeCartao));
        edtCpf.addTextChangedListener(Mask.insert("###.###.###-##", edtCpf));
        watchetNumeroCartao =  Mask.insert("####-####-####-####", edtNumeroCartao);
        edtNumeroCartao.addTextChangedListener(watchetNumeroCartao);

    }

    /**
     * Example: bill 50.00 and fee 8.00 in booking mode with a pickup location shows 42.00 in
     * currency format; every other case shows 50.00.
     */
    private void setData(){

        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING && pickUpLocation != null)
            edtValorPagar.setText(HelpfullTools.getFormatedStringToCurrencyStandard(bill - delivery_fee));
        else
            edtValorPagar.setText(HelpfullTools.getFormatedStringToCurrencyStandard(bill));

    }

    /**
     * Despite the name, it only prefills CPF and phone from the logged-in user and touches no
     * address.
     */
    private void setEndereco(){
        
        edtCpf.setText(SocialPlaceApp.getGlobalContext().getUser_2().getCpf());
        edtTelefone.setText(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());

    }

    private void onClicks(){

        btnScan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                scanMyCard();
            }
        });

        // Taps are ignored while the flag is set. The result of verifyInputs becomes the flag, so
        // a rejected form leaves it false, and a valid one blocks further taps until a failure
        // handler clears it or the screen finishes.
        btnPagar.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (!semaforoIgnorarBotaoPagamento) {
                    semaforoIgnorarBotaoPagamento = verifyInputs();
                    if (semaforoIgnorarBotaoPagamento) {
                            saveUserInf();
                    }
                }
            }
        });
    }

    /**
     * The form's CPF is saved on the server before any order is made. Only on success are the
     * local user and address list refreshed and makerOrder started; on error the flag is cleared
     * so the user can try again.
     */
    private void saveUserInf() {
        showProgressDialog(true, "Atualizando dados do usuario...");
        WebServiceInterface.putEditUser(
                getApplication().getApplicationContext(),
                createCadastroModel(),
                new WebServiceInterface.OnPutEditUser() {
                    @Override
                    public void onError(String message) {
                        showProgressDialog(false, null);
                        Toast.makeText(getApplication().getApplicationContext(), "Falha ao atualizar os dados :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                        semaforoIgnorarBotaoPagamento = false;
                    }

                    @Override
                    public void onSuccess(User user) {
                        showProgressDialog(false, null);
                        SocialPlaceApp.getGlobalContext().updateUser(user);
                        AddressUtil.updateUserAddressListBdAndReturnLastAddressAdded(user);
                        makerOrder();
                    }
                });

    }

    /**
     * Builds the edit-user request from the stored user's name, email and phone plus the form's
     * CPF with its mask removed by Mask.unmask; the password goes as an empty string.
     */
    private CadastroModel createCadastroModel() {
        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
        cadastroModel.setPassword("");
        cadastroModel.setEmail(SocialPlaceApp.getGlobalContext().getUser_2().getEmail());
        cadastroModel.setPhone(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());
        cadastroModel.setCpf(Mask.unmask(edtCpf.getText().toString()));
        return cadastroModel;
    }
    
    /**
     * Launches card.io asking for expiry and CVV but not a postal code; the result comes back in
     * onActivityResult under SCAN_REQUEST_CODE.
     */
    private void scanMyCard(){

        Intent scanIntent = new Intent(ActivityPagarContaDelivery.this, CardIOActivity.class);

        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_EXPIRY, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_CVV, true);
        scanIntent.putExtra(CardIOActivity.EXTRA_REQUIRE_POSTAL_CODE, false);

        // hides the card.io logo
        scanIntent.putExtra(CardIOActivity.EXTRA_HIDE_CARDIO_LOGO, true);
        scanIntent.putExtra("io.card.payment.intentSenderIsPayPal", false);

        startActivityForResult(scanIntent, SCAN_REQUEST_CODE);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Three cases are handled: a card scan, an accepted booking (123 with RESULT_OK), and a
        // cancelled booking that returned data.
        if (requestCode == SCAN_REQUEST_CODE) {

            if (data != null && data.hasExtra(CardIOActivity.EXTRA_SCAN_RESULT)) {
                CreditCard scanResult = data.getParcelableExtra(CardIOActivity.EXTRA_SCAN_RESULT);

                // The field shows the redacted number; the full number is kept in the tag
                edtNumeroCartao.removeTextChangedListener(watchetNumeroCartao);
                edtNumeroCartao.setText(scanResult.getRedactedCardNumber());
                edtNumeroCartao.setTag(scanResult.cardNumber);
                edtNumeroCartao.addTextChangedListener(watchetNumeroCartao);

                if (scanResult.isExpiryValid()) {

                    String expiryString;
                    expiryString = new String();

                    // The month is padded to two digits, so 7 becomes "07". With a nonzero year,
                    // "/" and its last two digits follow. With year 0 only "07" is written, which
                    // validateCard later rejects because the year part is empty.
                    if(String.valueOf(scanResult.expiryMonth).length() == 1) {
                        expiryString = "0" + scanResult.expiryMonth;
                    } else {
                        expiryString = String.valueOf(scanResult.expiryMonth);
                    }

                    if (scanResult.expiryYear != 0) {
                        cc_exp_year = String.valueOf(scanResult.expiryYear).substring(2,4);
                        expiryString += "/" + cc_exp_year;
                    }
                    edtValidadeCartao.setText(expiryString);
                }else {
                    // An invalid expiry shows the error but still fills in whatever CVV was
                    // scanned below.
                    showDialogErro(getString(R.string.data_empty));
                }

                if (scanResult.cvv != null) {
                    edtCodigoSeguranca.setText(scanResult.cvv);
                }

                TextUtils.isEmpty(scanResult.getCardType().name);

            }

        }else if(requestCode == 123 && resultCode == RESULT_OK){

            // Date and time are stored together because createOrderDelivery reads both in booking
            // mode; the pickup location is used by setData when onResume runs next.
            pickUpLocation = (PickUpLocation)data.getSerializableExtra("extra_pickup_location");

            deliveryDate = (DeliveryDate) data.getSerializableExtra("extra_delivery_date");
            deliveryTime = (DeliveryTime) data.getSerializableExtra("extra_delivery_time");
            btnBooking.setText(ActivityBooking.getTextoAgendamento(deliveryDate, deliveryTime, pickUpLocation));

        }else if(resultCode == RESULT_CANCELED && requestCode == 123 && data != null){
            // The assignment stores the flag as well as testing it, so onResume will not reopen
            // ActivityBooking. When the flag is true this screen closes as well; launches made
            // without it (bookingOnClick, verifyInputs) leave it open.
            if((abriuDepoisDoCarrinho = data.getBooleanExtra("extra_abriu_depois_do_carrinho", false))){

                finish();
            }

        }
    }

    /**
     * Maps brand codes 1, 2, 4 and 5 to Visa, Mastercard, Elo and Hipercard, checking one row and
     * dimming the rest; any other code changes nothing and leaves bandeiraCartao as it was.
     */
    private void setSelectCard(int typeFlag){

        switch (typeFlag){

            case 1:

                icVisa.setSelected(true);
                icMasterCard.setSelected(false);
                icElo.setSelected(false);
                icHipercard.setSelected(false);

                rbVisa.setChecked(true);
                rbMasterCard.setChecked(false);
                rbElo.setChecked(false);
                rbHipercard.setChecked(false);

                tvVisa.setTextColor(getResources().getColor(R.color.blue_default));
                tvMasterCard.setTextColor(getResources().getColor(R.color.gray_default));
                tvElo.setTextColor(getResources().getColor(R.color.gray_default));
                tvHipercard.setTextColor(getResources().getColor(R.color.gray_default));

                bandeiraCartao = "visa";

                break;

            case 2:

                icVisa.setSelected(false);
                icMasterCard.setSelected(true);
                icElo.setSelected(false);
                icHipercard.setSelected(false);

                rbVisa.setChecked(false);
                rbMasterCard.setChecked(true);
                rbElo.setChecked(false);
                rbHipercard.setChecked(false);

                tvVisa.setTextColor(getResources().getColor(R.color.gray_default));
                tvMasterCard.setTextColor(getResources().getColor(R.color.blue_default));
                tvElo.setTextColor(getResources().getColor(R.color.gray_default));
                tvHipercard.setTextColor(getResources().getColor(R.color.gray_default));

                bandeiraCartao = "mastercard";

                break;

            case 5:

                icVisa.setSelected(false);
                icMasterCard.setSelected(false);
                icElo.setSelected(false);
                icHipercard.setSelected(true);

                rbVisa.setChecked(false);
                rbMasterCard.setChecked(false);
                rbElo.setChecked(false);
                rbHipercard.setChecked(true);

                tvVisa.setTextColor(getResources().getColor(R.color.gray_default));
                tvMasterCard.setTextColor(getResources().getColor(R.color.gray_default));
                tvElo.setTextColor(getResources().getColor(R.color.gray_default));
                tvHipercard.setTextColor(getResources().getColor(R.color.blue_default));

                bandeiraCartao = "hipercard";

                break;

            case 4:

                icVisa.setSelected(false);
                icMasterCard.setSelected(false);
                icElo.setSelected(true);
                icHipercard.setSelected(false);

                rbVisa.setChecked(false);
                rbMasterCard.setChecked(false);
                rbElo.setChecked(true);
                rbHipercard.setChecked(false);

                tvVisa.setTextColor(getResources().getColor(R.color.gray_default));
                tvMasterCard.setTextColor(getResources().getColor(R.color.gray_default));
                tvElo.setTextColor(getResources().getColor(R.color.blue_default));
                tvHipercard.setTextColor(getResources().getColor(R.color.gray_default));

                bandeiraCartao = "elo";

                break;

        }
    }

    /**
     * "R$1.234,56" loses the symbol and the dots and has its comma turned into a point, giving
     * 1234.56. Without "R$", "$1,234.56" loses "$" and the commas, also giving 1234.56. Text that
     * is still not a number after this makes parseDouble throw NumberFormatException.
     */
    private double getDoubleFromString(String value){

        boolean testeCifrao = value.contains("R$");
        String newValue = testeCifrao ? (value.replace("R$", "").replace(".", "").replace(",", ".")) : (value.replace("$", "").replace(",", ""));

        return Double.parseDouble(newValue);
    }

    /**
     * Checks run in a fixed order and stop at the first failure, showing its message; in booking
     * mode without a date, the booking screen opens instead of an error. It returns true only when
     * all checks pass, and the pay click stores that as the busy flag.
     */
    private boolean verifyInputs(){

        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY && TextUtils.isEmpty(createEndereco())) {

            showDialogErro(getString(R.string.endereco_empty));
            return false;

        }else if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING && deliveryDate == null){

            startActivityForResult(new Intent(ActivityPagarContaDelivery.this, ActivityBooking.class), 123);
            return false;

        }else if (TextUtils.isEmpty(edtValorPagar.getText().toString()) || edtValorPagar.getText().toString().equalsIgnoreCase("R$0,00")) {

            showDialogErro(getString(R.string.value_empty));

            return false;

        }else if (TextUtils.isEmpty(edtNomeCartao.getText().toString())) {

            showDialogErro(getString(R.string.nome_empty));
            return false;

        }else if (TextUtils.isEmpty(edtNumeroCartao.getText().toString()) || edtNumeroCartao.getText().length() != 19 || edtNumeroCartao.getText().toString().equalsIgnoreCase("0000-0000-0000-0000")) {

            showDialogErro(getString(R.string.cartao_empty));
            return false;

        }else if (TextUtils.isEmpty(edtValidadeCartao.getText().toString())) {

            showDialogErro(getString(R.string.data_empty));
            return false;

        }else if(!validateCard()){
            showDialogErro(getString(R.string.data_empty));
            return false;

        }else if (TextUtils.isEmpty(edtCodigoSeguranca.getText().toString())) {

            showDialogErro(getString(R.string.seguranca_empty));
            return false;
        }else if ("".equals(edtCpf.getText().toString()) || !ValidadorCPF.isCPF(edtCpf.getText().toString().replace(".", "").replace("-", ""))){

            showDialogErro("CPF Inválido. Favor preencher o CPF corretamente");
            return false;

        }else {
            return true;
        }

    }

    /**
     * The expiry is checked only on Android N and later; on older versions this returns true. The
     * text is split at the first "/" into month and year, and both parts must be exactly two
     * characters, or the card is rejected.
     */
    private boolean validateCard(){

        Calendar calendar = new GregorianCalendar();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

            String onlyMonth = "", onlyYear = "";
            String date = edtValidadeCartao.getText().toString();
            boolean passouBarra = false;

            for(int i = 0; i < date.length(); i++) {

                char charAuxiliar = date.charAt(i);
                String teste = charAuxiliar + "";

                if(passouBarra){

                    onlyYear += date.charAt(i);
                }else if(!teste.equals("/")){

                    onlyMonth += date.charAt(i);
                }

                if(teste.equals("/"))
                    passouBarra = true;
            }

            if(onlyMonth != null && onlyMonth.length() == 2 &&
                    onlyYear != null && onlyYear.length() == 2){

                String newYear;

                // Two-digit years below 50 map to the 2000s and the rest to the 1900s, so "49"
                // gives 2049 while "50" gives 1950, which then fails the not-before-this-year
                // test.
                if(Integer.parseInt(onlyYear) >= 50)
                    newYear = "19" + onlyYear;
                else
                    newYear = "20" + onlyYear;

                if(!(Integer.parseInt(onlyMonth) >= 1 && Integer.parseInt(onlyMonth) <= 12)){
                    return false;
                }else if(!(Integer.parseInt(newYear) >= calendar.get(Calendar.YEAR))){
                    return false;
                }else if(Integer.parseInt(newYear) == calendar.get(Calendar.YEAR)){

                    // Date.getMonth counts from zero, hence the +1; in the current year, a card
                    // expiring in the current month still passes.
                    if(!(Integer.parseInt(onlyMonth) >= calendar.getTime().getMonth() + 1)){
                            return false;
                    }

                }
            }else {
                return false;
            }
        }else {
            return true;
        }
        return true;
    }
    
    /**
     * The first attempt creates the order on the server, runs the coupon step and pays. A later
     * attempt with an order id already stored skips creation and coupons and pays that order
     * directly. Exceptions thrown while building or encrypting the payment are caught here: the
     * dialog is hidden, the generic payment error is shown and the busy flag is cleared.
     */
    private void makerOrder(){

        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId() == null){
            showProgressDialog(true, "Confirmando...");
            PagamentoService.makerOrderDelivery(
                    createOrderDelivery(),
                    new PagamentoService.OnOrderDelivery() {
                        @Override
                        public void onSucess(final String order_id, final int pedido_id) {

                            // Kept at once: a retry after a refused card pays this same order
                            // (the else branch below) and Back or the up arrow cancels it (sendCancelar).
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setOrderId(order_id);
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setPedidoId(pedido_id);

                            // The coupon step's callback hands over the coupon details, and
                            // orderPayment keeps them only after the transaction succeeds.
                            startCouponProccess(order_id, pedido_id, new OnCuponFinishCallback() {
                                @Override
                                public void onCouponProccessFinish(String order_id, int pedido_id, boolean cupomAplicado, String coupon, Double desconto, String urlCompartilhamento, String dataFim) {

                                    try {
                                        orderPayment(order_id, pedido_id, cupomAplicado, coupon, desconto, urlCompartilhamento, dataFim);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        Log.e("SPLACE", e.getMessage());
                                        showProgressDialog(false, null);
                                        showDialogErro(getResources().getString(R.string.error_pagamento_default));
                                        semaforoIgnorarBotaoPagamento = false;
                                    }
                                }
                            });


                        }

                        @Override
                        public void onError(String message) {
                            // No order id is stored on this path, so the next tap tries to create
                            // the order again.
                            Log.e("SPLACE", message);
                            showProgressDialog(false, null);
                            showDialogErro(message);
                            semaforoIgnorarBotaoPagamento = false;
                        }
                    }
            );
        }else {
            try {
                showProgressDialog(true, "Confirmando...");
                // A retried order carries no coupon data, so on success setCupomAplicado(false)
                // and a null coupon replace any earlier coupon state.
                orderPayment(SocialPlaceApp.getGlobalContext().getDeliveryUser().getOrderId(), SocialPlaceApp.getGlobalContext().getDeliveryUser().getPedidoId(), false, null,null,null,null);
            } catch (Exception e) {
                e.printStackTrace();
                showProgressDialog(false, null);
                showDialogErro(getResources().getString(R.string.error_pagamento_default));
                semaforoIgnorarBotaoPagamento = false;
            }
        }


    }

    /**
     * Clears the card fields and the CPF, but leaves the phone, the brand choice and the
     * card-number tag as they are.
     */
    private void limparCampos(){
        
        edtNumeroCartao.setText("");
        edtNomeCartao.setText("");
        edtValidadeCartao.setText("");
        edtCodigoSeguranca.setText("");
        edtCpf.setText("");
    }
    
    /**
     * The payment runs as nested callbacks, each started only after the previous one succeeds:
     * fetch marketplace credentials, tokenize the card, create the buyer, attach the tokenized
     * card to that buyer, then post a transaction that references order_id. A non-200 status or a
     * failure at any step goes through limparCamposGeral and then shows "FAIL:" with the code or
     * message. Within this chain, only the last step's 200 marks the order as requested and closes
     * the screen.
     */
    private void orderPayment(final String order_id, final int pedido_id, final boolean cupomAplicado, final String coupon, final Double desconto, final String urlCompartilhar, final String dataFim) throws Exception {

        // Built before any network call, so an encryption error is thrown out of this method and
        // caught by makerOrder.
        final OrderDeliveryPaymentModel orderDeliveryPaymentModel = createPagamentoDelivery(order_id);

        CardsUtil.getTokenCredentials(new CallbackVerifySuccess() {
            @Override
            public void onSucess(String marketplaceId, String key) {

                final JsonObject marketplace = new JsonObject();
                marketplace.addProperty("marketplace_id", marketplaceId);

                // The key followed by ":" and Base64-encoded is the HTTP Basic credential form,
                // with the key as user name and an empty password; NO_WRAP keeps it on one line.
                String auth = key + ":";

                marketplace.addProperty("authentication", android.util.Base64.encodeToString(auth.getBytes(), android.util.Base64.NO_WRAP));
                marketplace.addProperty("holderName", orderDeliveryPaymentModel.getCc_holder());
                marketplace.addProperty("description", "CARTÃO DE CRÉDITO");
                marketplace.addProperty("month", orderDeliveryPaymentModel.getCc_exp_month());
                marketplace.addProperty("year", orderDeliveryPaymentModel.getCc_exp_year());
                marketplace.addProperty("cardNumber", orderDeliveryPaymentModel.getCc_number());
                marketplace.addProperty("securityCode", orderDeliveryPaymentModel.getCc_cvv());

                CardsUtil.getMarketplaceZoop(marketplace, new CallbackVerifySuccessToken() {
                    @Override
                    public void onSucess(String token) {

                        JsonObject buyers = new JsonObject();
                        buyers.addProperty("name", SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
                        buyers.addProperty("user_id", SocialPlaceApp.getGlobalContext().getUser_2().get_id());

                        Call<JsonObject> call = SocialPlaceApp.getRetrofitClient("https://payments.example/").create(CardServiceRetrofit.class).getBuyers(buyers, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
                        call.enqueue(new SocialPlaceCallback() {
                            @Override
                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                if(response.code() == 200){
                                    try {
                                        // The CPF is reduced to digits by dropping each character
                                        // parseInt rejects, so "111.222.333-44" becomes
                                        // "11122233344", sent as the card owner's taxpayer id.
                                        String numeros = edtCpf.getText().toString(), formatado = "";

                                        for (int i = 0; i < numeros.length(); i++) {
                                            try {
                                                String teste = "" + numeros.charAt(i);
                                                int number = Integer.parseInt(teste);
                                                formatado += teste;

                                            } catch (NumberFormatException nfe) {

                                            }
                                        }

                                        // The buyer id from the response body links the card here
                                        // and the transaction below.
                                        String buyers_id = response.body().get("id").getAsString();

                                        JsonObject card = new JsonObject();
                                        card.addProperty("buyer_id", buyers_id);
                                        card.addProperty("token", token);
                                        card.addProperty("description", "DESCRIPTION CARD");
                                        card.addProperty("owner_taxpayer_id", formatado);
                                        card.addProperty("token", token);

                                        Call<JsonObject> call1 = SocialPlaceApp.getRetrofitClient("https://payments.example/").create(CardServiceRetrofit.class).setBuyer(card, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
                                        call1.enqueue(new SocialPlaceCallback() {
                                            @Override
                                            public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                                if(response.code() == 200){

                                                    try {
                                                        // Id of the card now attached to the buyer; the
                                                        // transaction pairs it with the seller id from the
                                                        // pre-login restaurant data.
                                                        String referenceCardId = response.body().get("id").getAsString();
                                                        if(referenceCardId != null){

                                                            JsonObject transaction = new JsonObject();
                                                            transaction.addProperty("description", "DESCRIPTION");
                                                            transaction.addProperty("seller_id", SocialPlaceApp.getGlobalContext().getPreLogin().getRestaurant_data().getPayments_seller_id());
                                                            transaction.addProperty("buyer_id", buyers_id);
                                                            transaction.addProperty("reference_id", order_id);
                                                            transaction.addProperty("card_id", referenceCardId);
                                                            Call<JsonObject> call2 = SocialPlaceApp.getRetrofitClient("https://payments.example/").create(CardServiceRetrofit.class).setTransactionBuyer(transaction, SocialPlaceApp.getGlobalContext().getUser_2().getToken());
                                                            call2.enqueue(new SocialPlaceCallback() {
                                                                @Override
                                                                public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {

                                                                    // On success the order is marked as requested with
                                                                    // its ids, place and coupon state, and saveDelivery
                                                                    // persists it. The card is then saved for
                                                                    // prefilling, and the order id goes back to the
                                                                    // caller as "bundle_id_order" on this activity's own
                                                                    // launch intent.
                                                                    if(response.code() == 200){
                                                                        showProgressDialog(false, null);

                                                                        //Salvar dados do pedido em um obj
                                                                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setRequested(true);
                                                                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setOrderId(order_id);
                                                                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPedidoId(pedido_id);
                                                                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);
                                                                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setCupomAplicado(cupomAplicado);

                                                                        // Coupon details are kept only when the coupon step
                                                                        // applied one; otherwise any coupon stored earlier
                                                                        // is cleared.
                                                                        if(cupomAplicado){
                                                                            CouponModel couponModel = new CouponModel();
                                                                            couponModel.setCode(coupon);
                                                                            couponModel.setValor(desconto);
                                                                            couponModel.setUrlCompartilhamento(urlCompartilhar);
                                                                            couponModel.setDataFim(dataFim);
                                                                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(couponModel);
                                                                        }else
                                                                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);

                                                                        SocialPlaceApp.getGlobalContext().saveDelivery();


                                                                        //salva os dados do cartão.
                                                                        saveCartao();

                                                                        // FIREBASE
                                                                        Bundle params = new Bundle();
                                                                        params.putString("order_id", order_id);

                                                                        FirebaseAnalytics.getInstance(getApplicationContext()).logEvent("finish_checkout", params);

                                                                        // Retorna o id do pedido para a activity anterior
                                                                        setResult(RESULT_OK, getIntent().putExtra("bundle_id_order", order_id));
                                                                        finish();

                                                                    } else {
                                                                        limparCamposGeral();
                                                                        showDialogErro("FAIL: " + response.code());
                                                                    }

                                                                }

                                                                @Override
                                                                public void onFailure(Call<JsonObject> call, Throwable t) {
                                                                    limparCamposGeral();
                                                                    showDialogErro("FAIL: " + t.getMessage());

                                                                }
                                                            });

                                                        }

                                                    } catch (Exception e){
                                                        limparCamposGeral();
                                                        showDialogErro("FAIL: " + e.getMessage());
                                                    }


                                                } else {
                                                    limparCamposGeral();
                                                    showDialogErro("FAIL: " + response.code());
                                                }
                                            }

                                            @Override
                                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                                limparCamposGeral();
                                                showDialogErro("FAIL: " + t.getMessage());
                                            }
                                        });

                                    } catch (Exception e){
                                        limparCamposGeral();
                                        showDialogErro("FAIL: " + e.getMessage());
                                    }

                                } else {
                                    limparCamposGeral();
                                    showDialogErro("FAIL: " + response.code());
                                }
                            }

                            @Override
                            public void onFailure(Call<JsonObject> call, Throwable t) {
                                limparCamposGeral();
                                showDialogErro(t.getMessage());
                            }
                        });
                    }

                    @Override
                    public void onError(String error) {
                        limparCamposGeral();
                        showDialogErro(error);
                    }
                });


            }

            @Override
            public void onSucess() {

            }

            @Override
            public void onError(String error) {
                limparCamposGeral();
                showDialogErro(error);
            }
        });



    }


    /**
     * Shared failure cleanup: hides the progress dialog, clears the form, shows a payment error
     * chosen by mode and frees the pay button; callers then show their own detail message after
     * it.
     */
    private void limparCamposGeral(){
        showProgressDialog(false, null);
        limparCampos();
        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY)
            showDialogErro(getString(R.string.error_pagamento_delivery));
        else
            showDialogErro(getString(R.string.error_pagamento_default));

        semaforoIgnorarBotaoPagamento = false;
    }

    /**
     * The DeliveryModel's place is filled from this screen's place only if it is missing, and its
     * id becomes the restaurant id. Comanda orders get delivery type 2, plus the comanda if one is
     * set; all other modes get type 1 and no comanda.
     */
    private OrderDeliveryModel createOrderDelivery(){

        OrderDeliveryModel orderDeliveryModel = new OrderDeliveryModel();

        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel() == null)
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setPlaceModel(place);

        orderDeliveryModel.setRestaurant_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel().get_id());

        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA) {
            orderDeliveryModel.setDelivery_type(2);
            if(SocialPlaceApp.getGlobalContext().getComanda() != null) {
                orderDeliveryModel.setComanda(SocialPlaceApp.getGlobalContext().getComanda());
            }
        }else {
            orderDeliveryModel.setDelivery_type(1);
            orderDeliveryModel.setComanda(null);
        }


        // Products must be built before pizzas: createListProductsOrder may refill the cart list
        // from listOderAux, and createListPizzasOrder then reads that list without a null check.
        orderDeliveryModel.setProducts(createListProductsOrder());
        orderDeliveryModel.setPizzas(createListPizzasOrder());
        orderDeliveryModel.setAddress(createEndereco());
        orderDeliveryModel.setAddress_id(createDeliveryAddresId());
        orderDeliveryModel.setObservacao(createListObservacoes());
        orderDeliveryModel.setPromoguide_id(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPromoguide_id());

        // Booking mode needs deliveryDate and deliveryTime from the booking result; verifyInputs
        // blocks payment while the date is missing.
        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) {
            orderDeliveryModel.setDeliveryagenda_date(deliveryDate.getDay_server());
            orderDeliveryModel.setDeliveryagenda_id(deliveryTime.getDeliveryagenda_id());

            if(pickUpLocation != null)
                orderDeliveryModel.setPickupplace(pickUpLocation.getPlace());
        }

        return orderDeliveryModel;

    }

    /**
     * Delivery mode reads the address id without a null check, booking mode only when an address
     * is set, and any other mode returns null.
     */
    private String createDeliveryAddresId(){
        String addressId = null;

        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY){
            addressId = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id();
        }
        
        if(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING && SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress() != null) {
            addressId = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress().getAddress_id();
        }

        return addressId;
    }

    /**
     * Each cart entry without a pizza becomes a product with its id, quantity, checked additionals
     * only, promotion flag and combo; entries with a pizza are left to createListPizzasOrder.
     */
    private List<OrderDeliveryModel.ProductsDeliveryModel> createListProductsOrder(){

        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        List<OrderDeliveryModel.ProductsDeliveryModel> listProducts = new ArrayList<>();

        List<TableOrderedModel> listaOrder = deliveryModel.getListOrder();

        // A non-null cart is remembered in the static listOderAux; a null one is replaced by the
        // last remembered list, which may itself be null, and then the loop below is skipped.
        if(listaOrder != null)
            listOderAux = listaOrder;
        else
            deliveryModel.setListOrder(listOderAux);

        if(deliveryModel != null && deliveryModel.getListOrder() != null)
            for(int j = 0; j < deliveryModel.getListOrder().size(); j++){

                if(deliveryModel.getListOrder().get(j).getPizzaModel_() == null){

                    OrderDeliveryModel.ProductsDeliveryModel productsDeliveryModel = new OrderDeliveryModel.ProductsDeliveryModel();
                    productsDeliveryModel.setProduct_id(deliveryModel.getListOrder().get(j).getOrder_id());
                    productsDeliveryModel.setQuantity(deliveryModel.getListOrder().get(j).getQuantity());

                    List<String> additionalsList = new ArrayList<>();
                    for(AdditionalModel additionalModel : deliveryModel.getListOrder().get(j).getAdditionals())
                        if(additionalModel.isCheck())
                            additionalsList.add(additionalModel.get_id());

                    productsDeliveryModel.setAdditionals(additionalsList);

                    productsDeliveryModel.setPromoguide(deliveryModel.getListOrder().get(j).isPromotion_item());
                    productsDeliveryModel.setCombo(deliveryModel.getListOrder().get(j).getCombo());

                    listProducts.add(productsDeliveryModel);
                }
            }

        return listProducts;
    }

    /**
     * Collects the pizza of each cart entry that has one; with createListProductsOrder, each entry
     * lands in exactly one of the two lists.
     */
    private List<PizzaModel.PizzaModel_> createListPizzasOrder(){

        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        List<PizzaModel.PizzaModel_> listPizza = new ArrayList<>();

        for(int j = 0; j < deliveryModel.getListOrder().size(); j++){

            if(deliveryModel.getListOrder().get(j).getPizzaModel_() != null){
                listPizza.add(deliveryModel.getListOrder().get(j).getPizzaModel_());
            }
        }

        return listPizza;
    }

    /**
     * Wraps the single stored observation in a list, or returns an empty list when none is set.
     */
    private List<DeliveryModel.ObservacaoModel> createListObservacoes(){

        DeliveryModel deliveryModel = SocialPlaceApp.getGlobalContext().getDeliveryUser();
        List<DeliveryModel.ObservacaoModel> listObservacaoModels = new ArrayList<>();

        if(deliveryModel.getObservacao() != null) {
            listObservacaoModels.add(deliveryModel.getObservacao());
        }

        return listObservacaoModels;
    }

    /**
     * Fills the payment with fixed flags (pay_bill 1, payment_type 1, change 0), the card data
     * from the form, the chosen brand and the order id; safe is 1 only when checkPublicKey finds a
     * key. A field starting with "*" or "•" holds a scanned card's redacted number, so the full
     * number is read from the tag instead.
     */
    private OrderDeliveryPaymentModel createPagamentoDelivery(String order_id) throws Exception {

        boolean isCreptografy = checkPublicKey();

        OrderDeliveryPaymentModel orderDelivery = new OrderDeliveryPaymentModel();

        //DADOS DO PEDIDO
        orderDelivery.setPay_bill(1);
        orderDelivery.setPayment_type(1);
        orderDelivery.setChange(0);

        if(edtNumeroCartao.getText().toString().startsWith("*") || edtNumeroCartao.getText().toString().startsWith("•"))
            if(isCreptografy)
                orderDelivery.setCc_number(encrypt((String)edtNumeroCartao.getTag()));
            else
                orderDelivery.setCc_number((String)edtNumeroCartao.getTag());
        else
            if(isCreptografy)
                orderDelivery.setCc_number(encrypt(edtNumeroCartao.getText().toString()));
            else
                orderDelivery.setCc_number(edtNumeroCartao.getText().toString());

        // keeps only the digits of the card number (of the full number kept in the tag when the
        // field shows a scanned card's redacted number)
        String numeros = edtNumeroCartao.getText().toString(), formatado = "";
        if ((numeros.startsWith("*") || numeros.startsWith("•")) && edtNumeroCartao.getTag() != null)
            numeros = (String) edtNumeroCartao.getTag();

        // Each character parseInt rejects is dropped, so "1234-5678-9012-3456" becomes
        // "1234567890123456".
        for(int i = 0; i < numeros.length(); i++) {
            try {
                String teste = "" + numeros.charAt(i);
                int number = Integer.parseInt(teste);
                formatado += teste;

            } catch (NumberFormatException nfe) {

            }
        }

        orderDelivery.setCc_number(formatado);

        orderDelivery.setCc_holder(edtNomeCartao.getText().toString());

        String dataVencimento = edtValidadeCartao.getText().toString();
        // "07/31" splits into "07" and "31". Without a slash, the first two characters are the
        // month and the next two the year, so "0731" gives the same result, and text shorter than
        // four characters makes substring throw.
        if(dataVencimento.contains("/")){

            String[] vencimento = edtValidadeCartao.getText().toString().split("/");

            orderDelivery.setCc_exp_month(vencimento[0]);
            orderDelivery.setCc_exp_year(vencimento[1]);

        }else {
            orderDelivery.setCc_exp_month(dataVencimento.substring(0, 2));
            orderDelivery.setCc_exp_year(dataVencimento.substring(2, 4));
        }

        if(isCreptografy)
            orderDelivery.setCc_cvv(encrypt(edtCodigoSeguranca.getText().toString()));
        else
            orderDelivery.setCc_cvv(edtCodigoSeguranca.getText().toString());

        orderDelivery.setCc_cvv(edtCodigoSeguranca.getText().toString());
        orderDelivery.setCc_brand(bandeiraCartao);

        orderDelivery.setOrder_id(order_id);

        if(isCreptografy)
            orderDelivery.setSafe(1);

        return orderDelivery;
    }

    /**
     * Encryption is used only when the user has a key version above zero and a non-empty public
     * key string.
     */
    private boolean checkPublicKey(){

        return SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key_v() > 0 && SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key() != null && !SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key().isEmpty();
    }

    /**
     * Stores the brand, expiry, holder name and number for getCartao to prefill next time; the CVV
     * is not stored. For a scanned card, the full number from the tag is saved rather than the
     * redacted text.
     */
    private void saveCartao(){

        CreditCardModel creditCardModel = new CreditCardModel();
        creditCardModel.setBandeira(bandeiraCartao);
        creditCardModel.setDataVencimento(edtValidadeCartao.getText().toString());
        creditCardModel.setNomeTitular(edtNomeCartao.getText().toString());

        if(edtNumeroCartao.getText().toString().startsWith("*") || edtNumeroCartao.getText().toString().startsWith("•"))
            creditCardModel.setNumeroCartao((String)edtNumeroCartao.getTag());
        else
            creditCardModel.setNumeroCartao(edtNumeroCartao.getText().toString());

        SocialPlaceApp.getGlobalContext().saveCartao(creditCardModel);
    }

    /**
     * Refills expiry, number and holder from the saved card when there is one; the CVV and the
     * brand choice are left for the user to enter.
     */
    private void getCartao(){
        CreditCardModel cartao = SocialPlaceApp.getGlobalContext().getCartao();

        if(cartao!=null){

            edtValidadeCartao.setText(cartao.getDataVencimento());
            edtNumeroCartao.setText(cartao.getNumeroCartao());
            edtNomeCartao.setText(cartao.getNomeTitular());

        }
    }

    /**
     * Delivery and booking use the address chosen in DeliveryModel; other modes use the first
     * default address in the user's list. Non-empty parts are joined with ", ", so street "Rua A"
     * and number "10" alone give "Rua A, 10, ", trimmed to "Rua A, 10"; the ",   " after a city is
     * not removed by that trim. An empty result makes verifyInputs reject delivery mode.
     */
    private String createEndereco(){

        StringBuilder endereco = new StringBuilder();

        UserAddress address = null;
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY
                || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) {
            address = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();
        } else {
            List<UserAddress> addressList = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if (addressList != null && !addressList.isEmpty()) {
                for (UserAddress userAddress : addressList) {
                    if (userAddress.isAddress_default()) {
                        address = userAddress;
                        break;
                    }
                }
            }
        }

        if (address != null) {

            if (!TextUtils.isEmpty(address.getAddress_street()))
                endereco.append(address.getAddress_street() + ", ");
            if (!TextUtils.isEmpty(address.getAddress_number()))
                endereco.append(address.getAddress_number() + ", ");
            if (!TextUtils.isEmpty(address.getAddress_cmplt()))
                endereco.append(address.getAddress_cmplt() + ", ");
            if (!TextUtils.isEmpty(address.getAddress_cep()))
                endereco.append(address.getAddress_cep() + ", ");
            if (!TextUtils.isEmpty(address.getAddress_district()))
                endereco.append(address.getAddress_district() + ", ");
            if (!TextUtils.isEmpty(address.getAddress_city()))
                endereco.append(address.getAddress_city() + ",   ");
            if (!TextUtils.isEmpty(address.getAddress_state()))
                endereco.append(address.getAddress_state());

            if (endereco.toString().endsWith(", "))
                endereco.setLength(endereco.length() - 2);
        }
        return endereco.toString();
    }

    /**
     * Strips the RSA PUBLIC KEY header and footer, Base64-decodes the rest as an X.509
     * SubjectPublicKeyInfo key, encrypts the text's bytes with RSA-OAEP (SHA-1 with MGF1) and
     * returns single-line Base64; any key-parsing or cipher error is thrown to the caller.
     */
    public String encrypt(String text) throws Exception {

        String keyV = SocialPlaceApp.getGlobalContext().getUser_2().getPublic_key();
        if (keyV != null && !keyV.isEmpty()) {
            keyV = keyV.replace("-----BEGIN RSA PUBLIC KEY-----", "");
            keyV = keyV.replace("-----END RSA PUBLIC KEY-----", "");
        }

        byte[] bytes = android.util.Base64.decode(keyV, android.util.Base64.NO_PADDING);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(bytes);
        KeyFactory factory = KeyFactory.getInstance("RSA");
        PublicKey pub = factory.generatePublic(keySpec);

        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPWithSHA-1AndMGF1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, pub);
        byte[] cipherText = cipher.doFinal(text.getBytes());
        return android.util.Base64.encodeToString(cipherText, android.util.Base64.NO_WRAP);
    }

    /**
     * Public with a single View parameter, the shape an android:onClick handler needs; it opens
     * ActivityBooking without the after-cart flag, so cancelling there keeps this screen open.
     */
    public void bookingOnClick(View view) {

        startActivityForResult(new Intent(ActivityPagarContaDelivery.this, ActivityBooking.class), 123);

    }
}
