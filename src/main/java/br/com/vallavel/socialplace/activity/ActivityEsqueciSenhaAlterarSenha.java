/*
 * Lets a user who has passed the forgot-password code check choose a new password and submit it.
 * onCreate reads the user passed as JSON in the intent, greets them by username and wires the
 * buttons. A click runs validateFields and then updateUserInfo, which sends the CadastroModel
 * built by createCadastroModel together with the user's token. On success the app-wide user is
 * updated and a dialog is shown; dismissing it finishes this affinity's activities and opens
 * ActivityMain.
 */
package br.com.vallavel.socialplace.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.JsonUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.gson.JsonObject;

public class ActivityEsqueciSenhaAlterarSenha extends ActivityBase {

    /**
     * Deserialized in onCreate from the "bundle_esqueci_senha_usuario" extra and read again when
     * the request body and token are built, so it must be set before any click is handled.
     */
    User user;
    EditText etSenha;
    EditText etConfirmarSenha;
    TextView tvEscolhaSenha;
    Button btnAlterarSenha;
    View btnVoltar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_esqueci_senha_alterar_senha);

        user = JsonUtils.fromJson(getIntent().getStringExtra("bundle_esqueci_senha_usuario"), User.class);

        btnAlterarSenha = (Button)findViewById(R.id.btn_alterar_senha);
        tvEscolhaSenha = (TextView)findViewById(R.id.tv_escolha_nova_senha_nome);
        etSenha = (EditText)findViewById(R.id.et_senha);
        etConfirmarSenha = (EditText)findViewById(R.id.et_confirmar_senha);
        btnAlterarSenha.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (validateFields())
                    updateUserInfo();
            }
        });

        tvEscolhaSenha.setText(getResources().getString(R.string.escolha_nova_senha_nome, user.getUsername()));

        btnVoltar = findViewById(R.id.btn_voltar_sms);
        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    private boolean validateFields(){

        // Passwords shorter than 6 characters are rejected here, e.g. "12345" fails while "123456"
        // moves on; a confirmation of a different length is caught by the equality check below.
        if (etSenha == null || etSenha.getText().length() < 6 || etConfirmarSenha == null || etSenha.getText().length() < 6) {
            showDialogErro("A senha deve ter no mínimo 6 caracteres");
            return false;
        }

        // Compares the String contents, because the Editable objects returned by getText do not
        // compare by text; e.g. "123456" against "123465" shows the mismatch dialog.
        if (!etSenha.getText().toString().equals(etConfirmarSenha.getText().toString())) {
            showDialogErro("A senha não confere com a confirmação.");
            return false;
        }

        return true;
    }

    private void updateUserInfo() {
        // Validation runs again here, so a call from anywhere else still cannot send a short or
        // unconfirmed password.
        if(validateFields()){

            showProgressDialog(true, "Atualizando dados do usuario...");
            // The verified user's token goes with the request, and both callbacks hide the
            // progress dialog opened just above.
            WebServiceInterface.putEditUserEsqueciSenha(this, createCadastroModel(), user.getToken(), new WebServiceInterface.OnPutEditUserEsqueciSenha() {
                @Override
                public void onError(String errorMsg) {
                    showProgressDialog(false, null);
                    showDialogErro(errorMsg);
                }

                @Override
                public void onSuccess(JsonObject jsonObject) {
                    showProgressDialog(false, null);

                    // Stores the same User object that arrived in the intent.
                    SocialPlaceApp.getGlobalContext().updateUser(user);

                    new MaterialDialog.Builder(ActivityEsqueciSenhaAlterarSenha.this)
                            .title("Senha alterada")
                            .content("Bem-vindo.")
                            .positiveText("OK")
                            .autoDismiss(true)
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    // finishAffinity ends this activity and those immediately
                                    // below it in the task with the same affinity, so Back from
                                    // ActivityMain does not return into the recovery screens; a
                                    // failure is only logged, so ActivityMain is still started
                                    // below.
                                    try{
                                        ActivityCompat.finishAffinity(ActivityEsqueciSenhaAlterarSenha.this);
                                    }catch (Exception e){e.printStackTrace();}

                                    Intent intent = new Intent(getApplicationContext(), ActivityMain.class);
                                    // With CLEAR_TOP, an ActivityMain instance already in the task
                                    // has everything above it removed instead of a second copy
                                    // being stacked.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            });
        }
    }

    /**
     * Copies the username, email, phone, Cpf and address list from the user and sets only the
     * password from the typed field, so the body carries the existing profile alongside the new
     * password.
     */
    private CadastroModel createCadastroModel(){
        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(user.getUsername());
        cadastroModel.setPassword(etSenha.getText().toString());
        cadastroModel.setEmail(user.getEmail());
        cadastroModel.setPhone(user.getPhone());
        cadastroModel.setCpf(user.getCpf());
        cadastroModel.setAddress_list(user.getAddress_list());
        return cadastroModel;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The keyboard is raised for etSenha 1000 ms after every resume, including returns from
        // other apps.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SocialUtils.showSoftKeyboard(ActivityEsqueciSenhaAlterarSenha.this, etSenha);
            }
        }, 1000);
    }

}
