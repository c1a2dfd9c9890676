/*
 * Runs a two-step sign-in or sign-up screen whose mode depends on whether the launching intent
 * carries the e-mail extra or the phone extra. The first press of continue sends the login to the
 * server's user check. The reply sets one of two flags and shows either the password field
 * (existing account) or the name and password fields (new account), and later presses go to login
 * or account creation. Phone accounts pass through SMS confirmation: startMain sends the code when
 * needed, and onActivityResult logs in again once it is confirmed. Every step reads the same input
 * fields again rather than keeping copies.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.TextInputLayout;
import android.support.v4.app.ActivityCompat;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.PushService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.api.callback.SocialPlaceCallback;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityPreLogin extends ActivityBase {
    /**
     * Intent extra keys; only the presence of a key chooses the mode here, and this screen never
     * reads the values it receives under them.
     */
    public final static String BUNDLE_LOGIN_EMAIL = "bundle_login_email";
    public final static String BUNDLE_LOGIN_PHONE = "bundle_login_phone";

    private ImageButton btn_voltar;
    private EditText et_input_login, et_input_senha, et_input_nome;
    private TextInputLayout til_input_login, til_input_senha, til_input_nome;
    private Button button_continuar, button_esqueci_senha;
    private TextView tv_termosdeuso;

    String current_login_field_bundle = "";//se é email ou telefone
    /**
     * Both are false until the user check answers; after a successful reply exactly one is true,
     * and continuar uses them to pick login or sign-up instead of checking again.
     */
    private boolean action_sigin_in = false,      //se a ação é entrar ou cadastrar
            action_sigin_up = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pre_login);
        init_views();
    }

    /**
     * Binds the views, hides whichever action bar exists, and adapts the login field to the chosen
     * mode; if neither extra is present the field keeps its layout defaults.
     */
    private void init_views() {
        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        } else if (getActionBar() != null) {
            getActionBar().hide();
        }

        btn_voltar = (ImageButton) findViewById(R.id.btn_voltar);
        et_input_login = (EditText) findViewById(R.id.et_input_login);
        et_input_nome = (EditText) findViewById(R.id.et_input_nome);
        et_input_senha = (EditText) findViewById(R.id.et_input_senha);
        til_input_login = (TextInputLayout) findViewById(R.id.til_input_login);
        til_input_senha = (TextInputLayout) findViewById(R.id.til_input_senha);
        til_input_nome = (TextInputLayout) findViewById(R.id.til_input_nome);
        button_continuar = (Button) findViewById(R.id.btn_continuar);
        button_esqueci_senha = (Button) findViewById(R.id.btn_esqueci_senha);
        tv_termosdeuso = (TextView) findViewById(R.id.tv_termosdeuso);

        // The first step asks for the login only; sendCheckUser reveals these views depending on
        // whether the account exists.
        til_input_nome.setVisibility(View.GONE);
        til_input_senha.setVisibility(View.GONE);
        button_esqueci_senha.setVisibility(View.GONE);

        //aplicando o comportamento de acordo com a forma de identificacao selecionada
        if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
            current_login_field_bundle = BUNDLE_LOGIN_EMAIL;
            til_input_login.setHint(getString(R.string.hint_email));
            et_input_login.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        } else if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
            current_login_field_bundle = BUNDLE_LOGIN_PHONE;
            til_input_login.setHint(getString(R.string.hint_telefone));
            // Narrows the phone field to 160 dp, converted to pixels for the current screen
            // density.
            til_input_login.getLayoutParams().width = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 160, getResources().getDisplayMetrics()));
            et_input_login.setInputType(InputType.TYPE_CLASS_PHONE);
            // The mask formats typed digits as (##)#####-####, so the field text holds parentheses
            // and a dash that continuar, enviar_sms and createCadastroModel remove before sending.
            et_input_login.addTextChangedListener(Mask.insert("(##)#####-####", et_input_login));
            et_input_login.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);//ajusta centralizacao
        }

        btn_voltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Passes the typed login on to the reset screen under the key for the current mode; any
        // intent without the e-mail extra is treated as phone mode.
        button_esqueci_senha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String fieldName;
                Intent i = new Intent(ActivityPreLogin.this, ActivityEsqueciSenhaEnviarSms.class);

                if (!getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
                    fieldName = BUNDLE_LOGIN_PHONE;
                } else {
                    fieldName = BUNDLE_LOGIN_EMAIL;
                }

                i.putExtra(fieldName, et_input_login.getText().toString());
                // The request code is matched in onActivityResult, where a RESULT_OK reply logs in
                // and closes this screen.
                ActivityPreLogin.this.startActivityForResult(i, ActivityLogin.REQUEST_ESQUECI_SENHA);
            }
        });

        button_continuar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                continuar();
            }
        });

        et_input_login.requestFocus();

        // Handles the keyboard action on the login field; when the phone check does not apply, it
        // moves focus to the next visible field, or calls continuar when no other field is shown.
        et_input_login.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                /**
                 * Define o comportamento do botao de acao do teclado: marca o erro de telefone invalido
                 * e avanca para o proximo campo visivel ou continua
                 */

                if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE) && (SocialUtils.isEmptyEdit(et_input_login) || et_input_login.getText().length() < 13)) {
                    et_input_login.setError("Número de telefone inválido");//validacao do app

                    if (!(getIntent().hasExtra(BUNDLE_LOGIN_EMAIL) && !Patterns.EMAIL_ADDRESS.matcher(et_input_login.getText().toString()).matches())) {

                        if (til_input_nome.getVisibility() == View.VISIBLE) {
                            et_input_nome.requestFocus();
                        } else if (til_input_senha.getVisibility() == View.VISIBLE) {
                            et_input_senha.requestFocus();
                        } else {
                            continuar();
                        }

                        return true;
                    } else {
                        et_input_login.setError("E-mail inválido");
                        return false;
                    }

                } else {
                    if (til_input_nome.getVisibility() == View.VISIBLE) { //Se já não houve possíveis erros de input, vai para o proximo elemento
                        et_input_nome.requestFocus();
                    } else if (til_input_senha.getVisibility() == View.VISIBLE) {
                        et_input_senha.requestFocus();
                    } else {
                        continuar();
                    }

                    return true;
                }
            }
        });

        // Rejects a blank or spaces-only name; returning false leaves the keyboard action
        // unconsumed so focus stays on this field.
        et_input_nome.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (HelpfullTools.eliminateEdgeEmptySpaces(et_input_nome.getText().toString()).equals("")) {
                    et_input_nome.setError("Digite seu nome completo");
                    return false;
                } else {
                    et_input_senha.requestFocus();
                }

                return true;

            }
        });

        // Submits through continuar, which validates every visible field again, not just the
        // password.
        et_input_senha.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (!et_input_senha.getText().toString().isEmpty()) {
                    continuar();
                    return true;
                } else {
                    et_input_senha.setError("Digite sua senha para entrar");
                    return false;
                }
            }
        });

        customTermsTextView(tv_termosdeuso);

        // Built now but hidden; sendCheckUser shows it once the account state is known.
        tv_termosdeuso.setVisibility(View.GONE);//desabilita e nao precisa visualizar

    }

    /**
     * Builds one sentence with two tappable ranges, each opening a PDF through ACTION_VIEW;
     * LinkMovementMethod is what routes taps on the text to the spans.
     */
    private void customTermsTextView(TextView textView) {

        SpannableStringBuilder spanBuilder = new SpannableStringBuilder("Ao continuar você concorda com os ");
        spanBuilder.append("Termos de Uso");
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/arquivos_upload/pdf/Termos_e_Condicoes_Usuario.pdf"));
                ActivityPreLogin.this.startActivity(browserIntent);
            }

        };

        // The offset 13 is the length of "Termos de Uso", so the span covers exactly the phrase
        // appended just before it.
        spanBuilder.setSpan(clickableSpan, spanBuilder.length() - 13, spanBuilder.length(), 0);

        spanBuilder.append(" e a ");
        spanBuilder.append("Política de Privacidade");

        clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View textView) {

                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.app-site.example/arquivos_upload/pdf/Politica_de_Privacidade.pdf"));
                ActivityPreLogin.this.startActivity(browserIntent);
            }

        };

        // "Política de Privacidade" is 23 characters and is the last thing appended, so the second
        // span covers it and ends at the end of the text.
        spanBuilder.setSpan(clickableSpan, spanBuilder.length() - 23, spanBuilder.length(), 0);

        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanBuilder, TextView.BufferType.SPANNABLE);

    }

    /**
     * Does nothing unless verifyInputs passes; the flags then pick the step: login, sign-up, or,
     * while neither is set yet, the user check.
     */
    private void continuar() {

        if (verifyInputs()) { //se passou na validacao das inputs e as inputs são validas
            if (action_sigin_in) {
                makeLogin(et_input_login.getText().toString());
            } else if (action_sigin_up) {
                signUp();
            } else {
                if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
                    sendCheckUser(et_input_login.getText().toString());
                } else if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
                    // Example: (11)98765-4321 becomes 11987654321 after stripping, then
                    // 5511987654321 with the prefix, which is the value sent to the check.
                    String phone = et_input_login.getText().toString();
                    phone = phone.replace(")", "");
                    phone = phone.replace("(", "");
                    phone = phone.replace("-", "");
                    phone = "55" + phone;
                    sendCheckUser(phone);
                }
            }
        }

    }

    /**
     * The progress dialog shown here is dismissed in both the success and error callbacks.
     */
    private void sendCheckUser(String emailOrPhone) {
        showProgressDialog(true, "Aguarde...");

        // Consulta se o login ja esta cadastrado no servidor e ajusta a tela de acordo com o retorno

        WebServiceInterface.checkUser(emailOrPhone, new WebServiceInterface.OnCheckUser() {
            @Override
            public void onSucess(JsonObject jsonObject) {
                Log.i("CHECK_USER", "Response: " + jsonObject.toString());

                showProgressDialog(false, null);

                // A reply without ok, or with ok false, is reported as a connection problem; both
                // flags stay false, so the next press runs the check again.
                if (jsonObject.has("ok") && jsonObject.get("ok").getAsBoolean()) {

                    // data.exists chooses the branch: an existing login needs only the password,
                    // while a new one needs a name and a password.
                    if (jsonObject.get("data").getAsJsonObject().get("exists").getAsBoolean()) {
                        // ja esta cadastrado
                        action_sigin_in = true; //Tem que entrar
                        action_sigin_up = false; // não vai cadastrar
                        til_input_senha.setVisibility(View.VISIBLE);
                        button_esqueci_senha.setVisibility(View.VISIBLE);
                        et_input_senha.requestFocus();

                        button_continuar.setText("Entrar");


                    } else {
                        // nao cadastrado: solicita os demais campos para o cadastro
                        action_sigin_in = false; // não vai entrar
                        action_sigin_up = true; // tem que cadastrar
                        til_input_nome.setVisibility(View.VISIBLE);
                        til_input_senha.setVisibility(View.VISIBLE);
                        et_input_nome.requestFocus();

                        button_continuar.setText("Cadastrar");
                    }

                    // The terms are shown in both branches, only once the account state is known.
                    tv_termosdeuso.setVisibility(View.VISIBLE);//adiciona o termo de uso para ser visualizado
                } else {
                    showDialogErro("Ocorreu um problema na conexão. Tente mais tarde.");
                    Log.e("CHECK_USER", "Ocorreu um problema na conexão. Tente mais tarde.");
                }

            }

            @Override
            public void onError(String erro) {
                showProgressDialog(false, null);
                Log.e("CHECK_USER", "Error: " + erro);
                showDialogErro(erro);

            }

        });

    }

    /**
     * Checks every rule instead of stopping at the first failure, so each invalid field shows its
     * own error; hidden name and password fields are skipped, which lets the first step pass with
     * only the login filled in.
     */
    private boolean verifyInputs() {
        boolean ok = true;

        //valida o campo de identificação
        if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
            // With the mask, a full number such as (11)98765-4321 is 14 characters and one with
            // eight local digits is 13, so fewer than 13 means an incomplete number.
            if (SocialUtils.isEmptyEdit(et_input_login) || et_input_login.getText().length() < 13) {
                et_input_login.setError("Número de telefone inválido");
                ok = false;
            }
        }

        if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
            if (!Patterns.EMAIL_ADDRESS.matcher(et_input_login.getText().toString()).matches()) {
                et_input_login.setError("E-mail inválido");
                ok = false;
            }
        }


        if (til_input_nome.getVisibility() == View.VISIBLE) {
            if (HelpfullTools.eliminateEdgeEmptySpaces(et_input_nome.getText().toString()).equals("")) {
                et_input_nome.setError("Digite seu nome completo");
                ok = false;
            }
        }

        if (til_input_senha.getVisibility() == View.VISIBLE) {
            if (et_input_senha.getText().toString().isEmpty()) {
                et_input_senha.setError("Digite sua senha para entrar");
                ok = false;
            }
        }

        return ok;
    }

    /**
     * getFieldLogin puts the value into either the phone slot or the e-mail slot and passes null
     * for the other; in phone mode the masked text is sent as typed, as is the password. On
     * success the server's data object becomes the app-wide User before startMain runs; if parsing
     * fails, a toast is shown instead.
     */
    private void makeLogin(String emailOrPhone) {
        showProgressDialog(true, getString(R.string.entrando));

        WebServiceInterface.postLogin(this, getFieldLogin().equals("phone") ? emailOrPhone : null, getFieldLogin().equals("email") ? emailOrPhone : null, et_input_senha.getText().toString(), 2,
                null, null,  new WebServiceInterface.OnPostLogin() {
                    @Override
                    public void onSucess(JsonObject jsonObject) {
                        showProgressDialog(false, null);

                        try {

                            SocialPlaceApp.getGlobalContext()
                                    .updateUser(SocialUtils.jsonToObject(jsonObject.get("data").
                                            toString(), User.class));

                            startMain();
                        } catch (Exception e) {
                            Toast.makeText(ActivityPreLogin.this, "Falha ao tentar entrar :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void onError(String erro) {
                        showProgressDialog(false, null);
                        showDialogErro(erro);

                    }
                });

    }

    /**
     * After the account is created, push device registration runs, and both its response and its
     * failure continue to onCadastroFinalizado, so a registration problem does not stop sign-up.
     */
    private void signUp() {
        showProgressDialog(true, getString(R.string.cadastrando));
        WebServiceInterface.postCreateUser(this, createCadastroModel(), new WebServiceInterface.OnPostCreateUser() {
            @Override
            public void onSucess(JsonObject jsonObject) {
                PushService.registerDevice(new SocialPlaceCallback() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        showProgressDialog(false, null);
                        onCadastroFinalizado();
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        showProgressDialog(false, null);
                        onCadastroFinalizado();
                    }
                });
            }

            @Override
            public void onError(String erro) {
                showProgressDialog(false, null);
                showDialogErro(erro);

            }
        });

    }

    /**
     * Phone accounts go to SMS confirmation unless already validated. E-mail accounts see a notice
     * about the confirmation e-mail that cannot be dismissed without OK, and OK logs in with the
     * same login and password.
     */
    private void onCadastroFinalizado() {
        if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
            if (!smsValidado()) {
                enviar_sms();
            } else {
                startMain();
            }
        } else if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
            try {
                new MaterialDialog.Builder(this)
                        .titleColor(getResources().getColor(R.color.blue_default))
                        .backgroundColor(getResources().getColor(R.color.white))
                        .title(R.string.app_name)
                        .content("Enviamos um e-mail de confirmação para " + et_input_login.getText().toString() + " acesse o e-mail para finalizar seu cadastro. ")
                        .positiveText("OK")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                makeLogin(et_input_login.getText().toString());
                            }
                        })
                        .cancelable(false)
                        .show();
            } catch (Exception e) {
                Crashlytics.logException(e);
            }
        }
    }

    /**
     * Acts as a gate: in phone mode an unvalidated user is sent to enviar_sms instead, and the
     * main screen is reached later through onActivityResult and another login.
     */
    private void startMain() {
        if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
            if (!smsValidado()) {
                enviar_sms();
                return;
            }
        }
        try{
            // Closes this activity and those below it in the same task, so going back from the
            // main screen does not return to this flow; a failure here is only printed, and the
            // main screen still opens.
            ActivityCompat.finishAffinity(ActivityPreLogin.this);
        } catch (Exception e){
            e.printStackTrace();
        }

        Intent i = new Intent(getApplicationContext(), ActivityMain.class);
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        startActivity(i);
    }

    /**
     * The phone is stripped and given the 55 prefix, as in continuar, before the SMS request.
     */
    private void enviar_sms() {
        showProgressDialog(true, "Enviando código por SMS...");

        String phone = et_input_login.getText().toString();
        phone = phone.replace("(", "");
        phone = phone.replace(")", "");
        phone = phone.replace("-", "");
        phone = "55" + phone;

        UserService.sendSms(this, phone, new UserService.OnSmsSend() {

            @Override
            public void onSucess(SmsDataResponseUserInside smsDataResponseUserInside) {
                showProgressDialog(false, null);


                // Only a reply whose SMS status equals MESSAGE_SENT, ignoring case, counts as
                // sent; a null reply or a null return part shows the generic send error.
                if (smsDataResponseUserInside != null
                        && smsDataResponseUserInside.getInfobip_return() != null &&
                        smsDataResponseUserInside.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {


                    // The validation data, without its user copy, is stored on the current app
                    // user before the confirm screen opens.
                    User user = SocialPlaceApp.getGlobalContext().getUser_2();
                    user.setPhone_validation(smsDataResponseUserInside.cloneDataWithoutUser());

                    SocialPlaceApp.getGlobalContext().updateUser(user);

                    // The request code is matched in onActivityResult.
                    startActivityForResult(new Intent(ActivityPreLogin.this, ActivitySmsConfirmar.class), ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS);
                } else {
                    showDialogErro(getResources().getString(R.string.msg_erro_sms_send));

                }
            }

            @Override
            public void onError(String erro) {
                // This one server message, matched ignoring case, also logs the user out before
                // the error dialog is shown.
                if (erro.equalsIgnoreCase("Este telefone já está vinculado a uma conta no app.")) {
                    SocialPlaceApp.getGlobalContext().doLogout();
                }
                showProgressDialog(false, null);
                showDialogErro(erro);
            }
        });
    }

    /**
     * In phone mode the digits are stored without the 55 prefix that the check and SMS calls add.
     * The password is set as its SHA-256 hash, and if hashing throws, both exceptions are logged
     * and null is returned.
     */
    private CadastroModel createCadastroModel() {
        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(et_input_nome.getText().toString());

        if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
            cadastroModel.setEmail(et_input_login.getText().toString());
        } else if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
            String phone = et_input_login.getText().toString();
            phone = phone.replace("(", "");
            phone = phone.replace(")", "");
            phone = phone.replace("-", "");
            cadastroModel.setPhone(phone);
        }

        try {
            cadastroModel.setPassword(HelpfullTools.computeSha256(et_input_senha.getText().toString()));
            return cadastroModel;
        } catch (NoSuchAlgorithmException e) {
            Crashlytics.logException(e);
            Crashlytics.logException(new SocialPlaceException("Erro ao aplicar sha256 a senha"));
        } catch (UnsupportedEncodingException e) {
            Crashlytics.logException(e);
            Crashlytics.logException(new SocialPlaceException("Erro ao aplicar sha256 a senha"));
        }

        return null;
    }

    /**
     * Returns the names that makeLogin compares against; an empty string means neither extra is
     * present, and then makeLogin passes null in both slots.
     */
    private String getFieldLogin() {
        if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
            return "email";
        } else if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
            return "phone";
        } else {
            return "";
        }
    }

    /**
     * When SMS confirmation returns OK, login runs again only if smsValidado now holds; an OK
     * without validation, or a cancel, logs out. Other result codes from that screen change
     * nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS && resultCode == RESULT_OK) {// caso o usuário consiga confirmar o sms
        /* Faz login */
            if (smsValidado()) {
                makeLogin(et_input_login.getText().toString());
            } else {
                SocialPlaceApp.getGlobalContext().doLogout();
            }
        } else if (requestCode == ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS && resultCode == RESULT_CANCELED) { //se ele cancelou faz logout
            SocialPlaceApp.getGlobalContext().doLogout();
        }

        // After a successful password reset, login starts with the current field text and this
        // screen is finished right away, without waiting for the login reply.
        if (requestCode == ActivityLogin.REQUEST_ESQUECI_SENHA
                && resultCode == RESULT_OK) { //retorno da tela de esqueci a senha: faz login e encerra a tela
            makeLogin(et_input_login.getText().toString());
            finish();
        }

        // Every result is still passed on to the base class, including those handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }


}
