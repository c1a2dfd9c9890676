/*
 * Login screen that accepts a phone number or an e-mail address, depending on which intent extra
 * it was started with, plus a password. It checks the inputs and posts the login, then stores the
 * returned user in the app's global context. If smsValidado() then reports true, it returns
 * RESULT_OK. Otherwise it requests a verification code and opens the confirmation screen.
 * onActivityResult resumes this flow after the SMS send, forgot-password and confirmation screens
 * return.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonObject;

public class ActivityLogin extends ActivityBase {

    /**
     * Request code for the forgot-password screen, checked in onActivityResult.
     */
    public static final int REQUEST_ESQUECI_SENHA = 978;
    /**
     * In e-mail mode this same field holds the e-mail address.
     */
    private EditText et_phone;
    private EditText et_password;
    private Button bt_entrar;
    private View btesqueciSenha;
    private View btnVoltar;
    private ImageView img_icon_login;

    /**
     * Only the presence of these extras is checked; their values are never read.
     */
    public static final String BUNDLE_LOGIN_PHONE = "bundle_login_phone";
    public static final String BUNDLE_LOGIN_EMAIL = "bundle_login_email";

    public static final String BUNDLE_ESQUECI_SENHA_PHONE = "bundle_phone";
    public static final String BUNDLE_ESQUECI_SENHA_PIN = "bundle__esqueci_senha_pin";
    public static final String BUNDLE_ESQUECI_SENHA_USUARIO = "bundle_esqueci_senha_usuario";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        btnVoltar = findViewById(R.id.btn_voltar);

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityLogin.this.onBackPressed();
            }
        });

        img_icon_login = (ImageView) findViewById(R.id.img_icon_login);
        btesqueciSenha = findViewById(R.id.bt_activity_login_esqueci_senha);

        bt_entrar = (Button) findViewById(R.id.bt_activity_login_entrar);
        et_phone = (EditText) findViewById(R.id.et_activity_login_phone);

        et_password = (EditText) findViewById(R.id.et_activity_login_password);
        et_password.setHint("Senha");

        bt_entrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ActivityLogin.this.verifyInputs())
                    ActivityLogin.this.sendLogin();
            }
        });

        btesqueciSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ActivityLogin.this,
                        ActivityEsqueciSenhaEnviarSms.class);
                ActivityLogin.this.startActivityForResult(intent, REQUEST_ESQUECI_SENHA);
            }
        });

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        } else if (getActionBar() != null) {
            getActionBar().hide();
        }

        // E-mail mode is tested first, so if both extras are present the field is set up for
        // e-mail, while verifyInputs still applies both checks.
        if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)) {
            img_icon_login.setImageResource(R.drawable.ic_email);
            et_phone.setHint(R.string.hint_email);
            et_phone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        } else if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)) {
            img_icon_login.setImageResource(R.drawable.ic_phone_black_24dp);
            et_phone.setInputType(InputType.TYPE_CLASS_PHONE);
            // The watcher edits the text, so the later length checks count whatever characters the
            // mask inserts.
            et_phone.addTextChangedListener(Mask.insert("(##)#####-####", et_phone));
        }

    }

    private boolean verifyInputs() {
        // Every check runs even after one fails, so a bad login and an empty password produce two
        // toasts.
        boolean result = true;
        if (getIntent().hasExtra(BUNDLE_LOGIN_PHONE)){
            if (SocialUtils.isEmptyEdit(et_phone) || et_phone.getText().length() < 13) {
                Toast.makeText(this, getString(R.string.verifique_os_campos), Toast.LENGTH_SHORT).show();
                result = false;
            }
        }
        if (getIntent().hasExtra(BUNDLE_LOGIN_EMAIL)){
            if(!android.util.Patterns.EMAIL_ADDRESS.matcher(et_phone.getText().toString()).matches()){
                Toast.makeText(this, "E-mail inválido.", Toast.LENGTH_SHORT).show();
                result = false;
            }
        }
        if (SocialUtils.isEmptyEdit(et_password)) {
            Toast.makeText(this, getString(R.string.verifique_os_campos), Toast.LENGTH_SHORT).show();
            result = false;
        }
        return result;
    }

    private void sendLogin() {
        showProgressDialog(true, getString(R.string.entrando));
        // In phone mode the masked text is sent as typed, without the "55" prefix that enviar adds
        // later.
        WebServiceInterface.postLogin(ActivityLogin.this, et_phone.getText().toString(), null,
                et_password.getText().toString(), 2,
                null, null, new WebServiceInterface.OnPostLogin() {
                    @Override
                    public void onError(String msgError) {
                        showProgressDialog(false, null);
                        showDialogErro(msgError);
                    }

                    @Override
                    public void onSucess(JsonObject responseBody) {
                        // The dialog is hidden before parsing, so a failure below leaves only the
                        // toast.
                        showProgressDialog(false, null);
                        try {


                            // A response without a "data" member fails here and lands in the
                            // catch, which shows the generic toast.
                            User user = SocialUtils.jsonToObject(responseBody.get("data").toString(), User.class);

                            SocialPlaceApp.getGlobalContext().updateUser(user);

                            if (ActivityLogin.this.smsValidado()) {
                                logar();
                            } else {
                                // Phone mode prefixes "55" to the masked text; e-mail mode passes
                                // the address unchanged, and telefoneValido lets it through.
                                if(getIntent().hasExtra(BUNDLE_LOGIN_PHONE))
                                    enviar("55" + et_phone.getText().toString());
                                else if(getIntent().hasExtra(BUNDLE_LOGIN_EMAIL))
                                    enviar(et_phone.getText().toString());
                            }
                        } catch (Exception e) {
                            Toast.makeText(ActivityLogin.this, "Falha ao tentar entrar :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
    }

    private void logar() {
        setResult(RESULT_OK);
        finish();
    }

    private void enviar(String telefone) {
        // Shown before validation; telefoneValido hides it again when it rejects the value.
        showProgressDialog(true, "Enviando código por e-mail...");
        if (ActivityLogin.this.telefoneValido(telefone)) {
            // Any phone text that passed verifyInputs had 13 or more characters, so after the
            // two-character prefix it reaches this call with at least 15.
            UserService.sendSms(ActivityLogin.this, telefone, new UserService.OnSmsSend() {
                @Override
                public void onSucess(SmsDataResponseUserInside sms) {
                    ActivityLogin.this.showProgressDialog(false, null);

                    // Success requires a response, a provider return and a status equal to
                    // "MESSAGE_SENT", ignoring case; anything else is reported as a send failure.
                    if (sms == null ||
                            sms.getInfobip_return() == null ||
                            !sms.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {
                        ActivityLogin.this.showDialogErro(getResources().getString(R.string.msg_erro_sms_send));
                    } else {
                        User user = SocialPlaceApp.getGlobalContext().getUser_2();
                        // The validation data is stored on the global user before confirmation
                        // starts, so ActivitySmsConfirmar can read it from there.
                        user.setPhone_validation(sms.cloneDataWithoutUser());
                        SocialPlaceApp.getGlobalContext().updateUser(user);
                        // Uses ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS so the third branch of
                        // onActivityResult handles the result.
                        ActivityLogin.this.startActivityForResult(new Intent(ActivityLogin.this, ActivitySmsConfirmar.class), ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS);
                    }
                }


                @Override
                public void onError(String msgError) {

                    // For this exact server message the session is logged out before the error
                    // dialog appears.
                    if (msgError.equalsIgnoreCase("Este telefone já está vinculado a uma conta no app."))
                        SocialPlaceApp.getGlobalContext().doLogout();

                    ActivityLogin.this.showProgressDialog(false, null);
                    ActivityLogin.this.showDialogErro(msgError);
                }
            });
        }
    }

    private boolean telefoneValido(String phone) {
        // Values under 13 characters fail. An e-mail address (the e-mail login sends it) and a null
        // value pass.
        if (phone != null && !Patterns.EMAIL_ADDRESS.matcher(phone).matches() && phone.length() < 13) {
            showProgressDialog(false, null);
            showDialogErro("Telefone inválido.");
            return false;
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // 147: SMS send request
        if (requestCode == 147 && resultCode == RESULT_OK) {
            // The phone comes from the result intent under "bundle_phone", the same key as
            // BUNDLE_ESQUECI_SENHA_PHONE, and gets the same "55" prefix as a login.
            if (smsValidado()) {
                logar();
            } else if(intent != null && intent.hasExtra("bundle_phone")){
                enviar("55" + intent.getStringExtra("bundle_phone"));
            }
        }
        // This screen closes in both cases; when SMS is not validated it opens ActivitySmsEnviar
        // and closes without setting a result.
        if (requestCode == REQUEST_ESQUECI_SENHA && resultCode == RESULT_OK) {
            if (smsValidado()) {
                logar();
            } else {
                openActivity(ActivityLogin.this, ActivitySmsEnviar.class);
            }
            finish();
        }

        // If the code is still not validated, the screen stays open so the user can log in again.
        if (requestCode == ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS && resultCode == RESULT_OK) {
            if (smsValidado()) {
                logar();
            }
        }

        super.onActivityResult(requestCode, resultCode, intent);
    }
}
