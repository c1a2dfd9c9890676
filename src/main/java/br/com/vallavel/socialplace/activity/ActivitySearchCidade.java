/*
 * Reads the address fields from the intent that opened this screen and loads the state's cities
 * once through UserService. On every edit of the search box it rebuilds the list adapter with the
 * names that contain the search text, with accents and case ignored on both sides. The cities list
 * is shared by the load callback, the filter and the item click; the click looks the tapped name
 * up in it again. The back button and a tap on a city both end in voltarParaEndereco, which opens
 * the address form and closes this screen.
 */
package br.com.vallavel.socialplace.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterDistrict;
import br.com.vallavel.socialplace.models.user.CidadeLocal;
import br.com.vallavel.socialplace.models.user.UfLocal;
import br.com.vallavel.socialplace.services.api.UserService;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the cities of the state received in "estado_bundle", filtered by the search text without
 * accents. However the user leaves, the address fields received are sent back to
 * ActivityNovoEndereco under the "_actual" keys, with the picked city as "cidade_actual".
 */
public class ActivitySearchCidade extends ActivityBase {

    ProgressBar pbContainer;
    ImageButton imgVoltar;
    EditText edtSearch;
    RecyclerView rvCidades;

    String cep;
    UfLocal ufModel;
    String bairro;
    String endereco;
    String numero;
    String complemento;

    /**
     * Starts empty so mostrarCidades can run before the load answers, for example when the text
     * watcher fires first. It is replaced by the loaded list on success and stays empty on error
     * or when no state was received.
     */
    List<CidadeLocal> cidades = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_cidade);

        // Any of these extras may be null; voltarParaEndereco forwards only the ones that are not.
        cep = getIntent().getStringExtra("cep_bundle");
        ufModel = (UfLocal) getIntent().getSerializableExtra("estado_bundle");
        bairro = getIntent().getStringExtra("bairro_bundle");
        endereco = getIntent().getStringExtra("endereco_bundle");
        numero = getIntent().getStringExtra("numero_bundle");
        complemento = getIntent().getStringExtra("complemento_bundle");

        pbContainer = (ProgressBar) findViewById(R.id.pb_container_endereco);
        imgVoltar = (ImageButton) findViewById(R.id.btn_voltar);
        edtSearch = (EditText) findViewById(R.id.edt_search);
        rvCidades = (RecyclerView) findViewById(R.id.rv_fragment_date);
        rvCidades.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));

        imgVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                voltarParaEndereco(null);
            }
        });

        edtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The whole filtered list is rebuilt after each edit. With an empty search box
                // every named city matches, since every string contains the empty string.
                mostrarCidades();
            }
        });

        // The load starts only after the views are bound, because its callbacks use pbContainer
        // and rvCidades.
        listCidades();
        edtSearch.requestFocus();
    }

    /**
     * The state's cities are read once; typing filters them here.
     */
    private void listCidades() {
        // Without a state there is no id to query, so the spinner is hidden and the list stays
        // empty.
        if (ufModel == null) {
            pbContainer.setVisibility(View.GONE);
            return;
        }
        UserService.getCidades(this, ufModel.get_id(), new UserService.OnFindCidade() {
            @Override
            public void onSucess(List<CidadeLocal> result) {
                // A null result counts as no cities, so the filter loop never runs over null.
                cidades = result != null ? result : new ArrayList<CidadeLocal>();
                mostrarCidades();
                pbContainer.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                pbContainer.setVisibility(View.GONE);
                Toast.makeText(ActivitySearchCidade.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void mostrarCidades() {
        // The query goes through the same normalisation as the names, so typing "sao" finds "São
        // Paulo": both sides become upper-case text without accents, and "SAO" is a substring of
        // "SAO PAULO".
        String busca = semAcento(edtSearch.getText().toString());
        List<String> nomes = new ArrayList<>();
        for (CidadeLocal cidade : cidades) {
            // Cities without a name are skipped, since Normalizer.normalize throws on null.
            if (cidade.getNome() != null && semAcento(cidade.getNome()).contains(busca)) {
                nomes.add(cidade.getNome());
            }
        }
        rvCidades.setAdapter(new ListAdapterDistrict(this, nomes, new ListAdapterDistrict.Callback() {
            @Override
            public void onClickDistrict(String nome) {
                // The adapter only knows names, so the city is found again by exact name. If two
                // cities share a name, the first one in the list is returned.
                for (CidadeLocal cidade : cidades) {
                    if (nome.equals(cidade.getNome())) {
                        voltarParaEndereco(cidade);
                        return;
                    }
                }
            }
        }));
    }

    /**
     * "São José" and "sao jose" both become "SAO JOSE".
     */
    private static String semAcento(String text) {
        // NFD splits each accented letter into a base letter and a combining mark, and \p{M}
        // removes the marks. Upper-casing uses the default locale.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "").toUpperCase();
    }

    /**
     * Reopens the address form with the fields received; cidade is the picked city, or null when
     * the user went back without picking one.
     */
    private void voltarParaEndereco(CidadeLocal cidade) {
        Intent intent = new Intent(this, ActivityNovoEndereco.class);
        // The form that started this screen has finished: its caller gets the form's result.
        intent.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
        // Only non-null values are put, so a field the caller never sent stays absent from the new
        // intent.
        if (cep != null) {
            intent.putExtra("cep_actual", cep);
        }
        if (ufModel != null) {
            intent.putExtra("estado_actual", ufModel);
        }
        if (bairro != null) {
            intent.putExtra("bairro_actual", bairro);
        }
        if (endereco != null) {
            intent.putExtra("endereco_actual", endereco);
        }
        if (numero != null) {
            intent.putExtra("numero_actual", numero);
        }
        if (complemento != null) {
            intent.putExtra("complemento_actual", complemento);
        }
        if (cidade != null) {
            intent.putExtra("cidade_actual", cidade);
        }
        startActivity(intent);
        // Finishing takes this screen off the back stack, so Back from the reopened form does not
        // return to the city list.
        finish();
    }
}
