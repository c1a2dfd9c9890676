package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.google.gson.JsonObject;

/**
 * Sign-up with name, e-mail, phone and password, started for result 147. postCreateUser stores
 * the new user (logged in); the result carries "bundle_phone" (digits without 55) so the caller
 * can send the SMS validation.
 */
public class ActivityCadastro extends ActivityBase {

    public static final String BUNDLE_PHONE = "bundle_phone";

    private EditText etNome;
    private EditText etEmail;
    private EditText etTelefone;
    private EditText etSenha;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cadastro);

        if (getSupportActionBar() != null) {
            getSupportActionBar().hide();
        }

        etNome = (EditText) findViewById(R.id.et_cadastro_nome);
        etEmail = (EditText) findViewById(R.id.et_cadastro_email);
        etTelefone = (EditText) findViewById(R.id.et_cadastro_telefone);
        etSenha = (EditText) findViewById(R.id.et_cadastro_senha);
        etTelefone.addTextChangedListener(Mask.insert("(##)#####-####", etTelefone));

        Button btnCadastrar = (Button) findViewById(R.id.btn_cadastrar);
        btnCadastrar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (verifyInputs()) {
                    cadastrar();
                }
            }
        });

        findViewById(R.id.btn_voltar).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Checks every field before returning, so all invalid fields show their errors at once.
     */
    private boolean verifyInputs() {
        boolean ok = true;
        if (HelpfullTools.eliminateEdgeEmptySpaces(etNome.getText().toString()).equals("")) {
            etNome.setError("Digite seu nome completo");
            ok = false;
        }
        if (!Patterns.EMAIL_ADDRESS.matcher(etEmail.getText().toString().trim()).matches()) {
            etEmail.setError("E-mail inválido");
            ok = false;
        }
        if (SocialUtils.isEmptyEdit(etTelefone) || etTelefone.getText().length() < 13) {
            etTelefone.setError("Número de telefone inválido");
            ok = false;
        }
        if (etSenha.getText().toString().isEmpty()) {
            etSenha.setError("Digite sua senha");
            ok = false;
        }
        return ok;
    }

    private String getTelefone() {
        return etTelefone.getText().toString().replace("(", "").replace(")", "").replace("-", "");
    }

    private void cadastrar() {
        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(HelpfullTools.eliminateEdgeEmptySpaces(etNome.getText().toString()));
        cadastroModel.setEmail(etEmail.getText().toString().trim());
        cadastroModel.setPhone(getTelefone());
        try {
            cadastroModel.setPassword(HelpfullTools.computeSha256(etSenha.getText().toString()));
        } catch (Exception e) {
            Crashlytics.logException(e);
            Crashlytics.logException(new SocialPlaceException("Erro ao aplicar sha256 a senha"));
            showDialogErro("Erro ao executar criptografia de segurança");
            return;
        }

        showProgressDialog(true, getString(R.string.cadastrando));
        WebServiceInterface.postCreateUser(this, cadastroModel, new WebServiceInterface.OnPostCreateUser() {
            @Override
            public void onSucess(JsonObject jsonObject) {
                showProgressDialog(false, null);
                Intent data = new Intent();
                data.putExtra(BUNDLE_PHONE, getTelefone());
                setResult(RESULT_OK, data);
                finish();
            }

            @Override
            public void onError(String erro) {
                showProgressDialog(false, null);
                showDialogErro(erro);
            }
        });
    }
}
