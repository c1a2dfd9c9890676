/*
 * Login screen that signs a user in with Facebook, with Google, or by phone or email, and opens
 * registration. A social sign-in returns an identity, which is posted to the backend through
 * WebServiceInterface.postLogin. A status of 206 sends that identity to sendCadastro to create an
 * account. A status of 200 stores the returned user in SocialPlaceApp. Both success paths end in
 * logar, which sets RESULT_OK and closes the screen. onActivityResult routes results from other
 * screens to the Google handler, the registration check and the Facebook CallbackManager, so it
 * must keep receiving every result.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.BottomSheetBehavior;
import android.support.design.widget.BottomSheetDialog;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.custombuttons.GoogleSignInButton;
import br.com.vallavel.socialplace.models.user.SmsDataResponseUserInside;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.utils.SocialPlaceException;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.gson.JsonObject;

import java.util.Arrays;

import org.json.JSONObject;

public class ActivitySocialLogin extends ActivityBase {

    /**
     * Request code that matches the Google chooser's result in onActivityResult with the call in
     * startSignInGoogle.
     */
    final int RC_SIGN_IN = 9090;
    private LoginButton loginButton;

    /**
     * Static, so it is shared by every instance of this screen; onResume sets it back to null each
     * time the screen returns to the foreground.
     */
    public static String facebookToken;

    private View btnVoltar;
    private Button bt_cadastrar;
    private Button bt_activity_login_outras_formas_login;

    GoogleSignInClient mGoogleSignInClient;
    GoogleSignInOptions gso;
    GoogleSignInButton googleSignInButton;

    // bottom sheet inflate vars
    BottomSheetDialog loginDialog;
    Button btn_login_phone;
    Button btn_login_email;
    TextView tv_termosdeuso;

    // bottom sheet vars
    BottomSheetBehavior sheetBehavior;
    /**
     * Container of the in-layout bottom sheet; sheetBehavior is bound to it in onCreate.
     */
    LinearLayout layoutBottomSheet;

    /**
     * Created in onCreate and handed every activity result in onActivityResult, which is how the
     * Facebook LoginButton callback receives its outcome.
     */
    private CallbackManager callbackManager;
    View view_login_bottom_sheet;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_social_login);

        // The SMS receiver is set up before the logged-in check, so it runs even when the screen
        // closes at once.
        SocialPlaceApp.getGlobalContext().initSmsReceiver();
        // An existing session skips this screen; finish only schedules the close, so the rest of
        // onCreate still runs and wires the views.
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            logar();
        }

        // Inflated without a parent; the view is later given to loginDialog, and its two buttons
        // are looked up here before that.
        view_login_bottom_sheet = getLayoutInflater().inflate(R.layout.login_bottom_sheet, null);

        btn_login_phone = view_login_bottom_sheet.findViewById(R.id.btn_login_celular);
        btn_login_email = view_login_bottom_sheet.findViewById(R.id.btn_login_email);

        tv_termosdeuso = findViewById(R.id.tv_termosdeuso);

        btn_login_phone.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Hides the in-layout sheet before leaving, so it is not left open when the user
                // comes back from the pre-login screen.
                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                }


                Intent intent = new Intent(ActivitySocialLogin.this, ActivityPreLogin.class);
                // The boolean extra selects phone login on ActivityPreLogin; the email button
                // below sends "bundle_login_email" instead.
                intent.putExtra("bundle_login_phone", true);
                startActivity(intent);

            }
        });

        btn_login_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

                }

                Intent intent = new Intent(ActivitySocialLogin.this, ActivityPreLogin.class);
                intent.putExtra("bundle_login_email", true);
                startActivity(intent);
            }
        });


        layoutBottomSheet = findViewById(R.id.bottom_sheet);

        sheetBehavior = BottomSheetBehavior.from(layoutBottomSheet);

        // Starts the sheet hidden whatever state the layout gives it.
        if (sheetBehavior.getState() != BottomSheetBehavior.STATE_HIDDEN) {

            sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        }

        sheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {

            @Override
            public void onStateChanged(View bottomSheet, int newState) {


                // A collapsed sheet is pushed on to hidden, so the sheet is only ever expanded or
                // hidden, never left peeking.
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {

                    sheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                }
            }

            @Override
            public void onSlide(View bottomSheet, float slideOffset) {

            }
        });

        loginDialog = new BottomSheetDialog(this);

        loginDialog.setContentView(view_login_bottom_sheet);




        bt_activity_login_outras_formas_login = findViewById(R.id.bt_activity_login_outras_formas_login);
        bt_cadastrar = findViewById(R.id.bt_activity_login_cadastrar);

        bt_activity_login_outras_formas_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Leads to the same phone-login entry as btn_login_phone, but does not touch the
                // sheet state.
                Intent intent = new Intent(ActivitySocialLogin.this, ActivityPreLogin.class);
                intent.putExtra("bundle_login_phone", true);
                startActivity(intent);
            }
        });

        bt_cadastrar.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Request code 147 is checked in onActivityResult; a RESULT_OK from registration
                // counts as a completed login.
                openActivity(ActivitySocialLogin.this, ActivityCadastro.class, 147);
            }
        });

        loginButton = (LoginButton) findViewById(R.id.login_facebook_button);
        loginButton.setReadPermissions(Arrays.asList("public_profile"));

        callbackManager = CallbackManager.Factory.create();

        // Registrar um callback para a minha activity.
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                // After the SDK login succeeds, a Graph "me" request fetches the profile fields
                // asynchronously, and its JSON is passed to onLoginWithFacebook.
                GraphRequest request = GraphRequest.newMeRequest(
                        loginResult.getAccessToken(),
                        new GraphRequest.GraphJSONObjectCallback() {
                            @Override
                            public void onCompleted(JSONObject object, GraphResponse response) {
                                Log.v("LoginActivity", response.toString());

                                onLoginWithFacebook(object);

                            }
                        });
                Bundle parameters = new Bundle();
                // The fields listed here are the keys that onLoginWithFacebook reads: name, id,
                // cover.source and picture.data.url.
                parameters.putString("fields", "id,name,gender,birthday,cover,picture.type(large)");
                request.setParameters(parameters);
                request.executeAsync();
            }

            // A user cancel shows nothing and leaves the screen as it is.
            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException exception) {
                Crashlytics.logException(exception);
                onLoginFacebookError("");
            }
        });


        this.btnVoltar = findViewById(R.id.btn_voltar);
        this.btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });


        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(getString(br.com.vallavel.socialplace.R.string.oauth_client_id))
                .requestEmail()
                .build();


        // The client is built once from gso, which includes the OAuth client id so that getIdToken
        // returns a token for the backend.
        mGoogleSignInClient = GoogleSignIn.getClient(this, gso);

        googleSignInButton = (GoogleSignInButton) findViewById(R.id.google_sign_in_button);

        googleSignInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startSignInGoogle();
            }

        });
        // Runs after setContentView, because tv_termosdeuso must already be found.
        customTermsTextView(tv_termosdeuso);
    }


    /**
     * Builds the consent sentence with two clickable ranges, each opening a PDF in an external
     * viewer. Each span is set right after its text is appended, and it covers the last N
     * characters. The prefix is 34 characters, so "Termos de Uso" spans 34 to 47. After " e a ",
     * "Política de Privacidade" spans 52 to 75.
     */
    private void customTermsTextView(TextView textView){
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder("Ao continuar você concorda com os ");

        spannableStringBuilder.append("Termos de Uso");
        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.termos.example/arquivos_upload/pdf/Termos_e_Condicoes_Usuario.pdf"));
                startActivity(i);
            }
        }, spannableStringBuilder.length()-"Termos de Uso".length(), spannableStringBuilder.length(), 0);
        spannableStringBuilder.append(" e a ");
        spannableStringBuilder.append("Política de Privacidade");

        spannableStringBuilder.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse("https://www.termos.example/arquivos_upload/pdf/Politica_de_Privacidade.pdf"));
                startActivity(i);
            }
        }, spannableStringBuilder.length()-"Política de Privacidade".length(), spannableStringBuilder.length(), 0);

        // Without LinkMovementMethod the ClickableSpans would draw but would not react to taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spannableStringBuilder, TextView.BufferType.SPANNABLE);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * The single exit for a successful login. The caller receives RESULT_OK.
     */
    private void logar() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Clears the shared Facebook token each time the screen resumes.
        facebookToken = null;

        // Catches a session that was completed on another screen, such as ActivityPreLogin or
        // ActivityCadastro, while this one was in the background.
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()){
            logar();
        }
    }

    // chama para o usuario escolher a conta paer conectar
    private void startSignInGoogle() {

        // Signs out of any earlier Google session first so the account chooser is offered again. A
        // failure here is only printed, so sign-in still starts.
        try{mGoogleSignInClient.signOut();}catch (Exception e){e.printStackTrace();}

        // The progress dialog stays open across the chooser; handleSignInResult or the backend
        // callbacks close it.
        showProgressDialog(true, "Carregando...");
        startActivityForResult(mGoogleSignInClient.getSignInIntent(), RC_SIGN_IN);
    }

    // requisita para o backend para logar o usuario
    private void onLoginWithGoogle(final GoogleSignInAccount account) {

        if (account != null) {

            Log.i("LOGIN_GOOGLE", "Nome: "+account.getDisplayName());
            Log.i("LOGIN_GOOGLE", "Email: "+account.getEmail());
            Log.i("LOGIN_GOOGLE", "ID: "+account.getId());
            Log.i("LOGIN_GOOGLE", "Token: "+account.getPhotoUrl());

            WebServiceInterface.OnPostLogin onPostLogin = new WebServiceInterface.OnPostLogin() {

                @Override
                public void onSucess(JsonObject jsonOb) {

                    try {
                        Log.i("LOGIN_GOOGLE", "jsonOb: " + jsonOb.toString());

                        // A 206 means an account must be created. The Google id token, name, email
                        // and photo go to sendCadastro, and a missing photo becomes "".
                        if (jsonOb.has("status") && jsonOb.get("status").getAsInt() == 206) {

                            // cadastrar com esses dados
                            sendCadastro(null, account.getIdToken(), account.getDisplayName(), account.getEmail(),
                                    account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
                        } else if (jsonOb.has("status") && jsonOb.get("status").getAsInt() == 200) {
                            // The user object is read from the "data" member. The Google photo URL
                            // is used as both cover and photo, because Google supplies no cover.
                            User user = SocialUtils.jsonToObject(jsonOb.get("data").toString(), User.class);
                            user.setCover(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
                            user.setPhoto(account.getPhotoUrl() != null ? account.getPhotoUrl().toString() : "");
                            SocialPlaceApp.getGlobalContext().updateUser(user);
                            showProgressDialog(false, null);
                            logar();
                            // logar already calls finish, so this second call only repeats the
                            // request.
                            finish();

                        } else {
                            onLoginGoogleError(null);
                        }
                    } catch (Exception e){
                        e.printStackTrace();
                        onLoginGoogleError(e.getMessage());
                        Crashlytics.logException(e);
                        Log.e("LOGIN_GOOGLE", "Exception: " + e.toString());
                    }
                }

                @Override
                public void onError(String message) {

                    showProgressDialog(false, null);
                    onLoginGoogleError(message);
                    Log.e("LOGIN_GOOGLE", "onError: " + message);

                }

            };

            // The backend call needs an email. Without one the login fails at once and nothing is
            // posted.
            if (!TextUtils.isEmpty(account.getEmail())) {

                // For Google, the id token goes in the token slot and the social-id slot is null.
                // The Facebook path fills them the other way round.
                WebServiceInterface.postLogin(this, null, account.getEmail(), null, 2, null,
                        account.getIdToken(), onPostLogin);

            }else{
                onLoginGoogleError(null);
            }

            // Runs as soon as postLogin returns, without waiting for its callback.
            showProgressDialog(false, null);
        }

    }

    // evento retornado do login com o google
    private void handleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            onLoginWithGoogle(account);

        } catch (ApiException e) {

            showProgressDialog(false, null);
            Log.e("LOGIN_GOOGLE", "signInResult:failed code=" + e.getStatusCode());
            Log.e("LOGIN_GOOGLE", "signInResult:failed message=" + e.getMessage());
            Log.e("LOGIN_GOOGLE", "signInResult:failed statusMessage=" + e.getStatusMessage());
        }
    }

    private void onLoginWithFacebook(JSONObject jsobOb) {
        try {
            showProgressDialog(true, "Concluindo Login...");
            // parse json facebook

            String userName = "";
            if (jsobOb.has("name")) {
                try {
                    userName = jsobOb.getString("name");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }


            String id = "";
            String userEmail = "";
            if (jsobOb.has("id")) {
                try {
                    id = jsobOb.getString("id");
                    userEmail = id + "@facebook.com";
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            } else {
                // A missing id leaves userEmail empty, and the check further down then ends the
                // method as well.
                Crashlytics.logException(new SocialPlaceException("Facebook nao retornou id do usuario"));
                onLoginFacebookError("");
            }

            String cover = "";
            if (jsobOb.has("cover")) {
                try {
                    cover = jsobOb.getJSONObject("cover").getString("source");
                } catch (Exception e) {
                    Crashlytics.logException(e);
                }
            }

            String photo = "";
            if(jsobOb.has("picture")){
                try {

                    // Reads the nested path picture.data.url, which matches the
                    // picture.type(large) field requested in onCreate.
                    photo = jsobOb.getJSONObject("picture").getJSONObject("data").getString("url");

                }catch (Exception e){
                    Crashlytics.logException(e);
                }
            }

            // fim parse

            if (TextUtils.isEmpty(userEmail)) {
                onLoginFacebookError("");
                return;
            }

            // Copies into final locals so the anonymous callback can capture the parsed values.
            final String finalId = id;
            final String finalUserName = userName;
            final String finalUserEmail = userEmail;
            final String finalCover = cover;
            final String finalPhoto = photo;
            WebServiceInterface.postLogin(this, null, userEmail, null, 2,
                    id, null,
                    new WebServiceInterface.OnPostLogin() {
                        @Override
                        public void onSucess(JsonObject jsonOb) {
                            try {
                                // Registration gets a null photo URL, so createCadastroModel
                                // builds the Graph picture address from the id.
                                if (jsonOb.has("status") && jsonOb.get("status").getAsInt() == 206) {
                                    // cadastrar com esses dados
                                    sendCadastro(finalId, null, finalUserName, finalUserEmail, null);

                                } else if (jsonOb.has("status") && jsonOb.get("status").getAsInt() == 200) {
                                    User user = SocialUtils.jsonToObject(jsonOb.get("data").toString(), User.class);
                                    // Cover and photo come from the Graph response, not from the
                                    // backend user data.
                                    user.setCover(finalCover);
                                    user.setPhoto(finalPhoto);
                                    SocialPlaceApp.getGlobalContext().updateUser(user);
                                    showProgressDialog(false, null);
                                    logar();
                                    finish();
                                } else {
                                    onLoginFacebookError("");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                onLoginFacebookError("");
                                Crashlytics.logException(e);
                            }
                        }

                        @Override
                        public void onError(String message) {

                            showProgressDialog(false, null);
                            onLoginFacebookError(message);

                        }
                    }
            )
            ;
        } catch (Exception e) {
            e.printStackTrace();
            Crashlytics.logException(e);
            onLoginFacebookError("");
        }

    }

    /**
     * Signs out of Google and clears the app session, so a failed attempt leaves no half-logged-in
     * state. A null msg shows a generic toast, and any other value is shown as it is.
     */
    private void onLoginGoogleError(String msg) {
        try {mGoogleSignInClient.signOut();SocialPlaceApp.getGlobalContext().doLogout();} catch (Exception e) {Crashlytics.logException(e);e.printStackTrace();Log.e("LOGIN_GOOGLE", e.toString());}
        if (msg == null) {
            Toast.makeText(this, "Falha ao realizar o login :(", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
        }



    }

    /**
     * Hides the progress dialog and logs out of the Facebook SDK. The toast text is fixed,
     * whatever msg holds.
     */
    private void onLoginFacebookError(String msg) {
        showProgressDialog(false, null);

        try {
            LoginManager.getInstance().logOut();
        } catch (Exception e) {
            Crashlytics.logException(e);
            e.printStackTrace();
        }
        Toast.makeText(this, "Falha ao realizar o login :(", Toast.LENGTH_SHORT).show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // A registration finished in ActivityCadastro with RESULT_OK closes this screen as logged
        // in.
        if (requestCode == 147 && resultCode == RESULT_OK)
            logar();

        if (requestCode == RC_SIGN_IN) {

            // The Task returned from this call is always completed, no need to attach
            // a listener.
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleSignInResult(task);
        }


        // This runs for every request code, after the two checks above, so the Facebook
        // LoginButton always sees its own result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    /**
     * Creates an account from social data and ends the screen as logged in once the call succeeds.
     * On failure the dialog shows the server message, and the Facebook error path logs out of the
     * SDK and shows its toast. This happens whichever provider started the call.
     */
    private void sendCadastro(String idSocial, String googleToken, String name, String email, String photoUrl) {
        showProgressDialog(true, "Cadastrando...");
        WebServiceInterface.postCreateUser(this, createCadastroModel(idSocial, googleToken, name, email, photoUrl),
                new WebServiceInterface.OnPostCreateUser() {
                    @Override
                    public void onError(String message) {
                        showProgressDialog(false, null);
                        showDialogErro(message);
                        onLoginFacebookError(message);
                    }

                    @Override
                    public void onSucess(JsonObject jsonOb) {
                        showProgressDialog(false, null);
                        logar();
                        finish();
                    }
                });
    }

    private CadastroModel createCadastroModel(String idSocial, String googleToken, String name, String email, String photoUrl) {

        CadastroModel cadastroModel = new CadastroModel();
        cadastroModel.setUsername(name);

        if (idSocial != null) {
            if (email != null)
                cadastroModel.setEmail(email);
            else
                cadastroModel.setEmail(String.format("%s@facebook.com", idSocial));
        }
        if (googleToken != null) {
            cadastroModel.setEmail(email);
            cadastroModel.setG_token(googleToken);
            cadastroModel.setClient_id(getString(R.string.oauth_client_id));
        }

        cadastroModel.setSocial_id(idSocial);
        if (photoUrl != null)
            cadastroModel.setPhoto(photoUrl);
        else
            cadastroModel.setPhoto(String.format("http://graph.facebook.com/%s/picture?type=large", idSocial));
        return cadastroModel;
    }

    /**
     * The progress dialog is shown before validation; telefoneValido closes it when it rejects the
     * number.
     */
    private void enviar(String phone) {
        showProgressDialog(true, "Enviando código por SMS...");

            if (telefoneValido(phone)) {
                UserService.sendSms(this, phone, new UserService.OnSmsSend() {
                    @Override
                    public void onSucess(SmsDataResponseUserInside dataResponse) {
                        showProgressDialog(false, null);
                        // Only an SMS status of "MESSAGE_SENT", compared without regard to case,
                        // counts as sent. A null response or a null status object shows the
                        // generic send error instead.
                        if (dataResponse != null && dataResponse.getInfobip_return() != null
                                && dataResponse.getInfobip_return().getSmsStatus().equalsIgnoreCase("MESSAGE_SENT")) {
                            User user = SocialPlaceApp.getGlobalContext().getUser_2();
                            // The validation data is stored on the current user before the
                            // confirmation screen opens, so that screen can read it from the
                            // shared app user.
                            user.setPhone_validation(dataResponse.cloneDataWithoutUser());
                            SocialPlaceApp.getGlobalContext().updateUser(user);
                            // The request code is taken from ActivitySmsEnviar, so results from
                            // this screen match that constant.
                            startActivityForResult(new Intent(ActivitySocialLogin.this, ActivitySmsConfirmar.class), ActivitySmsEnviar.REQUEST_CONFIRMAR_SMS);
                        } else
                            showDialogErro(getResources().getString(R.string.msg_erro_sms_send));
                    }

                    @Override
                    public void onError(String message) {

                        // Only this exact server message also ends the current session, before the
                        // error dialog is shown.
                        if (message.equalsIgnoreCase("Este telefone já está vinculado a uma conta no app."))
                            SocialPlaceApp.getGlobalContext().doLogout();
                        showProgressDialog(false, null);
                        showDialogErro(message);

                    }
                });
            }
    }

    /**
     * Rejects a non-null number shorter than 13 characters. "5511987654321", with 13, passes, and
     * a 12-character number fails. A null number passes, and the rejection path closes the
     * progress dialog that enviar opened.
     */
    private boolean telefoneValido(String phone) {

        if (phone != null && phone.length() < 13) {
            showProgressDialog(false, null);
            showDialogErro("Telefone inválido.");
            return false;
        }

        return true;

    }
}
