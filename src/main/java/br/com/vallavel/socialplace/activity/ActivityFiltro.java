/*
 * Filter screen: it builds a FilterModel from the launching intent, lets the user pick a sort
 * order, local/delivery flags, cuisine tags and card brands, then runs a place search with it. On
 * apply, the search results and the filter go back to the caller as JSON. Tag and brand choices
 * start from the incoming filter and are kept in working lists while the user ticks them. They are
 * copied into the model only when the user applies. The full option lists are fetched once from
 * the tag service and held in static fields, so later openings of the screen reuse them without a
 * request.
 */
package br.com.vallavel.socialplace.activity;

import android.os.Bundle;
import android.support.v7.widget.AppCompatCheckBox;
import android.support.v7.widget.AppCompatRadioButton;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.base.ActivityBase;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterTags;
import br.com.vallavel.socialplace.models.place.Carousel;
import br.com.vallavel.socialplace.services.api.PlaceService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.model.FilterModel;
import br.com.vallavel.socialplace.services.model.LocationModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TagsModel;
import br.com.vallavel.socialplace.utils.ExpandableList;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class ActivityFiltro extends ActivityBase implements View.OnClickListener {

    /**
     * Request code for callers that open this screen for a result; the result intent carries the
     * filter under BUNDLE_FILTER and the places under "bundle_json_list_places".
     */
    public static final int REQUEST_FILTRO = 167;
    /**
     * Extra holding a Serializable LocationModel whose lat/lng seed the filter.
     */
    public static final String BUNDLE_LOCATION = "bundle_location";
    /**
     * Extra holding a FilterModel as JSON, read on entry and written back on a successful apply.
     */
    public static final String BUNDLE_FILTER = "bundle_filter";

    /**
     * Starts non-null so getBundle can set lat/lng before any filter JSON arrives.
     */
    private FilterModel filterModel = new FilterModel();

    ExpandableList listCozinha;
    ExpandableList listPagamento;

    AppCompatCheckBox checkLocal;
    AppCompatCheckBox checkDelivery;

    LinearLayout containerCozinha;
    LinearLayout containerPagamento;
    LinearLayout containerDad;
    AppCompatRadioButton radioOrdemAlfabetica, radioDistancia, radioTempoEntrega, radioAvaliacao;
    Button btnAplicar;

    /**
     * Static, so they outlive this activity instance and act as a cache for getTags; each is set
     * only when a non-empty list is shown.
     */
    private static List<String> listItensCozinha, listItensPagamento;
    /**
     * Working selections; null means the section has not been built yet, which initFilter reads as
     * "leave the model's value alone".
     */
    private List<String> itensCozinha= null, itensPagamento = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_filtros);

        listCozinha = (ExpandableList) findViewById(R.id.list_cozinha);
        listPagamento = (ExpandableList) findViewById(R.id.list_pagamento);
        checkLocal = (AppCompatCheckBox) findViewById(R.id.check_local);
        checkDelivery = (AppCompatCheckBox) findViewById(R.id.check_delivery);
        containerCozinha = (LinearLayout) findViewById(R.id.container_cozinha);
        containerPagamento = (LinearLayout) findViewById(R.id.container_pagamento);
        containerDad = (LinearLayout) findViewById(R.id.container_dad);

        radioOrdemAlfabetica = (AppCompatRadioButton) findViewById(R.id.radio_ordem_alfabetica);
        radioDistancia= (AppCompatRadioButton) findViewById(R.id.radio_distancia);
        radioTempoEntrega = (AppCompatRadioButton) findViewById(R.id.radio_tempo_entrega);
        radioAvaliacao = (AppCompatRadioButton) findViewById(R.id.radio_avaliacao);

        btnAplicar = (Button) findViewById(R.id.btn_aplicar);

        // Listeners must be attached before getBundle, because setFilter only calls setChecked and
        // the sort is already in the model.
        onClickListeners();
        setUpToolBar(getString(R.string.filtros));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // getBundle runs before getTags so the tag and brand sections start from the incoming
        // filter's selections.
        getBundle();

        getTags();//pega todas as tags de cozinhas e cartoes de pagamento
    }

    private void onClickListeners() {
        // The checkboxes have no case in onClick; their state is read only when initFilter runs on
        // apply.
        checkLocal.setOnClickListener(this);
        checkDelivery.setOnClickListener(this);
        radioOrdemAlfabetica.setOnClickListener(this);
        radioDistancia.setOnClickListener(this);
        radioTempoEntrega.setOnClickListener(this);
        radioAvaliacao.setOnClickListener(this);
        btnAplicar.setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            this.finish();
        }
        return super.onOptionsItemSelected(item);
    }

    private void getBundle() {
        // Order matters: if both extras are present, the model parsed from the filter JSON
        // replaces the one that just received these lat/lng values.
        if (getIntent().hasExtra(BUNDLE_LOCATION)) {
            LocationModel locationModel = (LocationModel) getIntent().getSerializableExtra(BUNDLE_LOCATION);
            filterModel.setLat(locationModel.getLat());
            filterModel.setLng(locationModel.getLng());
        }
        if (getIntent().hasExtra(BUNDLE_FILTER)) {
            filterModel = SocialUtils.jsonToObject(getIntent().getStringExtra(BUNDLE_FILTER), FilterModel.class);
            setFilter();
        }
    }

    private void setFilter() {
        if (filterModel == null) return;

        // Sort codes match the click handlers: 0 alphabetical, 1 distance, 2 delivery time, 3
        // rating; any other value leaves every radio unchecked.
        if (filterModel.getSort() != null) {
            switch (filterModel.getSort()) {
                case 0:
                    radioOrdemAlfabetica.setChecked(true);
                    break;
                case 1:
                    radioDistancia.setChecked(true);
                    break;
                case 2:
                    radioTempoEntrega.setChecked(true);
                    break;
                case 3:
                    radioAvaliacao.setChecked(true);
                    break;
            }
        }

        // initFilter stores 1 for a checked box
        if (filterModel.getDelivery() != null) {
            if (filterModel.getDelivery() == 1)
                checkDelivery.setChecked(true);
        }

        if (filterModel.getLocal() != null) {
            if (filterModel.getLocal() == 1)
                checkLocal.setChecked(true);
        }

    }

    private void getTags() {
        // The cache is used only when both lists are cached; if either was empty last time, its
        // static field stayed null and the request runs again.
        if (listItensCozinha != null && listItensPagamento != null) {
            setListCozinhas(listItensCozinha);
            setListPagamento(listItensPagamento);
            containerDad.setVisibility(View.VISIBLE);
        } else {
            showProgressDialog(true, "Carregando categorias...");
            UserService.getTags(new UserService.OnGetTags() {
                @Override
                public void onSuccess(TagsModel tagsModel) {
                    showProgressDialog(false, null);
                    // A null body triggers another full request, progress dialog included, with no
                    // limit on retries.
                    if (tagsModel == null) {
                        getTags();

                    } else {
                        containerDad.setVisibility(View.VISIBLE);
                        setListPagamento(tagsModel.getCard_brands());
                        setListCozinhas(tagsModel.getSearch_tags());
                    }
                }

                @Override
                public void onError(String mensagem) {
                    // On error containerDad stays hidden, so the sections never appear and the
                    // dialog shows only for a non-empty message.
                    showProgressDialog(false, null);
                    if (!TextUtils.isEmpty(mensagem))
                        showDialogConfirmation(mensagem);
                }
            });
        }
    }

    private void setListPagamento(List<String> listPagamento) {
        // Returns before caching, so an empty brand list is never stored and forces a new fetch on
        // the next opening.
        if (listPagamento == null || listPagamento.size() <= 0) {
            containerPagamento.setVisibility(View.GONE);
            return;
        }
        listItensPagamento = listPagamento;
        // Starts from the card brands the screen shows ticked; remove drops one matching entry.
        if (itensPagamento == null)
            itensPagamento = filterModel != null && filterModel.getCard_brands() != null ? new ArrayList<>(filterModel.getCard_brands()) : new ArrayList<String>();
        // Without a model no adapter is set, and the section shows no options.
        if (filterModel != null) {
            ListAdapterTags adapterTags = new ListAdapterTags(ActivityFiltro.this,
                    itensPagamento, listPagamento, new ListAdapterTags.OnSelectedItem() {
                @Override
                public void onSelected(boolean selected, String tag) {
                    if (selected)
                        itensPagamento.add(tag);
                    else
                        itensPagamento.remove(tag);
                }
            });
            this.listPagamento.setAdapter(adapterTags);
            this.listPagamento.setExpanded(true);
        }
    }

    private void setListCozinhas(List<String> listCozinha) {
        if (listCozinha == null || listCozinha.size() <= 0) {
            containerCozinha.setVisibility(View.GONE);
            return;
        }
        listItensCozinha = listCozinha;

        // Same one-time initialization as for card brands, seeded from the model's tags.
        if (itensCozinha == null)
            itensCozinha = filterModel != null && filterModel.getTags() != null ? new ArrayList<>(filterModel.getTags()) : new ArrayList<String>();
        if (filterModel != null) {
            ListAdapterTags adapterTags = new ListAdapterTags(ActivityFiltro.this,
                    itensCozinha, listCozinha, new ListAdapterTags.OnSelectedItem() {
                @Override
                public void onSelected(boolean selected, String tag) {
                    // Adding does not check for an existing entry, so ticking the same tag twice
                    // stores it twice, and one untick removes only one copy.
                    if (selected)
                        itensCozinha.add(tag);
                    else
                        itensCozinha.remove(tag);
                }

            });

            this.listCozinha.setAdapter(adapterTags);
            this.listCozinha.setExpanded(true);
        }
    }

    private void clickOrdemAlfabetica() {
        filterModel.setSort(0);
    }

    private void clickDistancia() {
        filterModel.setSort(1);
    }

    private void clickTempoEntrega() {
        filterModel.setSort(2);
    }

    private void clickAvaliacao() {
        filterModel.setSort(3);
    }

    private void clickAplicar() {
        // The model is updated before the request, so it keeps the new values even if the search
        // fails and the user tries again.
        initFilter();
        showProgressDialog(true, getString(R.string.aguarde));
        // Receives a clone rather than the model itself; the model that is serialized back on
        // success is still filterModel.
        PlaceService.getListOfPlacesByLocation(this, filterModel.clone(), new PlaceService.OnGetListPlaces() {
            @Override
            public void onSucess(String msg, List<PlaceModel> listPlaces, List<Carousel> featuredPlaces) {
                dismissProgressDialog();
                // The result goes into the intent this activity was launched with and is returned
                // with RESULT_OK; the caller reads it from onActivityResult.
                getIntent().putExtra("bundle_json_list_places", new Gson().toJson(listPlaces));
                getIntent().putExtra(BUNDLE_FILTER, new Gson().toJson(filterModel));
                setResult(RESULT_OK, getIntent());
                finish();
            }

            @Override
            public void onError(String error) {
                dismissProgressDialog();
                // The screen stays open on failure, so the user can adjust the filter and apply
                // again.
                Toast.makeText(ActivityFiltro.this, error, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * A shown selection list is written as it is, empty included; a hidden section keeps the tags or
     * card brands already in the model. Distance is reset to 50000 on every apply.
     */
    private void initFilter() {
        if (filterModel != null) {

            if (itensCozinha != null) {
                filterModel.setTags(itensCozinha);
            }

            if (itensPagamento != null) {
                filterModel.setCard_brands(itensPagamento);
            }

            // Stored as 1 or 0; setFilter treats only 1 as checked, so a reopened screen ticks the
            // box again.
            filterModel.setLocal(checkLocal.isChecked() ? 1 : 0);
            filterModel.setDelivery(checkDelivery.isChecked() ? 1 : 0);
            filterModel.setDistance(50000);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks on the two checkboxes match no case and are ignored here.
        switch (v.getId()) {
            case R.id.btn_aplicar:
                clickAplicar();
                break;
            case R.id.radio_avaliacao:
                clickAvaliacao();
                break;
            case R.id.radio_distancia:
                clickDistancia();
                break;
            case R.id.radio_ordem_alfabetica:
                clickOrdemAlfabetica();
                break;
            case R.id.radio_tempo_entrega:
                clickTempoEntrega();
                break;
        }
    }
}
