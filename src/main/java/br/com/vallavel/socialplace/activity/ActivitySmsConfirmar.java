/*
 * Asks for the SMS PIN, checks it with UserService.validarPinSms and, on success, marks the
 * session user's phone validation as validated, saves the user and answers RESULT_OK. The phone
 * comes from the stored phone_validation, or else from the user's own phone; without either the
 * screen cancels at once. Resend asks UserService for a new PIN to the same phone, and the back
 * button cancels without touching the user.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.SmsDataResponse;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;

/**
 * Confirms the phone of the logged-in user with the PIN sent by SMS. The caller has stored the
 * send reply on the user (phone_validation) before starting this screen for result
 * ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS. A valid PIN marks the phone validated
 * (SocialPlaceApp.smsValidado()) and answers RESULT_OK.
 */
public class ActivitySmsConfirmar extends ActivityBase {

    private String phone;
    private EditText edtCodigo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sms_confirmar);

        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        // The phone stored with the validation wins; when it is missing or empty, the check below
        // falls back to the user's phone.
        if (user.getPhone_validation() != null) {
            phone = user.getPhone_validation().getPhone();
        }
        if (TextUtils.isEmpty(phone)) {
            phone = user.getPhone();
        }
        // Without a phone there is nothing to confirm.
        if (TextUtils.isEmpty(phone)) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        TextView tvDigite = (TextView) findViewById(R.id.tv_sms_digite_codigo);
        // The phone fills the placeholder of the hint string, so the user sees where the PIN went.
        tvDigite.setText(getString(R.string.sms_digite_o_codigo_info, phone));

        edtCodigo = (EditText) findViewById(R.id.edt_sms_enviar_codigo);
        edtCodigo.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's done action submits just like the confirm button; other actions
                // are left to the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    confirmar();
                    return true;
                }
                return false;
            }
        });

        Button btnConfirmar = (Button) findViewById(R.id.sms_btn_enviar_codigo);
        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmar();
            }
        });

        Button btnReenviar = (Button) findViewById(R.id.sms_btn_reenviar_codigo);
        btnReenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reenviar();
            }
        });

        findViewById(R.id.btn_voltar_sms).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    private void confirmar() {
        String code = edtCodigo.getText().toString().trim();
        // Only a minimum length is checked, after trimming: "123" is rejected before any call,
        // while "12345" is sent as is.
        if (code.length() < 4) {
            showDialogErro("O código deve conter 4 caracteres");
            return;
        }

        showProgressDialog(true, "Validando código...");
        // The same phone shown to the user is sent, so the server checks the PIN against it.
        UserService.validarPinSms(phone, code, new UserService.OnValidarPinSms() {
            @Override
            public void onSucess(User validado) {
                showProgressDialog(false, null);

                // The session user (and its token) stays; only its phone validation is updated.
                User user = SocialPlaceApp.getGlobalContext().getUser_2();
                // The server's validation object is used when present, then the one stored on the
                // user, and else a new one with this screen's phone. Whichever is chosen is marked
                // validated.
                SmsDataResponse validacao = validado != null && validado.getPhone_validation() != null
                        ? validado.getPhone_validation() : user.getPhone_validation();
                if (validacao == null) {
                    validacao = new SmsDataResponse();
                    validacao.setPhone(phone);
                }
                validacao.setValidated(true);
                user.setPhone_validation(validacao);
                // Persists the session user, keeping its token, with only phone_validation
                // replaced.
                SocialPlaceApp.getGlobalContext().updateUser(user);

                setResult(RESULT_OK);
                finish();
            }

            @Override
            public void onError(String msg) {
                showProgressDialog(false, null);
                // On an error the screen stays open for another try, and the stored user is left
                // as it was.
                showDialogErro(msg);
            }
        });
    }

    private void reenviar() {
        showProgressDialog(true, "Enviando código por SMS...");
        // The PIN goes to the same phone used for validation; the PIN field is kept as typed.
        UserService.reenviarSms(phone, new UserService.OnSmsSend() {
            @Override
            public void onSucess(SmsDataResponseUserInside sms) {
                showProgressDialog(false, null);
                // The reply object is not used; only a confirmation naming the phone is shown.
                showDialogConfirmation("Um novo código foi enviado para " + phone);
            }

            @Override
            public void onError(String msg) {
                showProgressDialog(false, null);
                showDialogErro(msg);
            }
        });
    }
}
