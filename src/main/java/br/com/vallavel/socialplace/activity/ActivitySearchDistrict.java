/*
 * Lets the user pick a district for an address that is already being filled in. It loads every
 * district of the city passed in by intent, filters them on the device as the user types, and
 * returns the choice to ActivityNovoEndereco. The address values received under "*_bundle" keys
 * are held unchanged and sent on under "*_actual" keys, both when a district is tapped and when
 * the back button is used; a tap only replaces the district with the chosen one. listDistrict
 * makes one server request per call and rebuilds the whole list in its success callback. The
 * filter folds accented vowels and Ç to plain capitals on both sides, so typing without accents
 * still matches.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.LinearSmoothScroller;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterDistrict;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.PreLogin;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.services.api.UserService;

import java.util.ArrayList;
import java.util.List;

public class ActivitySearchDistrict extends ActivityBase{

    ProgressBar pbContainer;

    ImageButton imgVoltar;

    EditText edtSearch;

    RecyclerView rvDistricts;

    LinearLayoutManager mRvLayoutManager;

    /**
     * Address values carried in from the caller. Each stays null when its extra is absent, and is
     * then left out of the intent sent on.
     */
    String cep;

    UfLocal ufModel;

    /**
     * Its id is the key for the district request. While it is null, listDistrict does nothing and
     * typing never shows the progress bar.
     */
    CidadeLocal cidadeModel;

    /**
     * District the caller already had. Only the back button sends it on, since a tap sends the
     * chosen district instead.
     */
    String bairro;

    String endereco;

    String numero;

    String complemento;

    PreLogin preLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search_district);

        // A missing key leaves the field null, and that null later decides whether the key is
        // echoed to the next screen.
        if(getIntent().hasExtra("cep_bundle")) {
            this.cep = getIntent().getStringExtra("cep_bundle");
        } else {
            cep = null;
        }

        if(getIntent().hasExtra("estado_bundle")) {
            this.ufModel = (UfLocal)getIntent().getSerializableExtra("estado_bundle");
        } else {
            this.ufModel = null;
        }

        if(getIntent().hasExtra("cidade_bundle")) {
            this.cidadeModel = (CidadeLocal)getIntent().getSerializableExtra("cidade_bundle");
        } else {
            this.cidadeModel = null;
        }

        if(getIntent().hasExtra("bairro_bundle")) {
            this.bairro = getIntent().getStringExtra("bairro_bundle");
        } else {
            this.bairro = null;
        }

        if(getIntent().hasExtra("endereco_bundle")) {
            this.endereco = getIntent().getStringExtra("endereco_bundle");
        } else {
            this.endereco = null;
        }

        if(getIntent().hasExtra("numero_bundle")) {
            this.numero = getIntent().getStringExtra("numero_bundle");
        } else {
            this.numero = null;
        }

        if(getIntent().hasExtra("complemento_bundle")) {
            this.complemento = getIntent().getStringExtra("complemento_bundle");
        } else {
            this.complemento = null;
        }

        pbContainer = (ProgressBar)findViewById(R.id.pb_container_endereco);

        imgVoltar = (ImageButton)findViewById(R.id.btn_voltar);

        edtSearch = (EditText)findViewById(R.id.edt_search);

        rvDistricts = (RecyclerView)findViewById(R.id.rv_fragment_date);

        // Loads the full list up front: with the search box empty, the filter lets every district
        // through.
        listDistrict();

        imgVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Going back opens a fresh ActivityNovoEndereco instead of returning, so it can be
                // handed the values this screen received; the district sent is the one passed in,
                // unchanged.
                Intent intent = new Intent(ActivitySearchDistrict.this, ActivityNovoEndereco.class);
                // This screen finishes: the reply owed to its caller passes to the next one.
                intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

                if(cep != null) {
                    intent.putExtra("cep_actual", cep);
                }

                if(ufModel != null) {
                    intent.putExtra("estado_actual", ufModel);
                }

                if(bairro != null) {
                    intent.putExtra("bairro_actual", bairro);
                }

                if(endereco != null) {
                    intent.putExtra("endereco_actual", endereco);
                }

                if(numero != null) {
                    intent.putExtra("numero_actual", numero);
                }

                if(complemento != null) {
                    intent.putExtra("complemento_actual", complemento);
                }

                if(cidadeModel != null) {
                    intent.putExtra("cidade_actual", cidadeModel);
                }

                startActivity(intent);
                finish();
            }
        });

        // Layout manager whose smoothScrollToPosition uses a slower scroller that stops with the
        // target item at the top of the list.
        mRvLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false) {
            @Override
            public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {

                RecyclerView.SmoothScroller smoothScroller = new LinearSmoothScroller(ActivitySearchDistrict.this) {

                    private static final float SPEED = 40f;

                    @Override
                    protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                        // Milliseconds per pixel, scaled by screen density. At densityDpi 480 it
                        // is 40/480 ≈ 0.083 ms, so a 1200-pixel scroll takes about 100 ms; a
                        // larger SPEED makes scrolling slower.
                        return SPEED / displayMetrics.densityDpi;
                    }

                    @Override
                    protected int getVerticalSnapPreference() {
                        // Aligns the target item's top edge with the list's top edge, instead of
                        // scrolling only until the item becomes visible.
                        return LinearSmoothScroller.SNAP_TO_START;
                    }
                };

                smoothScroller.setTargetPosition(position);
                startSmoothScroll(smoothScroller);
            }
        };

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Only a non-empty box with a known city triggers a reload. Clearing the box does
                // not reload, so the list keeps its last filtered result.
                if(cidadeModel != null && edtSearch.getText().toString() != null
                        && !edtSearch.getText().toString().isEmpty()) {
                    pbContainer.setVisibility(View.VISIBLE);
                    if(!TextUtils.isEmpty(editable.toString()) && editable.toString().length() > 0) {
                        // Each qualifying keystroke downloads the city's whole district list
                        // again; the filtering happens locally in the callback.
                        listDistrict();
                    }
                }
            }
        });

        edtSearch.requestFocus();
    }

    /**
     * Districts that passed the last filter. A new list replaces it on each successful load, and
     * it is handed to the adapter.
     */
    List<String> districtList = new ArrayList<>();

    /**
     * Fetches all districts of cidadeModel and keeps those whose folded, upper-cased name contains
     * the folded, upper-cased search text.
     */
    private void listDistrict() {
        if (cidadeModel != null) {
            UserService.getDistricts(ActivitySearchDistrict.this, cidadeModel.get_id(), new UserService.OnFindDistrict() {
                @Override
                public void onSucess(List<String> result) {

                    // A null result is treated as an empty list, which leaves the adapter empty.
                    if (result == null) {
                        result = new ArrayList<>();
                    }

                    districtList = new ArrayList<>();

                    List<String> caracteres = listCaracteres();

                    // Read when the response arrives rather than when the request was made, so the
                    // filter uses the latest text even if typing continued meanwhile.
                    String searchString = edtSearch.getText().toString();

                    // Example: the district "São Paulo" folds to "SAo Paulo" ('ã' upper-cases to
                    // "Ã", which converter maps to "A"; other characters stay as they are). The
                    // search "sao p" is unchanged. Upper-cased they give "SAO PAULO" and "SAO P",
                    // indexOf is 0, and the district is kept.
                    for(String model : result) {
                        String textElement = "";

                        for (int ii = 0; ii < model.length(); ii++) {
                            boolean verifyPattern = false;

                            if (caracteres != null) {
                                // Upper-casing first lets lowercase accented letters match the
                                // capital forms held in caracteres.
                                String elemento = ("" + model.charAt(ii)).toUpperCase();

                                for (String str : caracteres) {
                                    if (str.equals(elemento)) {
                                        verifyPattern = true;
                                    }
                                }

                                if (verifyPattern == false) {
                                    textElement += "" + model.charAt(ii);
                                } else {
                                    textElement += converter(("" + model.charAt(ii)).toUpperCase());
                                }
                            }
                        }

                        String textSearch = "";

                        // The same folding is applied to the search text, so accents the user
                        // types are ignored too.
                        for (int x = 0; x < searchString.length(); x++) {
                            boolean verifyPattern = false;

                            if (caracteres != null) {
                                String elemento = ("" + searchString.charAt(x)).toUpperCase();

                                for (String str : caracteres) {
                                    if (str.equals(elemento)) {
                                        verifyPattern = true;
                                    }
                                }

                                if (verifyPattern == false) {
                                    textSearch += "" + searchString.charAt(x);
                                } else {
                                    textSearch += converter(("" + searchString.charAt(x)).toUpperCase());
                                }
                            }
                        }

                        // Case-insensitive substring test on the folded texts; a match at any
                        // position counts, not only at the start.
                        int indexOf = textElement.toUpperCase().indexOf(textSearch.toUpperCase());

                        // An empty search keeps every district. indexOf of an empty string is 0
                        // anyway, so the second branch would agree.
                        if (searchString == null || searchString.isEmpty()) {
                            districtList.add(model);
                        } else if (indexOf > -1) {
                            districtList.add(model);
                        }
                    }

                    // A new adapter is built on every load, and a tap in it routes to
                    // onClickDistrict.
                    ListAdapterDistrict adapter = new ListAdapterDistrict(ActivitySearchDistrict.this, districtList, new ListAdapterDistrict.Callback() {
                        @Override
                        public void onClickDistrict(String district) {
                            ActivitySearchDistrict.this.onClickDistrict(district);
                        }
                    });

                    rvDistricts.setAdapter(adapter);

                    rvDistricts.setLayoutManager(mRvLayoutManager);

                    pbContainer.setVisibility(View.GONE);
                }

                @Override
                public void onError(String messageError) {
                    // Hides the bar shown by the text watcher and shows the server's message; the
                    // previous list stays on screen.
                    pbContainer.setVisibility(View.GONE);
                    Toast.makeText(ActivitySearchDistrict.this, messageError, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /**
     * Sends the chosen district to a new address screen together with every other value received,
     * replacing the original bairro.
     */
    private void onClickDistrict(String item) {
        Intent intent = new Intent(ActivitySearchDistrict.this, ActivityNovoEndereco.class);
        // This screen finishes: the reply owed to its caller passes to the next one.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);

        if(cep != null) {
            intent.putExtra("cep_actual", cep);
        }

        if(ufModel != null) {
            intent.putExtra("estado_actual", ufModel);
        }

        if(endereco != null) {
            intent.putExtra("endereco_actual", endereco);
        }

        if(numero != null) {
            intent.putExtra("numero_actual", numero);
        }

        if(complemento != null) {
            intent.putExtra("complemento_actual", complemento);
        }

        if(cidadeModel != null) {
            intent.putExtra("cidade_actual", cidadeModel);
        }

        intent.putExtra("bairro_actual", item);

        startActivity(intent);
        finish();
    }

    /**
     * Capital vowels with grave, acute, circumflex or tilde, plus Ç, recognised by the filter and
     * compared with equals on one-character strings. Every entry must also be mapped in converter,
     * or that character drops out of the folded text.
     */
    private List<String> listCaracteres() {
        List<String> list = new ArrayList<>();
        list.add("À");
        list.add("Á");
        list.add("Â");
        list.add("Ã");
        list.add("È");
        list.add("É");
        list.add("Ê");
        list.add("Ẽ");
        list.add("Ì");
        list.add("Í");
        list.add("Î");
        list.add("Ĩ");
        list.add("Ò");
        list.add("Ó");
        list.add("Ô");
        list.add("Õ");
        list.add("Ù");
        list.add("Ú");
        list.add("Û");
        list.add("Ũ");
        list.add("Ç");
        return list;
    }

    /**
     * Maps one upper-case accented letter to its plain capital by checking the groups in order.
     * Anything else gives an empty string, so callers pass only characters found in
     * listCaracteres.
     */
    private String converter(String caractere) {
        boolean isA = false;
        List<String> listA = new ArrayList<>();
        listA.add("À");
        listA.add("Á");
        listA.add("Â");
        listA.add("Ã");
        for (String str : listA) {
            if (str.equals(caractere)) {
                isA = true;
            }
        }

        if (isA == true) {
            return "A";
        }

        boolean isE = false;
        List<String> listE = new ArrayList<>();
        listE.add("È");
        listE.add("É");
        listE.add("Ê");
        listE.add("Ẽ");
        for (String str : listE) {
            if (str.equals(caractere)) {
                isE = true;
            }
        }

        if (isE == true) {
            return "E";
        }

        boolean isI = false;
        List<String> listI = new ArrayList<>();
        listI.add("Ì");
        listI.add("Í");
        listI.add("Î");
        listI.add("Ĩ");
        for (String str : listI) {
            if (str.equals(caractere)) {
                isI = true;
            }
        }

        if (isI == true) {
            return "I";
        }

        boolean isO = false;
        List<String> listO = new ArrayList<>();
        listO.add("Ò");
        listO.add("Ó");
        listO.add("Ô");
        listO.add("Õ");
        for (String str : listO) {
            if (str.equals(caractere)) {
                isO = true;
            }
        }

        if (isO == true) {
            return "O";
        }

        boolean isU = false;
        List<String> listU = new ArrayList<>();
        listU.add("Ù");
        listU.add("Ú");
        listU.add("Û");
        listU.add("Ũ");
        for (String str : listU) {
            if (str.equals(caractere)) {
                isU = true;
            }
        }

        if (isU == true) {
            return "U";
        }

        boolean isC = false;
        List<String> listC = new ArrayList<>();
        listC.add("Ç");
        for (String str : listC) {
            if (str.equals(caractere)) {
                isC = true;
            }
        }

        if (isC == true) {
            return "C";
        }

        return "";
    }
}
