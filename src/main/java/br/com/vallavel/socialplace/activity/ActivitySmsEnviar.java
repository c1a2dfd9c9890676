/*
 * Asks for a phone number, sends a verification SMS to it and waits for the result of the
 * confirmation screen. A successful send stores the validation data on the current user, then
 * opens ActivitySmsConfirmar for REQUEST_CONFIRMAR_SMS; onActivityResult picks the next screen
 * once the code is confirmed. The BUNDLE_PHONE_NUMBER extra switches between two modes. When it is
 * present, the screen was opened to change a number and simply goes back. When it is absent, the
 * screen is part of sign-in, and leaving it logs the user out.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentMapaPlaces;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.facebook.login.LoginManager;

public class ActivitySmsEnviar extends ActivityBase {
	public static final int REQUEST_CONFIRMAR_SMS = 901;
	public static final String BUNDLE_PHONE_NUMBER = "bundle_phone_number";
	
	private Button btnEnviar;
	private View btnVoltar;
	private EditText edtPhone;
	private TextWatcher phoneMask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_enviar);
		
		btnEnviar = (Button) findViewById(R.id.sms_btn_enviar_codigo);
		edtPhone = (EditText) findViewById(R.id.edt_sms_phone);
		// Formats digits as they are typed; enviar strips the parentheses and dash again before
		// sending.
		phoneMask = Mask.insert("(##)#####-####", edtPhone);
		edtPhone.addTextChangedListener(phoneMask);
		edtPhone.requestFocus();
		btnVoltar = findViewById(R.id.btn_voltar_sms);
		
		edtPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's Done action sends; other actions are left to default
				// handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					enviar();
					return true;
				}				
				return false;
			}
			
		});
		
		if (getIntent().hasExtra(BUNDLE_PHONE_NUMBER) && getIntent().getExtras() != null) {
			edtPhone.setText(getIntent().getExtras().getString(BUNDLE_PHONE_NUMBER));
		}
		
		btnEnviar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				enviar();
			}
		});
		
		btnVoltar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				voltar();
			}
		});
		
	}
	
	private void voltar() {
		if (getIntent().hasExtra(BUNDLE_PHONE_NUMBER)) {
			onBackPressed();
		} else {
			// Sign-in mode: clears the app session and the Facebook login, resets the map's
			// first-zoom flag, and restarts at the social login screen.
			SocialPlaceApp.getGlobalContext().doLogout();
			LoginManager.getInstance().logOut();
			FragmentMapaPlaces.isFirstZoom = true;
			finish();
			startActivity(new Intent(this, ActivitySocialLogin.class));
		}
	}
	
	private void enviar() {
		// Shown before validation, which is why telefoneValido hides it again on failure.
		showProgressDialog(true, "Enviando código por SMS...");
		if (telefoneValido()) {
			// Example: "(11)91234-5678" becomes "5511912345678" once the mask characters are
			// removed and the prefix is added.
			UserService.sendSms(ActivitySmsEnviar.this, "55"+edtPhone.getText().toString().replace("(", "").replace(")", "").replace("-", ""), new UserService.OnSmsSend() {
				
				@Override
				public void onSucess(SmsDataResponseUserInside result) {
					showProgressDialog(false, null);
					if (result != null) {
						// Only a status of MESSAGE_SENT, ignoring case, counts as sent. A null
						// result or a missing return object shows the generic send error.
						if (result.getInfobip_return() != null && result.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {
							User user = SocialPlaceApp.getGlobalContext().getUser_2();
							// Stores the validation data, without its user part, on the cached
							// user before the confirmation screen opens.
							user.setPhone_validation(result.cloneDataWithoutUser());
							SocialPlaceApp.getGlobalContext().updateUser(user);
							startActivityForResult(new Intent(ActivitySmsEnviar.this, ActivitySmsConfirmar.class), REQUEST_CONFIRMAR_SMS);
						} else {
							showDialogErro(getResources().getString(R.string.msg_erro_sms_send));
						}
					} else {
						showDialogErro(getResources().getString(R.string.msg_erro_sms_send));
					}
				}
				
				@Override
				public void onError(String messageError) {
					showProgressDialog(false, null);
					showDialogErro(messageError);
				}
			});
		}
	}
	
	private boolean telefoneValido() {
		// Counts the field's whole text, mask punctuation included. A complete "(##)#####-####"
		// entry is 14 characters, so one missing digit (13 characters) still passes and two do
		// not.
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
		
		// Opens the keyboard on the phone field one second after each resume.
		new Handler().postDelayed(new Runnable() {
			
			@Override
			public void run() {
				SocialUtils.showSoftKeyboard(ActivitySmsEnviar.this, edtPhone);
			}
		}, 1000);
				
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (requestCode == REQUEST_CONFIRMAR_SMS) {
			if (resultCode == RESULT_OK) {
				// smsValidado comes from the base class; when it returns false nothing happens and
				// this screen stays open.
				if (smsValidado()) {
					 if (getIntent().hasExtra(BUNDLE_PHONE_NUMBER)) {
						 onBackPressed();
					 } else {
						 startActivity(new Intent(ActivitySmsEnviar.this, ActivityMain.class));
					 }
				}
			}
		}
	}
}
