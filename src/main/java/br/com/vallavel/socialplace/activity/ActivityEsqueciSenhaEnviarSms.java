/*
 * First step of password recovery, in one of two modes chosen by which extra the intent carries.
 * "bundle_login_phone" sets up a masked phone field and SMS sending; "bundle_login_email" sets up
 * an email field and a reset-password request. The same EditText serves both modes, and both the
 * Done key and the button pick the action by checking the intent extras again. In phone mode, a
 * successful SEND opens ActivityEsqueciSenhaConfirmarPin with the normalized number; RESULT_OK
 * from that chain finishes this screen with RESULT_OK, while the back button finishes with
 * RESULT_CANCELED. If neither extra is present, pressing send does nothing.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonObject;

public class ActivityEsqueciSenhaEnviarSms extends ActivityBase {

    private Button btnEnviar;
    private View btnVoltar;
    private EditText edtPhone;
    /**
     * Mask watcher, attached only in phone mode.
     */
    private TextWatcher phoneMask;
    private TextView tv_info, tv_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueci_senha_enviar);

        btnEnviar = (Button) findViewById(R.id.sms_btn_enviar_codigo);
        edtPhone = (EditText) findViewById(R.id.edt_sms_phone);
        tv_info = (TextView) findViewById(R.id.tv_info);
        tv_title = (TextView) findViewById(R.id.tv_title);
        edtPhone.requestFocus();
        btnVoltar = findViewById(R.id.btn_voltar_sms);


        // If both extras are present, phone mode wins here and in both send handlers.
        if (getIntent().hasExtra("bundle_login_phone")) {

            String mask = "(##)#####-####";
            phoneMask = Mask.insert(mask, edtPhone);
            edtPhone.addTextChangedListener(phoneMask);

            edtPhone.setHint(R.string.hint_telefone);
            edtPhone.setInputType(InputType.TYPE_CLASS_PHONE);

            tv_title.setText("Informe seu número de celular");
            tv_info.setText("Nós enviaremos um SMS com o código de verificação. Por favor, insira seu número abaixo.");
            btnEnviar.setText("Enviar código");

            // Set after the mask watcher is attached, so the watcher also receives the prefilled
            // number.
            edtPhone.setText(getIntent().getExtras().getString("bundle_login_phone"));
        }
        else if (getIntent().hasExtra("bundle_login_email")) {
            tv_title.setText("Informe seu E-mail");
            tv_info.setText("Nós enviaremos um e-mail com instruções para alterar sua senha. Por favor, insira seu e-mail abaixo.");
            btnEnviar.setText("Enviar E-mail");

            edtPhone.setHint(R.string.hint_email);
            edtPhone.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
            edtPhone.setText(getIntent().getExtras().getString("bundle_login_email"));
        }

        edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only the Done action; any other action returns false and gets default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {

                    if (getIntent().hasExtra("bundle_login_phone")) {
                        enviar_sms();
                    }
                    else if (getIntent().hasExtra("bundle_login_email")) {
                        enviar_email();
                    }

                    return true;
                }
                return false;
            }
        });

        btnEnviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getIntent().hasExtra("bundle_login_phone")) {
                    enviar_sms();
                }
                else if (getIntent().hasExtra("bundle_login_email")) {
                    enviar_email();
                }
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                voltar();
            }
        });
    }

    private void enviar_email() {

        // Checks against Android's email pattern before any network call; an invalid address shows
        // an error and sends nothing.
        if (Patterns.EMAIL_ADDRESS.matcher(edtPhone.getText().toString()).matches()) {
            showProgressDialog(true, "Enviando...");


            WebServiceInterface.resetPassword(edtPhone.getText().toString(), new WebServiceInterface.OnResetPassword() {
                @Override
                public void onSucess(JsonObject jsonObject) {
                    showProgressDialog(false, null);

                    // A reply without "ok" only closes the progress dialog. If "message" is
                    // missing or not a primitive, the dialog is shown with a null message.
                    if (jsonObject.has("ok")) {
                        boolean ok = jsonObject.get("ok").getAsBoolean();
                        String message = jsonObject.has("message") && jsonObject.get("message").isJsonPrimitive() ? jsonObject.get("message").getAsString() : null;
                        if (ok)
                            showDialogConfirmation(message);
                        else
                            showDialogErro(message);
                    }
                }

                @Override
                public void onError(String errorMsg) {
                    showProgressDialog(false, null);
                    showDialogErro(errorMsg);
                }
            });
        }
        else {
            showDialogErro("E-mail inválido.");
        }
    }

    private void voltar() {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void enviar_sms() {
        // The progress dialog is shown before validation, and telefoneValido hides it again on
        // failure; on success the service callbacks hide it.
        showProgressDialog(true, "Enviando...");

        if (telefoneValido()) {

            // Strip the mask characters and prefix the country code
            final String phone = "55" +  edtPhone.getText().toString().replace("(", "").replace(")", "").replace("-", "");

            // Example: "(11)98765-4321" is sent as "5511987654321", and the same string is passed
            // to the PIN screen, which also stores it.
            UserService.esqueciSenhaSms(phone, "", "SEND",  new UserService.OnEsqueciSenhaSendSms() {
                @Override
                public void onSucess(User user){
                    showProgressDialog(false, null);

                    Intent intent = new Intent(ActivityEsqueciSenhaEnviarSms.this, ActivityEsqueciSenhaConfirmarPin.class);
                    intent.putExtra("bundle_phone", phone);
                    // Request code 978 lets onActivityResult close this screen when the confirm
                    // screen reports RESULT_OK.
                    startActivityForResult(intent, 978);
                }

                @Override
                public void onError(String errorMsg){
                    showProgressDialog(false, null);
                    showDialogErro(errorMsg);
                }
            });
        }
    }

    private boolean telefoneValido() {
        // The length includes the mask characters "(", ")" and "-". The full mask pattern is 14
        // characters long, and any text of at least 13 characters passes.
        if (edtPhone.getText().toString().length() < 13) {
            showProgressDialog(false, null);
            showDialogErro("Telefone inválido.");
            return false;
        }
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Shows the keyboard on the input field one second after each resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SocialUtils.showSoftKeyboard(ActivityEsqueciSenhaEnviarSms.this, edtPhone);
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result leaves this screen open for another attempt.
        if (requestCode == 978 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
