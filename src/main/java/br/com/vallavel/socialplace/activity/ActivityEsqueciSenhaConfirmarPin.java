/*
 * Second step of password recovery by SMS. It takes the phone number from the launching intent, or
 * else from the app's stored last phone, and asks for a 4-character code. Confirming sends the
 * code to UserService with "VALIDATE"; on success it opens ActivityEsqueciSenhaAlterarSenha with
 * the phone, the code and the returned user as JSON. When that screen returns RESULT_OK, this one
 * also finishes with RESULT_OK. Resending uses the same service call with "SEND", limited to one
 * request per 30 seconds through lastTimeStamp, and a code passed in the intent is filled in and
 * validated one second after resume.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.utils.JsonUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import java.util.concurrent.TimeUnit;

public class ActivityEsqueciSenhaConfirmarPin extends ActivityBase {

    String phone;
    TextView tvDigite;
    Button btnConfirmar;
    Button btnReenviar;
    EditText edtCodigo;
    View btnVoltar;
    /**
     * Minimum gap between resend requests, in milliseconds (30 seconds).
     */
    private static final long DELAY_MS = 30000;
    /**
     * Time of the last SMS send. It is set in onCreate, so the first resend is also held back for
     * 30 seconds, and it is refreshed after each successful resend.
     */
    private long lastTimeStamp = 0;

    /**
     * Code handed in by the launching intent; it is cleared once auto-validation starts, so a
     * later resume does not validate it again.
     */
    String codeAutoVerifySms = null;
    /**
     * True while a VALIDATE request is pending, so the delayed resume task cannot start a second
     * validation at the same time.
     */
    private boolean validando = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueci_senha_confirmar_pin);

        onCreateOrNewIntent(getIntent());

        lastTimeStamp = System.currentTimeMillis();
    }

    /**
     * Called from both onCreate and onNewIntent, so views are looked up and listeners attached
     * again for each new intent.
     */
    private void onCreateOrNewIntent(Intent intent){
        if(intent!=null) {

            if(intent.hasExtra("bundle_auto_verify_sms_code")){
                codeAutoVerifySms = intent.getStringExtra("bundle_auto_verify_sms_code");
            }

            if (intent.hasExtra("bundle_phone")) {
                phone = intent.getStringExtra("bundle_phone");
                // Stored so that a later intent without the phone extra can still fall back to
                // this number.
                SocialPlaceApp.getGlobalContext().saveLastPhoneEsqueciSenha(phone);
            }
        }

        if(phone == null || phone.isEmpty())
            phone = SocialPlaceApp.getGlobalContext().getLastPhoneEsqueciSenha();

        // With no phone there is nothing to send or validate, so the screen closes before any view
        // is touched.
        if(phone == null || phone.isEmpty()){
            finish();
            return;
        }

        tvDigite = (TextView)findViewById(R.id.tv_sms_digite_codigo);
        btnConfirmar = (Button)findViewById(R.id.sms_btn_enviar_codigo);
        edtCodigo = (EditText)findViewById(R.id.edt_sms_enviar_codigo);
        btnReenviar = (Button)findViewById(R.id.sms_btn_reenviar_codigo);


        tvDigite.setText(getResources().getString(R.string.sms_digite_o_codigo_info, phone));

        btnVoltar = findViewById(R.id.btn_voltar_sms);

        btnConfirmar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only shorter input is rejected; longer input is sent to the server unchanged.
                if(edtCodigo.getText().toString().length()<4)
                    showDialogErro("O código deve conter 4 caracteres");
                else
                    validarCodigo(edtCodigo.getText().toString());
            }
        });

        btnReenviar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                long delta = System.currentTimeMillis() - lastTimeStamp;
                // The delta > 0 check lets the request through if the clock moved backwards.
                // Example: 12000 ms after the last send, the toast shows 18 seconds (30000 - 12000
                // = 18000 ms, truncated to whole seconds).
                if (delta < DELAY_MS && delta > 0) {
                    Toast.makeText(ActivityEsqueciSenhaConfirmarPin.this, "Aguarde " + String.valueOf(TimeUnit.MILLISECONDS.toSeconds(DELAY_MS - delta)) + " segundos para reenviar.", Toast.LENGTH_SHORT).show();
                } else {
                    showProgressDialog(true, "Enviando código por SMS...");

                    // An empty code with "SEND" asks the service for a new SMS rather than
                    // checking a code.
                    UserService.esqueciSenhaSms(phone, "", "SEND", new UserService.OnEsqueciSenhaSendSms() {
                        @Override
                        public void onSucess(User user){
                            lastTimeStamp = System.currentTimeMillis();

                            showProgressDialog(false, null);

                            showDialogConfirmation("Um novo código foi enviado para " +  phone);
                        }

                        @Override
                        public void onError(String errorMsg){
                            showProgressDialog(false, null);
                            showDialogErro(errorMsg);
                        }
                    });
                }
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        onCreateOrNewIntent(intent);
    }


    private void validarCodigo(String code){
        validando = true;
        showProgressDialog(true, "Validando código...");

        UserService.esqueciSenhaSms(phone, code, "VALIDATE", new UserService.OnEsqueciSenhaSendSms() {
            @Override
            public void onSucess(User user){
                validando = false;
                showProgressDialog(false, null);

                Intent intent = new Intent(ActivityEsqueciSenhaConfirmarPin.this, ActivityEsqueciSenhaAlterarSenha.class);
                intent.putExtra("bundle_phone", phone);
                intent.putExtra("bundle__esqueci_senha_pin", edtCodigo.getText().toString());
                intent.putExtra("bundle_esqueci_senha_usuario", JsonUtils.toJson(user));
                // Request code 978 is matched in onActivityResult to close this screen once the
                // password change reports success.
                startActivityForResult(intent, 978);
            }

            @Override
            public void onError(String errorMsg){
                validando = false;
                showProgressDialog(false, null);
                showDialogErro(errorMsg);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs one second after each resume.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // Auto-validates only a code of exactly 4 characters, and only when no validation
                // is pending; in every other case it just shows the keyboard on the code field.
                if(!validando && codeAutoVerifySms !=null && codeAutoVerifySms.length()==4) {
                    edtCodigo.setText(codeAutoVerifySms);
                    validarCodigo(codeAutoVerifySms);
                    codeAutoVerifySms =null;
                }
                else
                    SocialUtils.showSoftKeyboard(ActivityEsqueciSenhaConfirmarPin.this, edtCodigo);
            }
        }, 1000);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as backing out of the password change, leaves this screen open so
        // the user can retry.
        if (requestCode == 978 && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

}
