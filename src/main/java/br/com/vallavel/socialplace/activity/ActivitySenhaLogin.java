/*
 * Second login step: takes the password for an identifier passed in by the previous screen and
 * posts the login. Which marker extra the intent carries decides whether the identifier goes to
 * the server as a phone or as an email. On success the returned user is stored app-wide and the
 * task restarts at ActivityMain.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.JsonObject;

public class ActivitySenhaLogin extends ActivityBase {

	/**
	 * Key of the extra holding the identifier typed earlier; without it the continue button does
	 * nothing.
	 */
	public static final String BUNDLE_EMAIL_OR_PHONE = "email_or_phone";

	private EditText et_password;
	private View btnVoltar;
	FloatingActionButton fab_contnuar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_senha_login);
		init_views();
	}

	private void init_views() {
		if (getSupportActionBar() != null) {
			getSupportActionBar().hide();
		} else if (getActionBar() != null) {
			getActionBar().hide();
		}
		btnVoltar = findViewById(R.id.btn_voltar);
		et_password = (EditText) findViewById(R.id.et_input_password);
		fab_contnuar = (FloatingActionButton) findViewById(R.id.fab);
		
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		fab_contnuar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty password shows an error on the field. A missing identifier extra leaves
				// the click with no feedback at all.
				if (verifyInput()) {
					if (getIntent().hasExtra(BUNDLE_EMAIL_OR_PHONE)) {
						makeLogin(getIntent().getStringExtra(BUNDLE_EMAIL_OR_PHONE));
					}
				}
			}
		});
	}

	private void makeLogin(String value) {
		showProgressDialog(true, getString(R.string.entrando));
		// Sends the value in the phone slot or the email slot, as getFieldLogin says. With neither
		// marker extra present, both slots are null.
		WebServiceInterface.postLogin(this,
				getFieldLogin().equals("phone") ? value : null,
				getFieldLogin().equals("email") ? value : null,
				et_password.getText().toString(), 2, 
				null,
				null,
				new WebServiceInterface.OnPostLogin() {

					@Override
					public void onSucess(JsonObject result) {
						showProgressDialog(false, null);
						try {
							// Cria novo User baseado no JSON
							User user = SocialUtils.jsonToObject(
									result.get("data").toString(),
									User.class);
							// Faz restart do Aplicativo no MainActivity
							SocialPlaceApp.getGlobalContext().updateUser(user);
							try {
								// Closes this screen and the ones below it in the task that share
								// its affinity, so the login screens cannot be returned to. A
								// failure here is only logged, and the restart still happens.
								ActivityCompat.finishAffinity(ActivitySenhaLogin.this);
							} catch (Exception e) {
								e.printStackTrace();
							}
							Intent it = new Intent(getApplicationContext(),
									ActivityMain.class);
							it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(it);
						} catch (Exception e) {
							// Covers a missing "data" field or JSON that does not map to User. The
							// screens stay open, so the user can try again.
							Toast.makeText(ActivitySenhaLogin.this,
									"Falha ao tentar entrar :("
											+ "\nPor favor tente novamente mais tarde",
									Toast.LENGTH_SHORT).show();
						}
					}

					@Override
					public void onError(String messageError) {
						showProgressDialog(false, null);
						showDialogErro(messageError);
					}
				});
	}
	
	private boolean verifyInput() {
		//verify password
		if (et_password.getText().toString().isEmpty()) {
			et_password.setError("Digite sua senha");
			return false;
		}
		return true;
	}
	
	/**
	 * Email wins when both marker extras are present. When neither is, the empty string matches
	 * neither branch in makeLogin.
	 */
	private String getFieldLogin() {
		if (getIntent().hasExtra("bundle_login_email")) {
			return "email";
		} else if (getIntent().hasExtra("bundle_login_phone")) {
			return "phone";
		}
		return "";
	}
}
