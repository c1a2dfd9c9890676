/*
 * Collects a new delivery address for the signed-in user and saves it to the server together with
 * the user's other addresses. The form can be filled in three ways: by typing a CEP, which starts
 * a lookup once nine characters are present; by picking a Places autocomplete result; or from a
 * device location fix. Each way writes the fields and mLocationUserAddress, and matches the state
 * text against the pre-login state list to set ufActual. City and district are never typed:
 * tapping those fields passes the current values as extras to a search screen and finishes this
 * one, and extras named with "_actual" prefill the form when this screen starts. Saving validates
 * the fields, appends the address as the only default, sends the whole list with putEditUser, and
 * on success updates the global user and delivery state before returning RESULT_OK.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.ScrollView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.interfaces.OnLocationGivenCallback;
import br.com.vallavel.socialplace.models.user.AddressLocation;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CadastroModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.LocationTracker;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.AutocompleteFilter;
import com.google.android.gms.location.places.ui.PlaceAutocomplete;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.List;

public class ActivityNovoEndereco extends ActivityBase implements OnLocationGivenCallback {

    /**
     * Whether the state picker panel is open. Each tap on the state field flips it and shows or
     * hides the panel to match.
     */
    boolean openNpUf = false;

    EditText edtCep;
    EditText edtAddress;

    EditText edtNumero;
    EditText edtBairro;

    EditText edtCidade;

    EditText edtEstado;

    EditText edtComplemento;

    NumberPicker npUf;

    Button btnNpUf;

    Button btnSalvar;

    LocationTracker locationTracker;

    View containerUsarLocalizacao;
    View containerBuscarAutoCompletarEndereco;

    View containerEndereco;

    View containerNpUf;
    View btnVoltar;

    /**
     * Source of the coordinates saved with the new address. It is set by the CEP lookup, the
     * location lookup and setDataWithUserAddress.
     */
    UserAddress mLocationUserAddress;

    View pbEndereco;

    ScrollView scrollView;

    /**
     * State picked from the pre-login list, or passed in or matched by a lookup. The city search
     * needs it, and choosing a different state in the picker clears the city.
     */
    UfLocal ufActual = null;
    /**
     * City record whose id drives the district lookup in updateBairro. It is set from an extra,
     * from the restaurant default, or by a name match in openCidadeAtual.
     */
    CidadeLocal cidadeActual = null;

    List<CidadeLocal> cidades = new ArrayList<>();

    /**
     * Mask watcher built in initViews. setListeners attaches it only after the CEP extra has been
     * written.
     */
    TextWatcher textWatcherCep;

    /**
     * Filled asynchronously by UserService.prelogin. Until it arrives, the picker confirm button
     * does nothing and every state-matching block is skipped.
     */
    private PreLogin preLogin = null;

    /**
     * Identifies the autocomplete screen's reply in onActivityResult.
     */
    private static final int REQUEST_AUTO_COMPLETE_ADDRESS = 345;

    /**
     * Addresses geocoded around the last location fix. onLocationGiven uses only the first entry.
     */
    private List<UserAddress> locationsNear;

    /**
     * Guard for the CEP lookup watcher. Code that writes the CEP field sets it to false first, so
     * its own write does not start findEndereco, then sets it back to true.
     */
    private boolean shouldSearchUsingCEP = true;

    /**
     * List from the global user's getAddress_list, or a new list when that is null. addAddress
     * appends the new address to it and createCadastroModel sends it whole.
     */
    private List<UserAddress> listUserAddress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_novo_endereco);
        // The tracker reports back through onLocationGiven. It is disabled at once so that
        // onResume does not connect it before the user taps "use my location".
        locationTracker = new LocationTracker(this, false, true, this);
        LocationTracker.setEnabled(locationTracker, false);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        initViews();
        setListeners();
    }

    private void initViews() {
        scrollView = (ScrollView) findViewById(R.id.scroll_view);
        edtCep = (EditText) findViewById(R.id.et_cep);
        // The pattern has nine characters (five digits, a dash, three digits), the same length the
        // lookup watcher and validateFieldsAddress check for.
        textWatcherCep = Mask.insert("#####-###", edtCep);
        edtAddress = (EditText) findViewById(R.id.et_address);
        edtNumero = (EditText) findViewById(R.id.et_numero);
        edtBairro = (EditText) findViewById(R.id.et_bairro);
        edtCidade = (EditText) findViewById(R.id.et_cidade);
        edtEstado = (EditText) findViewById(R.id.et_uf);
        edtComplemento = (EditText) findViewById(R.id.et_complemento);
        btnSalvar = (Button) findViewById(R.id.btn_salvar);
        containerEndereco = findViewById(R.id.ll_container_endereco);
        pbEndereco = findViewById(R.id.pb_container_endereco);

        containerNpUf = findViewById(R.id.container_np_uf);
        btnNpUf = (Button) findViewById(R.id.btn_np_uf);
        npUf = (NumberPicker) findViewById(R.id.np_uf);
        containerUsarLocalizacao = findViewById(R.id.container_usar_minha_localizacao);
        containerBuscarAutoCompletarEndereco = findViewById(R.id.container_search_address);
        btnVoltar = findViewById(R.id.btn_voltar_sms);
    }

    private void setListeners() {
        // State, city and district cannot be typed into. Their click listeners below fill them
        // from the picker or from the search screens.
        edtEstado.setInputType(InputType.TYPE_NULL);
        edtCidade.setInputType(InputType.TYPE_NULL);
        edtBairro.setInputType(InputType.TYPE_NULL);

        // All fields start empty, so only the extras below, the pre-login defaults or a lookup can
        // fill them.
        edtCep.setText("");
        edtAddress.setText("");
        edtBairro.setText("");
        edtCidade.setText("");
        edtEstado.setText("");
        edtComplemento.setText("");
        edtNumero.setText("");

        // Written before either CEP watcher is attached further down, so a CEP passed in does not
        // start a lookup.
        if (getIntent().hasExtra("cep_actual")) {
            edtCep.setText(getIntent().getStringExtra("cep_actual"));
        }

        // The callback checks for the city and state extras, so values passed in by the caller are
        // not replaced by the restaurant defaults.
        UserService.prelogin(new UserService.OnPreLogin() {
            @Override
            public void onSucess(final PreLogin preLogin) {
                Log.e("FAIL", "PRELOGIN: " + (preLogin != null && preLogin.getRestaurant_data() != null ? preLogin.getRestaurant_data().get_id() : null));
                ActivityNovoEndereco.this.preLogin = preLogin;
                if (preLogin != null) {
                    // Defaults the city to the restaurant's city and looks for the city list entry
                    // with the same id; the last match wins. A match calls updateBairro right
                    // away, which opens the district search and finishes this screen when
                    // districts exist.
                    if (!getIntent().hasExtra("cidade_actual") && preLogin.getRestaurant_data() != null) {
                        edtCidade.setText(preLogin.getRestaurant_data().getCidade_string());
                        for (CidadeLocal cidadeLocal : preLogin.getCidade_list()) {
                            if (cidadeLocal.get_id().equals(preLogin.getRestaurant_data().getCidade_id())) {
                                cidadeActual = cidadeLocal;
                            }
                        }
                        if (cidadeActual != null) {
                            updateBairro();
                        }
                    }
                    if (!getIntent().hasExtra("estado_actual") && preLogin.getRestaurant_data() != null) {
                        edtEstado.setText(preLogin.getRestaurant_data().getUf_sigla_string());
                    }

                    // Picker index i shows the name of getUf_list().get(i), and btnNpUf reads the
                    // state back by that same index. For example, three states give a range of 0
                    // to 2.
                    if (preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                        String[] values = new String[preLogin.getUf_list().size()];
                        for (int i = 0; i < preLogin.getUf_list().size(); i++) {
                            values[i] = preLogin.getUf_list().get(i).getNome();
                        }
                        npUf.setMinValue(0);
                        npUf.setMaxValue(preLogin.getUf_list().size() - 1);
                        npUf.setDisplayedValues(values);

                        // Preselects the picker by comparing each sigla with the state field text;
                        // the last match wins. With no match, neither the picker nor ufActual
                        // changes.
                        if (edtEstado.getText().toString() != null && !edtEstado.getText().toString().isEmpty()) {
                            int index = -1;
                            for (int i = 0; i < preLogin.getUf_list().size(); i++) {
                                if (preLogin.getUf_list().get(i).getSigla().equals(edtEstado.getText().toString())) {
                                    index = i;
                                }
                            }

                            if (index > -1) {
                                npUf.setValue(index);
                                ufActual = preLogin.getUf_list().get(index);
                            }
                        }
                        // The loading indicator is hidden only once a non-empty state list has
                        // filled the picker, or when the request fails.
                        pbEndereco.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onError(String error) {
                // The loading indicator is hidden here as well, so a failed pre-login does not
                // leave it spinning.
                pbEndereco.setVisibility(View.GONE);
                showDialogErro(error);
            }
        });

        // The state extra sets ufActual directly, so the city search works even before the
        // pre-login reply arrives.
        if (getIntent().hasExtra("estado_actual")) {
            UfLocal ufLocal = (UfLocal) getIntent().getSerializableExtra("estado_actual");
            ufActual = ufLocal;
            edtEstado.setText(ufLocal.getSigla());
        }
        if (getIntent().hasExtra("bairro_actual")) {
            edtBairro.setText(getIntent().getStringExtra("bairro_actual"));
        }
        if (getIntent().hasExtra("endereco_actual")) {
            edtAddress.setText(getIntent().getStringExtra("endereco_actual"));
        }
        if (getIntent().hasExtra("numero_actual")) {
            edtNumero.setText(getIntent().getStringExtra("numero_actual"));
        }
        if (getIntent().hasExtra("complemento_actual")) {
            edtComplemento.setText(getIntent().getStringExtra("complemento_actual"));
        }
        // The city extra sets cidadeActual directly; it is a serialized CidadeLocal, not just a
        // name.
        if (getIntent().hasExtra("cidade_actual")) {
            CidadeLocal cidadeLocal = (CidadeLocal) getIntent().getSerializableExtra("cidade_actual");
            cidadeActual = cidadeLocal;
            edtCidade.setText(cidadeLocal.getNome());
        }

        // The mask watcher is added before the lookup watcher, so it is called first on each
        // change.
        edtCep.addTextChangedListener(textWatcherCep);

        edtCep.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // A lookup starts once the text is at least nine characters, for example
                // "12345-678". Every further change at that length starts another one.
                if (shouldSearchUsingCEP && !TextUtils.isEmpty(s.toString()) && s.toString().length() >= 9) {
                    findEndereco();
                }
            }
        });

        // Each tap opens or closes the state picker panel.
        edtEstado.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!openNpUf) {
                    containerNpUf.setVisibility(View.VISIBLE);
                    npUf.requestFocus();
                } else {
                    containerNpUf.setVisibility(View.GONE);
                }
                openNpUf = !openNpUf;
            }
        });

        // Confirms the picked state. A different sigla clears the city, because cidadeActual
        // belongs to the old state; picking the same sigla again keeps it. For example, going from
        // SP to RJ empties the city field.
        btnNpUf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (preLogin != null) {
                    int index = npUf.getValue();
                    UfLocal value = preLogin.getUf_list().get(index);
                    if (ufActual == null || !ufActual.getSigla().equals(value.getSigla())) {
                        cidadeActual = null;
                        edtCidade.setText("");
                    }
                    ufActual = value;
                    containerNpUf.setVisibility(View.GONE);
                    edtEstado.setText(value.getSigla());
                }

            }
        });

        // The city search needs a state, which is sent as "estado_bundle". The other field values
        // go as "_bundle" extras only when they are not empty. This screen then finishes.
        edtCidade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ufActual != null) {
                    Intent intent = new Intent(ActivityNovoEndereco.this, ActivitySearchCidade.class);
                    // This screen finishes: the reply owed to its caller passes to the next one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    intent.putExtra("estado_bundle", ufActual);
                    if (!edtCep.getText().toString().isEmpty()) {
                        intent.putExtra("cep_bundle", edtCep.getText().toString());
                    }
                    if (!edtBairro.getText().toString().isEmpty()) {
                        intent.putExtra("bairro_bundle", edtBairro.getText().toString());
                    }
                    if (!edtAddress.getText().toString().isEmpty()) {
                        intent.putExtra("endereco_bundle", edtAddress.getText().toString());
                    }
                    if (!edtNumero.getText().toString().isEmpty()) {
                        intent.putExtra("numero_bundle", edtNumero.getText().toString());
                    }
                    if (!edtComplemento.getText().toString().isEmpty()) {
                        intent.putExtra("complemento_bundle", edtComplemento.getText().toString());
                    }
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ActivityNovoEndereco.this, "Selecione um estado.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // Tapping the district field reruns the district lookup for the current city.
        edtBairro.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                updateBairro();
            }
        });

        edtAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The scroll is delayed so that it happens after the keyboard has had time to
                // appear.
                scrollViewToBottom();
            }
        });

        btnSalvar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addAddress();
            }
        });

        // Fades the form in over 400 ms after a 600 ms delay.
        containerEndereco.animate().alpha(1).setDuration(400).setStartDelay(600).start();

        containerUsarLocalizacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enables the tracker and connects it; the fix arrives in onLocationGiven. Because
                // the flag is on, onResume will reconnect it until a fix comes in.
                LocationTracker.setEnabled(locationTracker, true);
                LocationTracker.connect(locationTracker);
            }
        });

        containerBuscarAutoCompletarEndereco.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                try {
                    // Asks for address-type results in country BR, biased toward the rectangle
                    // with the two corners below. The choice comes back in onActivityResult under
                    // REQUEST_AUTO_COMPLETE_ADDRESS.
                    AutocompleteFilter typeFilter = new AutocompleteFilter.Builder().setTypeFilter(AutocompleteFilter.TYPE_FILTER_ADDRESS).setCountry("BR").build();
                    LatLng southwest = new LatLng(-23.297955,-51.337368);
                    LatLng northeast = new LatLng( -14.564989,-41.260214);
                    LatLngBounds bounds = new LatLngBounds(southwest, northeast);
                    Intent intent = new PlaceAutocomplete.IntentBuilder(PlaceAutocomplete.MODE_FULLSCREEN).setFilter(typeFilter)
                            .setBoundsBias(bounds)
                            .build(ActivityNovoEndereco.this);
                    startActivityForResult(intent, REQUEST_AUTO_COMPLETE_ADDRESS);
                } catch (GooglePlayServicesRepairableException e) {
                    Crashlytics.logException(e);
                    showDialogErro("Atualize o Google Play Services para buscar o endereço.");
                } catch (GooglePlayServicesNotAvailableException e) {
                    Crashlytics.logException(e);
                    showDialogErro("O Google Play Services não está disponível para buscar o endereço.");
                }
            }
        });

        btnVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A true result means address, district, CEP, city and state are all filled, so
                // leaving needs confirmation. Otherwise the screen goes straight to the address
                // list.
                if (validateFieldsAddressVoltar()) {
                    new MaterialDialog.Builder(ActivityNovoEndereco.this)
                            .content("Ao voltar as alterações serão perdidas. Deseja voltar sem salvar?")
                            .positiveText("Sim")
                            .negativeText("Não")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {
                                    Intent intent = new Intent(ActivityNovoEndereco.this, ActivityMeusEnderecos.class);
                                    // This screen finishes: the reply owed to its caller passes to the next one.
                                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                                    startActivity(intent);
                                    ActivityNovoEndereco.this.finish();
                                }
                            })
                            .show();

                } else {
                    Intent intent = new Intent(ActivityNovoEndereco.this, ActivityMeusEnderecos.class);
                    // This screen finishes: the reply owed to its caller passes to the next one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                    startActivity(intent);
                    ActivityNovoEndereco.this.finish();
                }

            }
        });

        // The address field gets focus when the screen opens.
        edtAddress.requestFocus();
    }

    /**
     * Waits one second on a background thread, then posts the scroll to the UI thread through the
     * scroll view's queue. An interrupted sleep is printed and the scroll still happens.
     */
    private void scrollViewToBottom() {
        Thread t = new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(ScrollView.FOCUS_DOWN);
                            }
                        });

                    }
                });

            }
        });
        t.start();
    }

    /**
     * Fetches the districts for cidadeActual's id. A non-empty list opens the district search,
     * with the form values and the state and city objects as extras, and finishes this screen. An
     * empty or null list only shows a toast. With no city, nothing is requested.
     */
    private void updateBairro() {
        if (cidadeActual != null) {
            UserService.getDistricts(this, cidadeActual.get_id(), new UserService.OnFindDistrict() {
                @Override
                public void onSucess(final List<String> districts) {
                    if (districts != null && districts.size() > 0) {
                        Intent intent = new Intent(ActivityNovoEndereco.this, ActivitySearchDistrict.class);
                        // This screen finishes: the reply owed to its caller passes to the next one.
                        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
                        if (ufActual != null) {
                            intent.putExtra("estado_bundle", ufActual);
                        }
                        if (!edtCep.getText().toString().isEmpty()) {
                            intent.putExtra("cep_bundle", edtCep.getText().toString());
                        }
                        if (!edtBairro.getText().toString().isEmpty()) {
                            intent.putExtra("bairro_bundle", edtBairro.getText().toString());
                        }
                        if (!edtAddress.getText().toString().isEmpty()) {
                            intent.putExtra("endereco_bundle", edtAddress.getText().toString());
                        }
                        if (!edtNumero.getText().toString().isEmpty()) {
                            intent.putExtra("numero_bundle", edtNumero.getText().toString());
                        }
                        if (!edtComplemento.getText().toString().isEmpty()) {
                            intent.putExtra("complemento_bundle", edtComplemento.getText().toString());
                        }
                        if (cidadeActual != null) {
                            intent.putExtra("cidade_bundle", cidadeActual);
                        }
                        startActivity(intent);
                        finish();
                    } else {
                        Toast.makeText(ActivityNovoEndereco.this, "Não possui bairro registrado entre em contato com o administrador.", Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onError(String error) {
                    Toast.makeText(ActivityNovoEndereco.this, "FAIL", Toast.LENGTH_SHORT).show();
                }
            });
        } else {
            Toast.makeText(this, "Selecione uma cidade.", Toast.LENGTH_SHORT).show();
        }

    }


    /**
     * Checks address, district, city, state, number and complement in that order, and only the
     * first empty one is reported. The CEP is optional: an empty value passes, while one to eight
     * characters fails, for example "12345-6".
     */
    private boolean validateFieldsAddress() {
        if (TextUtils.isEmpty(edtAddress.getText().toString())) {
            showFieldInvalid(edtAddress, "Por favor preencha o endereço.");
            return false;
        } else if (TextUtils.isEmpty(edtBairro.getText().toString())) {
            showFieldInvalid(edtBairro, "Por favor, preencha o bairro");
            return false;
        } else if (TextUtils.isEmpty(edtCidade.getText().toString())) {
            showFieldInvalid(edtCidade, "Por favor, preencha a cidade");
            return false;
        } else if (TextUtils.isEmpty(edtEstado.getText().toString())) {
            showFieldInvalid(edtEstado, "Por favor, preencha o estado (UF)");
            return false;
        } else if (TextUtils.isEmpty(edtNumero.getText().toString())) {
            showFieldInvalid(edtNumero, "Por favor, preencha o número do endereço.");
            return false;
        } else if (TextUtils.isEmpty(edtComplemento.getText().toString())) {
            showFieldInvalid(edtComplemento, "Por favor, escreva um complemento ou ponto de referência.");
            return false;
        }
        if (edtCep.getText().toString().length() < 9 && edtCep.getText().toString().length() > 0) {
            showFieldInvalid(edtCep, "CEP inválido.");
            return false;
        }
        return true;
    }

    /**
     * Shows the message, focuses the field, and opens the keyboard on it one second later through
     * a Handler on the main thread.
     */
    private void showFieldInvalid(final EditText edt, String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        edt.requestFocus();
        new Handler().postDelayed(new Runnable() {
            public void run() {
                SocialUtils.showSoftKeyboard(ActivityNovoEndereco.this, edt);
            }
        }, 1000);
    }


    /**
     * Returns true only when address, district, CEP, city and state are all non-empty; number and
     * complement are not checked. For example, a form with everything but the CEP returns false,
     * so the back button leaves without asking.
     */
    private boolean validateFieldsAddressVoltar() {
        boolean ret = true;

        if (TextUtils.isEmpty(edtAddress.getText().toString())) {
            ret = false;
        }
        if (TextUtils.isEmpty(edtBairro.getText().toString())) {
            ret = false;
        }

        if (TextUtils.isEmpty(edtCep.getText().toString())) {
            ret = false;
        }

        if (TextUtils.isEmpty(edtCidade.getText().toString())) {
            ret = false;
        }

        if (TextUtils.isEmpty(edtEstado.getText().toString())) {
            ret = false;
        }

        return ret;
    }

    /**
     * Sends the CEP with its mask removed. The progress dialog stays open through openCidadeAtual,
     * which closes it; a null reply closes it here and leaves the fields as they are.
     */
    private void findEndereco() {
        showProgressDialog(true, "Buscando CEP...");
        UserService.findEndereco(Mask.unmask(edtCep.getText().toString()), new UserService.OnFindEndereco() {
            @Override
            public void onSucess(UserAddress userAddress) {
                if (userAddress != null) {
                    // The looked-up address becomes the source of coordinates for addAddress.
                    mLocationUserAddress = userAddress;
                    edtAddress.setText(userAddress.getAddress_street());
                    edtBairro.setText(userAddress.getAddress_district());
                    edtEstado.setText(userAddress.getAddress_state());

                    if (preLogin != null && preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                        UfLocal ufLocal = null;
                        // Matches the returned state text against each sigla; the last match wins.
                        // With no match, ufActual keeps its old value, and openCidadeAtual
                        // searches that state's cities.
                        for (UfLocal uf : preLogin.getUf_list()) {
                            if (uf.getSigla().equals(userAddress.getAddress_state())) {
                                ufLocal = uf;
                            }
                        }
                        if (ufLocal != null) {
                            ufActual = ufLocal;
                        }
                    }

                    openCidadeAtual(userAddress);
                } else {
                    showProgressDialog(false, null);
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The CEP field is cleared after a failed lookup. The empty text is shorter than
                // nine characters, so clearing it does not start another lookup.
                showProgressDialog(false, null);
                Toast.makeText(ActivityNovoEndereco.this, errorMessage, Toast.LENGTH_LONG).show();
                edtCep.setText("");
            }
        });
    }

    private void openCidadeAtual(final UserAddress userAddress) {
        // With no state chosen there are no cities to match: the fields are written as on error.
        if (ufActual == null) {
            edtCidade.setText(userAddress.getAddress_city());
            edtComplemento.setText(userAddress.getAddress_cmplt());
            showProgressDialog(false, null);
            return;
        }
        // Loads the state's cities and keeps the one whose name equals the looked-up city exactly;
        // the last match wins. With no match, cidadeActual is left unchanged. Both replies write
        // city and complement and close the dialog.
        UserService.getCidades(this, ufActual.get_id(), new UserService.OnFindCidade() {

            @Override
            public void onSucess(List<CidadeLocal> cidades) {
                for (CidadeLocal cidadeLocal : cidades) {
                    if (cidadeLocal.getNome().equals(userAddress.getAddress_city())) {
                        cidadeActual = cidadeLocal;
                    }
                }
                edtCidade.setText(userAddress.getAddress_city());
                edtComplemento.setText(userAddress.getAddress_cmplt());
                showProgressDialog(false, null);
            }

            @Override
            public void onError(String error) {
                edtCidade.setText(userAddress.getAddress_city());
                edtComplemento.setText(userAddress.getAddress_cmplt());
                showProgressDialog(false, null);
            }
        });
    }

    /**
     * Builds the address from the form, adds it to the user's list, and sends the list. Failures
     * roll the list back, and a success refreshes the global state and closes the screen with
     * RESULT_OK.
     */
    private void addAddress() {
        if (validateFieldsAddress()) {
            Log.e("FAIL", "VALIDATE");
            // The list is changed in place, so the default marks and the appended address also
            // change whatever object getAddress_list returned.
            listUserAddress = SocialPlaceApp.getGlobalContext().getUser_2().getAddress_list();
            if (listUserAddress == null) {
                listUserAddress = new ArrayList<>();
            }

            // Every existing address loses the default mark, and the new one added below gets it,
            // so the list sent to the server has exactly one default. A failed save gives the marks back.
            final List<UserAddress> padroes = new ArrayList<>();
            for (UserAddress item : listUserAddress) {
                if (item.isAddress_default()) padroes.add(item);
                item.setAddress_default(false);
            }

            UserAddress userAddress = new UserAddress();
            userAddress.setAddress(edtAddress.getText().toString());
            userAddress.setAddress_number(edtNumero.getText().toString());
            userAddress.setAddress_street(edtAddress.getText().toString());
            userAddress.setAddress_district(edtBairro.getText().toString());
            userAddress.setAddress_cep(edtCep.getText().toString());
            userAddress.setAddress_city(edtCidade.getText().toString());
            userAddress.setAddress_state(edtEstado.getText().toString());
            userAddress.setAddress_cmplt(edtComplemento.getText().toString());
            userAddress.setAddress_default(true);
            AddressLocation addressLocation = new AddressLocation();
            // Coordinates are copied only when both latitude and longitude are non-zero. For
            // example, lat -23.5 with lng 0.0 falls to the else branch and is sent as 0.0, 0.0, as
            // is an address with no lookup source.
            if (mLocationUserAddress != null && mLocationUserAddress.getAddress_location() != null && mLocationUserAddress.getAddress_location().getLat() != 0.0 && mLocationUserAddress.getAddress_location().getLng() != 0.0) {
                addressLocation.setLat(mLocationUserAddress.getAddress_location().getLat());
                addressLocation.setLng(mLocationUserAddress.getAddress_location().getLng());
            } else {
                addressLocation.setLat(0.0);
                addressLocation.setLng(0.0);
            }
            userAddress.setAddress_location(addressLocation);
            listUserAddress.add(userAddress);

            showProgressDialog(true, "Cadastrando endereço...");
            // The request carries the whole address list built by createCadastroModel, not just
            // the new entry.
            WebServiceInterface.putEditUser(this, createCadastroModel(), new WebServiceInterface.OnPutEditUser() {
                @Override
                public void onError(String errorMessage) {
                    showProgressDialog(false, null);
                    // The unsaved address leaves the user's list, so a retry does not add it twice.
                    listUserAddress.remove(userAddress);
                    for (UserAddress item : padroes) item.setAddress_default(true);
                    showDialogErro(errorMessage);
                }

                @Override
                public void onSuccess(User user) {
                    showProgressDialog(false, null);
                    // The server's user replaces the global user before the newly added address is
                    // read from it.
                    SocialPlaceApp.getGlobalContext().updateUser(user);
                    // The returned address is the one used below for analytics, the saved search
                    // address and the delivery.
                    final UserAddress lastAddress = AddressUtil.updateUserAddressListBdAndReturnLastAddressAdded(user);
                    try {
                        lastAddress.setAddress_default(true);
                    } catch (Exception e){
                        e.printStackTrace();
                    }

                    // The analytics city is the saved address's city as it stands. The fallback
                    // uses the typed city trimmed, lower-cased and with spaces removed, so "Sao
                    // Paulo " becomes "saopaulo".
                    if (lastAddress != null && lastAddress.getAddress_city() != null && !lastAddress.getAddress_city().isEmpty()) {
                        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ActivityNovoEndereco.this);
                        firebaseAnalytics.setUserProperty("city", lastAddress.getAddress_city());
                    } else if (userAddress != null && userAddress.getAddress_city() != null && !userAddress.getAddress_city().isEmpty()) {
                        try{
                            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(ActivityNovoEndereco.this);
                            firebaseAnalytics.setUserProperty("city", userAddress.getAddress_city().trim().toLowerCase().replace(" ", ""));
                        } catch (Exception e){
                            Crashlytics.logException(e);
                        }
                    }

                    // With no address to read back, the screen stays open with a toast, even
                    // though the server call succeeded.
                    if (lastAddress == null) {
                        Toast.makeText(ActivityNovoEndereco.this, "Falha ao atualizar os dados :(\nPor favor tente novamente mais tarde", Toast.LENGTH_SHORT).show();
                    } else {
                        SocialPlaceApp.getGlobalContext().saveUserAddressSearch(lastAddress);
                        // The delivery's address is replaced only when a delivery exists and has
                        // not been requested. saveDelivery runs in either case.
                        if (SocialPlaceApp.getGlobalContext().getDeliveryUser() != null && !SocialPlaceApp.getGlobalContext().getDeliveryUser().isRequested()) {
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setUserAddress(lastAddress);
                        }
                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        ActivityNovoEndereco.this.setResult(RESULT_OK, new Intent());
                        finish();
                    }
                }
            });
        }else{
            Log.e("FAIL", "ASD");
        }
    }

    /**
     * Copies username, email and phone from the global user, and the CPF with its mask removed
     * when present. The address list is listUserAddress, so it must already hold the new address
     * when this is called.
     */
    private CadastroModel createCadastroModel() {
        User user = SocialPlaceApp.getGlobalContext().getUser_2();
        CadastroModel model = new CadastroModel();
        model.setUsername(user.getUsername());
        model.setEmail(user.getEmail());
        model.setPhone(user.getPhone());
        if (user.getCpf() != null) {
            model.setCpf(Mask.unmask(user.getCpf()));
        }
        model.setAddress_list(listUserAddress);
        return model;
    }

    @Override
    public void onBackPressed() {
        // Leaves with RESULT_CANCELED and no confirmation, unlike the on-screen back button.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The tracker sees every result first, so the request codes it uses for location settings
        // are handled before the autocomplete check.
        LocationTracker.onActivityResult(locationTracker, requestCode, resultCode, data);
        if (requestCode == REQUEST_AUTO_COMPLETE_ADDRESS) {
            if (resultCode == RESULT_OK) {
                showProgressDialog(true, "Carregando informações...");
                // Converts the picked place into a UserAddress. A null result shows the "incorrect
                // address" dialog, and the progress dialog is closed after the branches below.
                UserAddress userAddress = GeocodeUtil.getAddressDetails(PlaceAutocomplete.getPlace(this, data));
                if(userAddress == null){
                    SocialUtils.showOkDialog(this, R.string.endereco_incorreto, R.string.endereco_incorreto_descricao);
                }else if(!UserAddress.verificaCamposObrigatorios(userAddress)){
                    if(userAddress.getAddress_location() == null){
                        showProgressDialog(false, null);
                        new MaterialDialog.Builder(this)
                                .title("Ops...")
                                .content("Não foi possível carregar o endereço, por favor, digite o CEP ou use a localização.")
                                .positiveText("OK")
                                .autoDismiss(true)
                                .show();
                    }else{
                        // completeFields returns the autocomplete object with its blanks filled
                        // from the reverse-geocoded one, so from here on userAddressRepaired
                        // refers to the autocomplete address.
                        UserAddress userAddressRepaired = GeocodeUtil.getUserAddressByLocation(this, userAddress.getAddress_location().getLat(), userAddress.getAddress_location().getLng());
                        userAddressRepaired = completeFields(userAddressRepaired, userAddress);

                        if(!UserAddress.verificaCamposObrigatorios(userAddressRepaired)){
                            new MaterialDialog.Builder(this)
                                    .title("Ops...")
                                    .content("Não foi possível carregar o endereço, por favor, digite o CEP ou use a localização.")
                                    .positiveText("OK")
                                    .autoDismiss(true)
                                    .show();
                        }else{
                            userAddress = userAddressRepaired;
                            setDataWithUserAddress(userAddress);
                        }
                    }
                }else{
                    setDataWithUserAddress(userAddress);
                }
                showProgressDialog(false, null);
            } else if (resultCode == PlaceAutocomplete.RESULT_ERROR) {
                // An autocomplete error is only logged, and the form is left as it was.
                Log.i("SPLACE", PlaceAutocomplete.getStatus(this, data).getStatusMessage());
            }
            // Runs for every reply from the autocomplete screen, including cancel.
            edtAddress.requestFocus();
            scrollViewToBottom();
        }
    }

    // Fills the empty fields of userAddress with the values found in userAddressRepaired
    private UserAddress completeFields(UserAddress userAddressRepaired, UserAddress userAddress) {
        // A field is replaced when it is null, or when it is empty and the other address has a
        // non-null value. For example, street "" with repaired "Rua A" becomes "Rua A", while "Rua
        // B" is kept. A null userAddress is returned as null.
        if (userAddress != null && userAddressRepaired != null) {
            if (userAddress.getAddress_street() == null || (userAddress.getAddress_street().isEmpty() && userAddressRepaired.getAddress_street() != null)) {
                userAddress.setAddress_street(userAddressRepaired.getAddress_street());
            }

            if (userAddress.getAddress_district() == null || (userAddress.getAddress_district().isEmpty() && userAddressRepaired.getAddress_district() != null)) {
                userAddress.setAddress_district(userAddressRepaired.getAddress_district());
            }

            if (userAddress.getAddress_state() == null || (userAddress.getAddress_state().isEmpty() && userAddressRepaired.getAddress_state() != null)) {
                userAddress.setAddress_state(userAddressRepaired.getAddress_state());
            }

            if (userAddress.getAddress_city() == null || (userAddress.getAddress_city().isEmpty() && userAddressRepaired.getAddress_city() != null)) {
                userAddress.setAddress_city(userAddressRepaired.getAddress_city());
            }
        }
        return userAddress;
    }

    /**
     * Writes the address into the form with the CEP lookup turned off, and makes it the coordinate
     * source. A null CEP clears the CEP field; other null fields leave their text. Only the state
     * is matched against the pre-login list, so cidadeActual is not updated here.
     */
    public void setDataWithUserAddress(UserAddress userAddress) {
        if (userAddress != null) {
            shouldSearchUsingCEP = false;
            mLocationUserAddress = userAddress;

            if (userAddress.getAddress_cep() != null) {
                // The field is cleared before the new CEP is written.
                edtCep.setText("");
                edtCep.setText(userAddress.getAddress_cep());
            } else {
                edtCep.setText("");
            }
            if (userAddress.getAddress_street() != null) {
                edtAddress.setText(userAddress.getAddress_street());
            }
            if (userAddress.getAddress_city() != null) {
                edtCidade.setText(userAddress.getAddress_city());
            }

            if (userAddress.getAddress_state() != null) {
                edtEstado.setText(userAddress.getAddress_state());


                if (preLogin != null && preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                    UfLocal ufLocal = null;
                    for (UfLocal uf : preLogin.getUf_list()) {
                        if (uf.getSigla().equals(userAddress.getAddress_state())) {
                            ufLocal = uf;
                        }
                    }
                    if (ufLocal != null) {
                        ufActual = ufLocal;
                    }
                }
            }
            if (userAddress.getAddress_district() != null) {
                edtBairro.setText(userAddress.getAddress_district());
            }
            shouldSearchUsingCEP = true;
        }

    }

    /**
     * Stops and disconnects the tracker on the first fix, so later fixes do not refill the form
     * and onResume does not reconnect. A fix is stored only when both coordinates are non-zero.
     */
    @Override
    public void onLocationGiven(double lat, double lon) {
        LocationTracker.setEnabled(locationTracker, false);
        LocationTracker.disconnect(locationTracker);

        Location location = new Location("");
        if (lat != 0.0 && lon != 0.0) {
            location.setLatitude(lat);
            location.setLongitude(lon);
            SocialPlaceApp.getGlobalContext().setLocationTrackerLastLocation(location);
        }
        // Closes any dialog already open before showing the search dialog.
        showProgressDialog(false, null);
        showProgressDialog(true, "Buscando...");

        Handler handler = new Handler();
        // Runs one second later on the main thread. It reads the stored last location, and falls
        // back to the user profile's location when that is missing or has a zero coordinate.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                LocationModel locationModel = SocialPlaceApp.getGlobalContext().getLocationTrackerLastLocation();
                if (locationModel == null || locationModel.getLng() == 0.0 || locationModel.getLat() == 0.0) {
                    locationModel = SocialPlaceApp.getGlobalContext().getUser_2().getLocation();
                }


                if (locationModel != null && locationModel.getLng() != 0.0 && locationModel.getLat() != 0.0) {
                    double lat = locationModel.getLat();
                    double lon = locationModel.getLng();

                    // Geocodes up to ten addresses around the point and uses only the first.
                    locationsNear = GeocodeUtil.getUserAddressesByLocation(ActivityNovoEndereco.this, lat,lon,10);
                    if(locationsNear != null && !locationsNear.isEmpty()){
                        UserAddress userAddress = locationsNear.get(0);

                        // The lookup is suppressed only when the first address has every required
                        // field. If fields are missing, writing a nine-character CEP below starts
                        // findEndereco, which can fill in the rest.
                        if(UserAddress.verificaCamposObrigatorios(userAddress)){
                            shouldSearchUsingCEP = false;
                        }

                        // Every field is cleared first, number and complement included, so nothing
                        // from an earlier address is left mixed with the new one.
                        edtCep.setText("");
                        edtAddress.setText("");
                        edtBairro.setText("");
                        edtCidade.setText("");
                        edtEstado.setText("");
                        edtComplemento.setText("");
                        edtNumero.setText("");

                        if (userAddress != null) {
                            mLocationUserAddress = userAddress;
                            edtCep.setText(userAddress.getAddress_cep());
                            edtAddress.setText(userAddress.getAddress_street());
                            edtBairro.setText(userAddress.getAddress_district());
                            edtCidade.setText(userAddress.getAddress_city());
                            edtEstado.setText(userAddress.getAddress_state());

                            if (preLogin != null && preLogin.getUf_list() != null && !preLogin.getUf_list().isEmpty()) {
                                UfLocal ufLocal = null;
                                for (UfLocal uf : preLogin.getUf_list()) {
                                    if (uf.getSigla().equals(userAddress.getAddress_state())) {
                                        ufLocal = uf;
                                    }
                                }
                                if (ufLocal != null) {
                                    ufActual = ufLocal;
                                }
                            }
                        }
                        shouldSearchUsingCEP = true;
                    }
                } else {
                    // Shown when neither the fix nor the profile gives non-zero coordinates. An
                    // empty geocode result shows nothing and leaves the form unchanged.
                    showDialogErro("Não conseguimos buscar por localização. Verifique o GPS. Você também pode digitar o CEP ou pesquisar o endereço.");
                }
                showProgressDialog(false, null);
            }
        }, 1000);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Disconnects whenever the screen stops; onResume reconnects only if location tracking is
        // still enabled.
        LocationTracker.disconnect(locationTracker);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Enabled only between a tap on "use my location" and the first fix, so the tracker
        // reconnects only while a fix is still being waited for.
        if (locationTracker.isEnabled()) {
            LocationTracker.connect(locationTracker);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Permission replies go to the tracker, which asked for them when it connected.
        LocationTracker.onRequestResult(locationTracker, requestCode, permissions, grantResults);
    }
}
