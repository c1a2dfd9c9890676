/*
 * Lists the products of one menu category of a place, lets the user search them, filter them by
 * subtype and sort them from a right-hand drawer, and add, remove or customize items in the cart.
 * The list starts from JSON in the arguments. loadMoreProducts then fetches it page by page from
 * WebServiceInterface.getListOfProducts, PAGE_LIMIT items at a time: a text search or closing the
 * drawer reloads from page 1, and reaching the bottom of the list appends the next page.
 * listOfProductsLoaded is the shared state: the adapter shows it, sort reorders it, and every item
 * callback indexes it by the position it receives. Adding goes through login, opening-hours,
 * pending-order and order-type checks, and in delivery or booking also through the address check
 * tracked in atendeBairro, before SearchLocalUtils changes the cart.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.activity.ActivitySocialLogin;
import br.com.vallavel.socialplace.adapter.listadapter.FiltroAdapter;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterSpecificProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerAdapterAdicionais;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewSpecificProductClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackAdicional;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackOnEnderecoAtendeAdicionarItem;
import br.com.vallavel.socialplace.interfaces.CallbackSearch;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.ProductValidate;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * menuModel, currentCase and fragmentCallback are not declared here, and neither are the
 * chooseCase, verificarOutrosPedidos, showCarrinhoIfNeed, showDialogErro and showProgressDialog
 * helpers; they come from FragmentBaseEscolherTipoDoPedido or its ancestors. As the product click
 * listener, this fragment receives each adapter event with the item and its position. The position
 * is used as an index into listOfProductsLoaded, so the adapter and that list must stay in step.
 */
public class FragmentListOfProducts extends FragmentBaseEscolherTipoDoPedido implements RecyclerViewSpecificProductClickListener<SpecificProduct> {

    /**
     * Argument keys for the place and the menu category, both read as Serializable in onCreate.
     * The same PLACE_MODEL and MENU_MODEL keys, plus PRODUCT_MODEL, fill the bundle sent to
     * FragmentComboMenuItem.
     */
    public static final String PLACE_MODEL = "place_model";
    public static final String MENU_MODEL = "menu_model";
    public static final String PRODUCT_MODEL = "product_model";
    /**
     * Key of the initial product list, stored as a JSON string rather than a Serializable and
     * parsed with a TypeToken in onCreate.
     */
    public static final String BUNDLE_LIST_PRODUCTS = "bundle_list_products";
    /**
     * Given to every product adapter's shouldShowHeadersForEmptySections; the filter adapter is
     * given true instead.
     */
    private static final boolean SHOULD_SHOW_EMPTY_SECTIONS = false;
    /**
     * Key of a search text to prefill. onCreate reads it with "" as the default, so an absent key
     * and an empty text behave the same.
     */
    public static final String SEARCH_TEXT = "search_text";
    public static final String BUNDLE_VERIFICACAO_BAIRRO_ATENDIMENTO = "verificacao_bairro";
    /**
     * Key used to pass the current case to FragmentComboMenuItem; this fragment itself reads its
     * case from the "CASE" argument.
     */
    public static final String BUNDLE_CURRENT_CASE = "current_case";
    public static final String TABLE = "table_model";
    /**
     * Request code that onActivityResult checks before reading a product list from the
     * "PRODUCT_LIST" extra of the returned intent.
     */
    private static final int REQUEST_CARROSSEL = 801;
    /**
     * Page size sent with every product request; together with current_page it decides which slice
     * of the category is asked for.
     */
    public static final int PAGE_LIMIT = 30;

    /**
     * Place whose products are listed. Its id is sent with every request and with the
     * neighbourhood check, and the place is handed to every adapter and to the cart helpers.
     */
    private PlaceModel placeModel;

    /**
     * Drawer panel that hosts the filter list; it is removed from the drawer when the category has
     * no subtypes.
     */
    private NavigationView navigationItem;
    private RecyclerView rv_specificProduct;
    private RecyclerView filtroRecyclerView;
    LinearLayoutManager layoutManager;

    TextView tv_actionBarMessage;
    View btnVoltar;
    ImageView ivActionBar;

    /**
     * Products on screen. Positions from the adapter callbacks index this list, so wherever the
     * field is replaced by a new list, the code hands that list to the adapter through
     * sectionChanged or builds a new adapter on it.
     */
    private List<SpecificProduct> listOfProductsLoaded = new ArrayList<>();
    private LinearLayout llEmpty;
    private Button btnEmpty;
    private TextView msgEmpty;
    /**
     * Search text taken from the arguments and later from each search() call. When it is
     * non-empty, onCreateView copies it into edtSearch and then sets it to null. loadMoreProducts
     * puts it in the empty-result message.
     */
    private String searchText;
    private EditText edtSearch;
    private ImageButton btnLimparPesquisa;
    /**
     * Created in onLoadMiniaturaCategoria, so it stays null in the favorites category and until
     * the thumbnail request ends; onPause checks for that.
     */
    private SearchLocalUtils searchLocalUtils;
    /**
     * isSearch marks a list that came from a text search. isFiltering is true while the drawer's
     * selected subtype is not the "0" entry; it is recomputed each time the drawer closes and
     * reset to false in onViewCreated.
     */
    private boolean isSearch = false;
    private boolean isFiltering = false;
    private ListAdapterSpecificProduct listAdapter;
    private DrawerLayout drawer;
    private ImageButton filtrosButton;
    /**
     * Created only when the menu has subtypes; loadMoreProducts and sort check it for null before
     * reading selectedSubtype or selectedOrder.
     */
    private FiltroAdapter filtroAdapter;
    /**
     * Service state for the user's address. It holds the AddressUtil result or is set by
     * verificaAtendimentoComOpcoesDeEndereco: ATENDE_BAIRRO_ATENDE after a successful check,
     * ATENDE_BAIRRO_NAO_VERIFICADO after a change, cancel or new address.
     */
    private int atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
    /**
     * Inline loader shown while a page request runs. The scroll listener asks for another page
     * only while it is hidden, so repeated scroll events at the bottom do not stack requests.
     */
    RelativeLayout layout_loading;
    /**
     * Next page to request. A reload sets it to 1 and each non-empty result adds one, so after the
     * first page it is 2 and a scroll to the bottom asks for page 2. search() sets it to 0 first,
     * but the reload then overwrites it with 1.
     */
    int current_page = 1;
    /**
     * Category thumbnail handed to each product adapter. It is set from the favorites drawable or
     * from the loaded image, and it is null when the image fails to load.
     */
    private Bitmap bitmapCat;
    /**
     * Every case of sort() runs only while this is true; nothing in this class sets it to false.
     */
    boolean isSort = true;
    /**
     * Subtype name sent with the latest request, or "" when no subtype or the "0" entry was
     * selected.
     */
    String oldSubType = "";
    /**
     * Cart lines of the delivery user, checked against the server's validation in onCreate.
     */
    private List<TableOrderedModel> listOfOrders = new ArrayList<>();
    String json;

    /**
     * Reads the arguments, parses the initial product list, starts an asynchronous validation of
     * the place's cart against current stock, and logs the category opening. Any exception in
     * these steps, such as missing arguments or a null menu model, ends in
     * fragmentCallback.requestSuicide instead of continuing.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle arguments = getArguments();
            placeModel = (PlaceModel) arguments.getSerializable(PLACE_MODEL);
            menuModel = (MenuModel) arguments.getSerializable(MENU_MODEL);
            // A missing "CASE" argument gives 0.
            currentCase = arguments.getInt("CASE");
            searchText = arguments.getString(SEARCH_TEXT, "");
            json = arguments.getString(BUNDLE_LIST_PRODUCTS);
            // The JSON becomes the list of products the screen starts with; the scroll and search
            // paths later replace or extend it from the server.
            listOfProductsLoaded = (List<SpecificProduct>) SocialUtils.jsonToObject(json, new TypeToken<List<SpecificProduct>>() {}.getType());
            // Without a place there is no cart to validate. The callbacks below arrive later,
            // possibly after the views are built.
            if (placeModel != null) {
                listOfOrders = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
                // The order built from the place, with null as the second argument, is sent for
                // validation. The reply lists, per order line, the quantity the server accepts.
                PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(placeModel, null), new PagamentoService.OnOrderCartProductValidateLIST() {
                    @Override
                    public void onSucess(List<ProductValidate> product_validate_array) {
                        // Each cart line is matched to a validation entry by order id and then by
                        // product id, both case-insensitive. Example: a line of 5 units validated
                        // at 3 gets quantity 3 and its plus button disabled. A line of 2 validated
                        // at 5 keeps 2, and its plus button is decided by the product's stock
                        // below.
                        for (TableOrderedModel tableOrderedModel : listOfOrders) {
                            for (ProductValidate productValidate : product_validate_array) {
                                // Lines without an order id are skipped.
                                if (tableOrderedModel.getOrder_id() != null && tableOrderedModel.getOrder_id().equalsIgnoreCase(productValidate.get_id())) {
                                    if (tableOrderedModel.getProduct_id().get_id().equalsIgnoreCase(productValidate.getProduct_id())) {
                                        // A matched line stops showing its loader and starts with
                                        // the plus button enabled before the checks below narrow
                                        // it.
                                        tableOrderedModel.setStatusLoader(false);
                                        tableOrderedModel.setStatusPlusApp(true);
                                        if (productValidate.getQuantity() < tableOrderedModel.getQuantity()) {
                                            tableOrderedModel.setStatusPlusApp(false);
                                            tableOrderedModel.setQuantity(productValidate.getQuantity());
                                            SocialPlaceApp.getGlobalContext().saveDelivery();
                                        } else {
                                            for (SpecificProduct specificProduct : listOfProductsLoaded) {
                                                // Real stock is stock minus safety margin, with 0
                                                // when stock is below the margin. Example: stock 10
                                                // and margin 4 give 6; stock 3 and margin 4 give 0;
                                                // stock 4 and margin 4 give 0 through the
                                                // subtraction.
                                                int stockReal = 0;
                                                if (specificProduct.getStock() <= specificProduct.getSafety_margin() && specificProduct.getStock() != specificProduct.getSafety_margin()) {
                                                    stockReal = 0;
                                                } else
                                                    stockReal = specificProduct.getStock() - specificProduct.getSafety_margin();
                                                // Only this order's product counts: plus stays on
                                                // when it sells without stock or its real stock is
                                                // above the validated quantity, and goes off else.
                                                if (specificProduct.get_id().equalsIgnoreCase(productValidate.getProduct_id()))
                                                    tableOrderedModel.setStatusPlusApp(specificProduct.isSale_without_stock() || productValidate.getQuantity() < stockReal);
                                            }
                                        }
                                        // The delivery data is saved after each matched line,
                                        // whichever branch ran.
                                        SocialPlaceApp.getGlobalContext().saveDelivery();
                                    }
                                }
                            }

                        }

                    }

                    @Override
                    public void onError(String message) {
                        // A failed validation is only logged; the cart lines keep their earlier
                        // state.
                        Log.e("FAIL", message);
                    }
                });

            }
            // Logs an "open_category" analytics event named after the category type.
            Bundle param = new Bundle();
            param.putString(FirebaseAnalytics.Param.ITEM_NAME, menuModel.getType());
            FirebaseAnalytics.getInstance(myGetActivity()).logEvent("open_category", param);
        } catch (Exception e) {
            fragmentCallback.requestSuicide();
        }


    }


    /**
     * Reloads the action bar with this screen's custom layout and binds its title, back button,
     * icon and filter button. It runs from onViewCreated and again from initAndSetViews, so these
     * references are refreshed on each call.
     */
    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_list_products);

        tv_actionBarMessage = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro);
        btnVoltar = actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ivActionBar = (ImageView) actionBar.getCustomView().findViewById(R.id.iv_actionbar_icon);
        filtrosButton = (ImageButton) actionBar.getCustomView().findViewById(R.id.filtrosButton);
    }

    /**
     * Shows two one-time hints, each guarded by a saved flag that is set to false before acting.
     * The first category opened with products shows the carousel at its first product; otherwise,
     * the first filter opening opens the drawer. If the category has no subtypes, any failure to
     * open the drawer is caught and logged inside toggleFilterDrawer.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (listOfProductsLoaded != null && !listOfProductsLoaded.isEmpty() && SocialPlaceApp.getGlobalContext().isFirstTimeCategoriaOpened()) {
            SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaOpened(false);
            openCarrossel(listOfProductsLoaded, 0);
        } else if (SocialPlaceApp.getGlobalContext().isFirstTimeCategoriaFilterOpened()) {
            SocialPlaceApp.getGlobalContext().saveFirstTimeCategoriaFilterOpened(false);
            toggleFilterDrawer();
            SocialPlaceApp.getGlobalContext().saveFirstFilterOpened(false);
        }
    }

    /**
     * Verifica se o bairro atende o endereço do usuario
     */
    private void verificaAtendimentoBairro() {
        // CASE_COMANDA never needs the neighbourhood check.
        if (currentCase == FragmentPlaceCardapioBase.CASE_COMANDA)
            return;
        // Without a place id, the user is sent back to the list of places and nothing is checked.
        if (placeModel.get_id() == null) {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            return;
        }
        // The check is asynchronous. Until it answers, atendeBairro keeps its previous value,
        // ATENDE_BAIRRO_NAO_VERIFICADO on a fresh fragment, so an early add in delivery or booking
        // still goes through the address dialog.
        AddressUtil.verificaAtendimentoBairro(myGetActivity(), placeModel.get_id(), new UserService.OnVerificaAtendimentoBairro() {
            @Override
            public void onResult(int res) {
                // Stored for the add-to-cart paths, where ATENDE_BAIRRO_NAO_VERIFICADO and
                // ATENDE_BAIRRO_NAO_ATENDE both force the address check.
                atendeBairro = res;
            }
        });
    }

    /**
     * Wires the views built in onCreateView: the filter drawer when the menu has subtypes, the
     * empty-state button, the search hint, the back and filter buttons, the title and icon, and
     * paging on scroll. The favorites category gets its adapter here. Any other category gets it
     * in onLoadMiniaturaCategoria once its thumbnail request ends, and a category without a photo
     * closes the fragment.
     */
    void initAndSetViews() {
        setUpActionBar();
        // With subtypes, the drawer filters the list; without them, its panel is removed and the
        // filter button hidden.
        if (menuModel.getSubtype() != null) {
            drawer.addDrawerListener(new DrawerLayout.DrawerListener() {
                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {

                }

                @Override
                public void onDrawerOpened(View drawerView) {

                }

                // Closing the drawer is when a new filter or order takes effect, so each close
                // reloads the list, even if nothing changed.
                @Override
                public void onDrawerClosed(View drawerView) {
                    // Keeps the earlier filter state; isFiltering is then derived from the
                    // selection, with the "0" entry meaning no subtype filter.
                    boolean wasFiltering = isFiltering;
                    isFiltering = !filtroAdapter.selectedSubtype.getSubtype_id().equals("0");
                    listOfProductsLoaded = new ArrayList<>(listOfProductsLoaded);
                    // The attached adapter follows the copy, so it keeps showing the loaded list.
                    if (rv_specificProduct.getAdapter() != null)
                        ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged(listOfProductsLoaded);
                    // Any subtype other than "0" goes through search(), which reloads page 1 with
                    // that subtype's name and the box text. Selecting "0" reloads page 1 with only
                    // the box text. Example: closing on a subtype named "Drinks" requests page 1
                    // filtered by "Drinks", while closing on "0" requests page 1 of the whole
                    // category. The drawer's order is applied by the sort() that follows each
                    // successful load.
                    if (wasFiltering && isFiltering) {
                        search();
                    } else if (isFiltering) {
                        search();
                    } else {
                        if (filtroAdapter.selectedSubtype.getSubtype_id().equals("0")) {
                            loadMoreProducts(true);
                        } else {
                            sort();
                        }
                    }

                }

                @Override
                public void onDrawerStateChanged(int newState) {

                }
            });
            // The filter panel is a one-column grid fed with the menu's subtypes; its
            // selectedSubtype and selectedOrder fields are what the queries and sort() read.
            filtroAdapter = new FiltroAdapter(getContext(), menuModel.getSubtype());
            GridLayoutManager gridLayoutManager = new GridLayoutManager(getContext(), 1);
            filtroAdapter.setLayoutManager(gridLayoutManager);
            filtroAdapter.shouldShowHeadersForEmptySections(true);
            filtroRecyclerView.setAdapter((filtroAdapter));
            filtroRecyclerView.setLayoutManager(gridLayoutManager);
            // Unlocking lets the drawer be opened by a swipe as well as by the filter button.
            drawer.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);

        } else {
            drawer.removeView(navigationItem);
            filtrosButton.setVisibility(View.INVISIBLE);
        }

        if (searchText != null && !searchText.isEmpty()) {
            edtSearch.setText(searchText);
            searchText = null;
            isSearch = true;
            String cat = "";
            if (menuModel != null && menuModel.getType() != null)
                cat = menuModel.getType();
            String text = "Não encontramos nenhum resultado para " + searchText + " na categoria " + cat;
            msgEmpty.setText(text);
        }
        // Sends the box text to the place menu screen to search outside this category. An open
        // menu fragment is reused, with "placeID" and "new_search" added to its arguments. When
        // none is open, or reusing it throws, a new FragmentPlaceCardapio is created with the
        // place and the text.
        btnEmpty.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String pesquisa = edtSearch.getText().toString();
                FragmentPlaceCardapio fragmentPlaceCardapioOpened = fragmentCallback.getFragmentPlaceCardapioOpened();
                if (fragmentPlaceCardapioOpened != null) {
                    boolean error = false;
                    try {
                        Bundle arguments = fragmentPlaceCardapioOpened.getArguments();
                        arguments.putSerializable("placeID", placeModel);
                        arguments.putString("new_search", pesquisa);
                        fragmentCallback.requestFragment(fragmentPlaceCardapioOpened, arguments);
                    } catch (Exception e) {
                        Crashlytics.logException(e);
                        error = true;
                    }
                    // Falls back to a fresh menu screen after the reuse attempt failed and was
                    // reported.
                    if (error)
                        fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(placeModel, pesquisa), null);
                } else {
                    fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(placeModel, pesquisa), null);
                }
            }
        });


        // The hint names the category when its type is known and otherwise uses the generic hint.
        if (menuModel != null && menuModel.getType() != null) {
            edtSearch.setHint(getResources().getString(R.string.buscar_um_item_em) + " " + menuModel.getType());
        } else {
            edtSearch.setHint(getResources().getString(R.string.hint_search_an_item));
        }

        // Back in the action bar behaves like the system back press.
        if (btnVoltar != null) {
            btnVoltar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    myGetActivity().onBackPressed();
                }
            });
        }

        // The filter button opens or closes the drawer; when the menu has no subtypes the button
        // is hidden.
        if (filtrosButton != null) {
            filtrosButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleFilterDrawer();
                }
            });
        }

        // The favorites category uses a bundled icon and builds its adapter at once. No thumbnail
        // is requested, so onLoadMiniaturaCategoria does not run and searchLocalUtils stays null.
        if (menuModel != null && menuModel.getCategoria_id().equalsIgnoreCase("menu_favorito")) {
            tv_actionBarMessage.setText("Meus Produtos Favoritos");
            ivActionBar.setImageResource(R.drawable.navbar_favoritos_on);
            // The bundled drawable is turned into the bitmap that the adapter takes for the
            // category icon.
            bitmapCat = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.navbar_favoritos_on)).getBitmap();
            listAdapter = null;
            listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
            layoutManager = new LinearLayoutManager(getActivity());
            rv_specificProduct.setLayoutManager(layoutManager);
            listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
            rv_specificProduct.setAdapter(listAdapter);
            rv_specificProduct.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            isSearch = false;
        } else {
            if (tv_actionBarMessage != null && menuModel != null && menuModel.getType() != null)
                tv_actionBarMessage.setText(menuModel.getType());
            //Carrega miniatura de categoria

            if (ivActionBar != null && menuModel != null && menuModel.getCategoria_photo() != null && !menuModel.getCategoria_photo().isEmpty()) {
                // The thumbnail is requested at immediate priority, and both outcomes finish the
                // setup through onLoadMiniaturaCategoria: the loaded bitmap on success and null on
                // failure.
                RequestOptions requestOptions = new RequestOptions()
                        .priority(Priority.IMMEDIATE);

                Glide.with(myGetActivity())
                        .asBitmap()
                        .load("https://api.catalog.example:443/" + menuModel.getCategoria_photo()).apply(requestOptions)
                        .listener(new RequestListener<Bitmap>() {
                            @Override
                            public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
                                onLoadMiniaturaCategoria(null);
                                // Returning false lets Glide carry on with its usual failure
                                // handling for the target view.
                                return false;
                            }

                            @Override
                            public boolean onResourceReady(Bitmap resource, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
                                onLoadMiniaturaCategoria(resource);
                                // Returning true tells Glide the resource was handled, so it does
                                // not set it on ivActionBar; onLoadMiniaturaCategoria sets the
                                // bitmap itself.
                                return true;
                            }
                        })
                        .into(ivActionBar);
            } else {
                // Without a category photo, or without the icon view, the fragment asks to be
                // closed.
                fragmentCallback.requestSuicide();
            }


        }

        // For paging, when a scroll gesture changes state and the list cannot move further down,
        // the next page is requested, but only if no load is already shown.
        rv_specificProduct.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (!recyclerView.canScrollVertically(1) && layout_loading.getVisibility() == View.GONE) {
                    loadMoreProducts(false);
                }
            }
        });
    }


    /**
     * Second half of the view setup, run when the thumbnail request ends, with the bitmap or null.
     * A null keeps whatever icon the view already has. It then creates the search helper, whose
     * callbacks start the server searches, and shows either the loaded products or the empty
     * message.
     */
    private void onLoadMiniaturaCategoria(Bitmap resource) {
        if (resource != null) {
            bitmapCat = resource;
            ivActionBar.setImageBitmap(resource);
        }

        // SearchLocalUtils drives edtSearch and the clear button: submitted text arrives in
        // onSearchText and clearing in onClearText.
        searchLocalUtils = new SearchLocalUtils(myGetActivity(), edtSearch, btnLimparPesquisa, new CallbackSearch() {
            @Override
            public void onSearchText(String text) {
                search();
            }

            @Override
            public void onClearText(String text) {
                // The clear callback acts only when the box is empty, and then it also closes the
                // keyboard.
                if (edtSearch.getText().toString().isEmpty()) {
                    edtSearch.clearFocus();
                    SocialUtils.hideKeyboard(myGetActivity(), edtSearch);
                    search();
                    // search() already reloads page 1 while filtering; a second request would
                    // advance the page counter twice.
                    if (!isFiltering) {
                        current_page = 0;
                        loadMoreProducts(true);
                    }
                }
            }
        });

        // Builds the adapter for the initial products from the arguments; with none, the empty
        // message names the box text and the category.
        if (listOfProductsLoaded.size() > 0) {
            listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
            layoutManager = new LinearLayoutManager(getActivity());
            rv_specificProduct.setLayoutManager(layoutManager);
            listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
            rv_specificProduct.setAdapter(listAdapter);
            llEmpty.setVisibility(View.GONE);

        } else {
            llEmpty.setVisibility(View.VISIBLE);
            String cat = "";
            if (menuModel != null && menuModel.getType() != null)
                cat = menuModel.getType();
            String text = "Não encontramos nenhum resultado para " + edtSearch.getText().toString() + " na categoria " + cat;
            msgEmpty.setText(text);
        }
    }

    /**
     * Requests one page of this category from the server. With clearList it asks for page 1 and
     * replaces the list contents; otherwise it asks for current_page and appends the products
     * whose ids are not loaded yet. The box text is sent as the search term, or null when empty.
     * The subtype name is sent only while filtering with a subtype other than "0". A non-empty
     * result advances current_page and re-sorts; an empty reload shows the empty message.
     */
    private void loadMoreProducts(final boolean clearList) {
        // The loader stays visible until either callback hides it; the scroll listener checks it
        // to avoid requesting again.
        layout_loading.setVisibility(View.VISIBLE);
        current_page = clearList ? 1 : current_page;
        String pesquisa = null;
        String typeSubtype = null;
        if (isFiltering && filtroAdapter != null) {
            pesquisa = edtSearch.getText().toString().isEmpty() ? null : edtSearch.getText().toString();
            // The subtype is sent by name, not by id, and "0" sends none.
            typeSubtype = filtroAdapter.selectedSubtype.getSubtype_id().equals("0") ? null : filtroAdapter.selectedSubtype.getName();
        } else {
            pesquisa = edtSearch.getText().toString().isEmpty() ? null : edtSearch.getText().toString();
        }
        oldSubType = filtroAdapter == null || filtroAdapter.selectedSubtype.getSubtype_id().equals("0") ? "" : filtroAdapter.selectedSubtype.getName();

        // Example: after pages 1 and 2 have loaded, current_page is 3 and a scroll asks for page
        // 3. A reload asks for page 1 and leaves current_page at 2 after success.
        int page = clearList ? 1 : current_page;
        current_page = clearList ? 1 : current_page;

        WebServiceInterface.getListOfProducts(myGetActivity(), placeModel.get_id(), menuModel.getType(), page, PAGE_LIMIT, pesquisa, typeSubtype, new WebServiceInterface.OnGetListOfProducts() {
            @Override
            public void onError(String message) {
                // Both the base activity's progress dialog and the inline loader are dismissed
                // before the error dialog is shown.
                getBaseActivity().dismissProgressDialog();
                layout_loading.setVisibility(View.GONE);
                showDialogErro(message);
            }

            @Override
            public void onSuccess(List<SpecificProduct> lstProduct) {
                layout_loading.setVisibility(View.GONE);
                if (lstProduct.size() > 0) {
                    rv_specificProduct.setVisibility(View.VISIBLE);
                    llEmpty.setVisibility(View.GONE);
                    if (clearList) {
                        // The list object is cleared and refilled rather than replaced, and a new
                        // adapter is built on it; the old adapter is detached before the contents
                        // change.
                        listOfProductsLoaded.clear();
                        rv_specificProduct.setAdapter(null);
                        listOfProductsLoaded.addAll(lstProduct);
                        rv_specificProduct.setAdapter(new ListAdapterSpecificProduct(myGetActivity(), placeModel, FragmentListOfProducts.this, listOfProductsLoaded, bitmapCat));
                    } else {
                        // Appended pages are compared with the loaded list by id, ignoring case,
                        // and only new ids are added. Example: with A and B loaded, a page of A
                        // and C adds only C. The check costs the number of loaded items times the
                        // page size in comparisons.
                        final List<SpecificProduct> newProducts = new ArrayList<>();
                        for (SpecificProduct temp : lstProduct) {
                            boolean add = true;
                            for (SpecificProduct specificProduct : listOfProductsLoaded) {
                                if (specificProduct.get_id().equalsIgnoreCase(temp.get_id()))
                                    add = false;
                            }
                            if (add)
                                newProducts.add(temp);
                        }
                        listOfProductsLoaded.addAll(newProducts);
                    }
                    // Sections are rebuilt, the page counter advances, and sort() then applies the
                    // drawer's selected order to the merged list.
                    notifySectionChanged();
                    current_page++;
                    sort();
                } else {

                    // An empty page on append changes nothing and does not advance current_page,
                    // so the next scroll to the bottom asks for the same page again.
                    if (clearList) {
                        listOfProductsLoaded.clear();
                        notifySectionChanged();
                        rv_specificProduct.setVisibility(View.GONE);
                        llEmpty.setVisibility(View.VISIBLE);
                        String cat = "";
                        if (menuModel != null && menuModel.getType() != null)
                            cat = menuModel.getType();
                        // The message names searchText, which search() set to the text of the
                        // query.
                        String text = "Não encontramos nenhum resultado para " + (searchText != null ? searchText : "") + " na categoria " + cat;
                        if (msgEmpty != null)
                            msgEmpty.setText(text);
                    }
                }
            }
        });
    }


    /**
     * Stops the search helper's pending work before the fragment pauses.
     */
    @Override
    public void onPause() {
        if (searchLocalUtils != null)
            searchLocalUtils.onPauseStopSearch();
        super.onPause();
    }

    /**
     * Inflates the layout and binds its views; listeners and adapters are set later, in
     * initAndSetViews, after onViewCreated.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_list_of_products, container, false);
        rv_specificProduct = (RecyclerView) v.findViewById(R.id.lv_fragment_chats);
        filtroRecyclerView = (RecyclerView) v.findViewById(R.id.filtro_recyclerView);
        btnLimparPesquisa = (ImageButton) v.findViewById(R.id.btn_ok_pesquisa);
        msgEmpty = (TextView) v.findViewById(R.id.tv_fragment_meus_chats_noresult);
        llEmpty = (LinearLayout) v.findViewById(R.id.ll_busca_vazia);
        btnEmpty = (Button) v.findViewById(R.id.btn_buscar_outra_categoria);
        layout_loading = (RelativeLayout) v.findViewById(R.id.layout_loading);
        // The loader starts hidden so the first scroll to the bottom can request a page.
        layout_loading.setVisibility(View.GONE);
        edtSearch = (EditText) v.findViewById(R.id.edt_pesquisa);
        drawer = (DrawerLayout) v.findViewById(R.id.drawer_layout);
        navigationItem = (NavigationView) v.findViewById(R.id.nav_view);
        // A search text from the arguments prefills the box and marks the list as a search result;
        // searchText is then cleared so it is applied once.
        if (searchText != null && !searchText.isEmpty()) {
            String cat = "";
            if (menuModel != null && menuModel.getType() != null)
                cat = menuModel.getType();
            String text = "Não encontramos nenhum resultado para " + searchText + " na categoria " + cat;
            msgEmpty.setText(text);
            edtSearch.setText(searchText);
            searchText = null;
            isSearch = true;
        }

        if (menuModel != null && menuModel.getType() != null) {
            edtSearch.setHint(getResources().getString(R.string.buscar_um_item_em) + " " + menuModel.getType());
        } else {
            edtSearch.setHint(getResources().getString(R.string.hint_search_an_item));
        }

        return v;
    }

    /**
     * Filtering starts off because the filter panel is rebuilt with its default selection. Without
     * a delivery user the screen goes back to the place list. The neighbourhood check is skipped
     * in CASE_COMANDA.
     */
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The action bar is set up before the delivery-user check, so the bar is in place even
        // when the screen goes back to the place list.
        setUpActionBar();
        isFiltering = false;
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser() == null) {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
        } else {
            if (currentCase != FragmentPlaceCardapioBase.CASE_COMANDA)
                verificaAtendimentoBairro();
            initAndSetViews();
        }
    }


    /**
     * Starts a page-1 reload when the box has text or a subtype filter is active; with an empty
     * box and no filter it does nothing. The page counter is set to 0 here and then to 1 inside
     * loadMoreProducts.
     */
    public void search() {
        if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
            current_page = 0;
            // Kept for the empty-result message in loadMoreProducts.
            searchText = edtSearch.getText().toString();
            loadMoreProducts(true);
        } else if (isFiltering) {
            current_page = 0;
            loadMoreProducts(true);
        }
    }

    public void oldSearch() {

        if (!TextUtils.isEmpty(edtSearch.getText().toString())) {
            String search = edtSearch.getText().toString();
            listOfProductsLoaded.clear();
            String[] arrayOfSearch = new String[0];
            try {
                arrayOfSearch = search.split(" ");
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            if (arrayOfSearch.length == 0)
                arrayOfSearch = new String[]{search};

            for (int i = 0; i < arrayOfSearch.length; i++) {
                for (SpecificProduct temp : listOfProductsLoaded) {
                    if (SearchLocalUtils.removeAccent(temp.getDescription().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayOfSearch[i].toLowerCase())) || SearchLocalUtils.removeAccent(temp.getProductname().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayOfSearch[i].toLowerCase())) || SearchLocalUtils.removeAccent(temp.getType().toLowerCase()).contains(SearchLocalUtils.removeAccent(arrayOfSearch[i].toLowerCase()))) {
                        listOfProductsLoaded.add(temp);
                    }
                }
            }

            List<SpecificProduct> tempArray = new ArrayList<>();
            for (SpecificProduct p1 : listOfProductsLoaded) {
                int count = 0;
                for (SpecificProduct p2 : listOfProductsLoaded) {
                    if (p1.get_id().equalsIgnoreCase(p2.get_id()) && p1.isPromotion_item() == p2.isPromotion_item())
                        count++;
                }

                if (count == arrayOfSearch.length && !tempArray.contains(p1)) {
                    tempArray.add(p1);
                }
            }

            listOfProductsLoaded = tempArray;
            if (listOfProductsLoaded.size() > 0) {
                isSearch = true;
                listAdapter = null;
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
                layoutManager = new LinearLayoutManager(getActivity());
                rv_specificProduct.setLayoutManager(layoutManager);
                rv_specificProduct.setAdapter(listAdapter);
                rv_specificProduct.setVisibility(View.VISIBLE);
                llEmpty.setVisibility(View.GONE);

                filterSubcategory();

            } else {
                rv_specificProduct.setVisibility(View.GONE);
                llEmpty.setVisibility(View.VISIBLE);
                String cat = "";
                if (menuModel != null && menuModel.getType() != null)
                    cat = menuModel.getType();
                String text = "Não encontramos nenhum resultado para " + (edtSearch != null ? edtSearch.getText().toString() : "") + " na categoria " + cat;
                if (msgEmpty != null)
                    msgEmpty.setText(text);
            }
        } else {
            listAdapter = null;
            listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
            layoutManager = new LinearLayoutManager(getActivity());
            rv_specificProduct.setLayoutManager(layoutManager);
            listAdapter.shouldShowHeadersForEmptySections(SHOULD_SHOW_EMPTY_SECTIONS);
            rv_specificProduct.setAdapter(listAdapter);
            rv_specificProduct.setVisibility(View.VISIBLE);
            llEmpty.setVisibility(View.GONE);
            isSearch = false;

            filterSubcategory();
        }
        sort();
    }

    /**
     * Reorders listOfProductsLoaded by the drawer's selectedOrder label. "Nome A-Z" and "Nome Z-A"
     * compare getProductname_search ignoring case; "Maior preço" puts higher prices first and
     * "Menor preço" lower prices first. Without a filter adapter, or with any other label, the
     * order stays but the adapter is still notified.
     */
    public void sort() {

        // The sorted copy is written back into the same list object, so the field keeps referring
        // to the list the adapter was built on.
        ArrayList<SpecificProduct> tempArray = new ArrayList<>(listOfProductsLoaded);

        // Labels are matched exactly, including case and accents.
        String check = filtroAdapter != null ? filtroAdapter.selectedOrder : "";

        int c = -1;
        switch (check) {

            case "Nome A-Z":
                c = 0;
                break;
            case "Nome Z-A":
                c = 1;
                break;
            case "Maior preço":
                c = 2;
                break;
            case "Menor preço":
                c = 3;
                break;
        }

        switch (c) {

            case 0:
                if (isSort) {
                    Collections.sort(tempArray, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            // Ascending by search name, ignoring case: "apple", "Banana", "cherry"
                            // stay in that order.
                            return lhs.getProductname_search().compareToIgnoreCase(rhs.getProductname_search());
                        }
                    });
                    // Sections are rebuilt on the emptied list before the sorted items return; the
                    // notify after the switch shows the final order.
                    listOfProductsLoaded.clear();
                    notifySectionChanged();
                    listOfProductsLoaded.addAll(tempArray);
                    break;
                }
            case 1:
                if (isSort) {
                    Collections.sort(tempArray, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            // The arguments are swapped, so the same comparison yields descending
                            // names.
                            return rhs.getProductname_search().compareToIgnoreCase(lhs.getProductname_search());
                        }
                    });
                    listOfProductsLoaded.clear();
                    notifySectionChanged();
                    listOfProductsLoaded.addAll(tempArray);
                    break;
                }
            case 2:
                if (isSort) {
                    Collections.sort(tempArray, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            // Example: prices 10, 25 and 15 come out as 25, 15, 10.
                            // Collections.sort is stable, so equal prices keep their previous
                            // order.
                            if (lhs.getPrice() > rhs.getPrice())
                                return -1;
                            if (lhs.getPrice() < rhs.getPrice())
                                return 1;
                            else
                                return 0;

                        }
                    });
                    listOfProductsLoaded.clear();
                    notifySectionChanged();
                    listOfProductsLoaded.addAll(tempArray);
                    break;
                }
            case 3:
                if (isSort) {
                    Collections.sort(tempArray, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            // Example: prices 10, 25 and 15 come out as 10, 15, 25.
                            if (lhs.getPrice() < rhs.getPrice())
                                return -1;
                            if (lhs.getPrice() > rhs.getPrice())
                                return 1;
                            else
                                return 0;

                        }
                    });
                    listOfProductsLoaded.clear();
                    notifySectionChanged();
                    listOfProductsLoaded.addAll(tempArray);
                    break;
                }
        }

        notifySectionChanged();

    }

    /**
     * Sorts listOfProductsLoaded in place by the same four labels as sort(), then sets a new
     * adapter on the sorted list and redraws it. It reads filtroAdapter.selectedOrder directly, so
     * a filter adapter must exist. With any other label, the current listAdapter is attached again
     * unchanged.
     */
    public void oldSort() {

        String check = filtroAdapter.selectedOrder;
        int c = -1;

        switch (check) {

            case "Nome A-Z":
                c = 0;
                break;
            case "Nome Z-A":
                c = 1;
                break;
            case "Maior preço":
                c = 2;
                break;
            case "Menor preço":
                c = 3;
                break;
        }

        switch (c) {

            case 0:
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            return lhs.getProductname_search().compareToIgnoreCase(rhs.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                } else {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {

                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            return lhs.getProductname_search().compareToIgnoreCase(rhs.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                }
                break;
            case 1:
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            return rhs.getProductname_search().compareToIgnoreCase(lhs.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                } else {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {

                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            return rhs.getProductname_search().compareToIgnoreCase(lhs.getProductname_search());
                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                }
                break;
            case 2:
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            if (lhs.getPrice() > rhs.getPrice())
                                return -1;
                            if (lhs.getPrice() < rhs.getPrice())
                                return 1;
                            else
                                return 0;

                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                } else {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            if (lhs.getPrice() > rhs.getPrice())
                                return -1;
                            if (lhs.getPrice() < rhs.getPrice())
                                return 1;
                            else
                                return 0;

                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                }
                break;
            case 3:
                if (isSearch || isFiltering) {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            if (lhs.getPrice() < rhs.getPrice())
                                return -1;
                            if (lhs.getPrice() > rhs.getPrice())
                                return 1;
                            else
                                return 0;

                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                } else {
                    Collections.sort(listOfProductsLoaded, new Comparator<SpecificProduct>() {
                        @Override
                        public int compare(SpecificProduct lhs, SpecificProduct rhs) {
                            if (lhs.getPrice() < rhs.getPrice())
                                return -1;
                            if (lhs.getPrice() > rhs.getPrice())
                                return 1;
                            else
                                return 0;

                        }
                    });
                    listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
                }
                break;
        }

        rv_specificProduct.setAdapter(listAdapter);
        refreshRecyclerView();
    }

    /**
     * While filtering, narrows listOfProductsLoaded to the products whose subtype id equals the
     * selected subtype's, then attaches listAdapter and redraws. Each filtering branch builds a
     * new list and a new adapter on it, so positions stay in step. It reads filtroAdapter without
     * a null check, so the menu must have subtypes.
     */
    private void filterSubcategory() {

        if(filtroAdapter.selectedSubtype != null) {
            if (isFiltering && isSearch) {
                ArrayList<SpecificProduct> tempArray = new ArrayList<>();
                for (SpecificProduct p : listOfProductsLoaded)
                    if (p.getSubtype_id().equals(filtroAdapter.selectedSubtype.getSubtype_id()))
                        tempArray.add(p);
                listOfProductsLoaded = new ArrayList<>(tempArray);
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
            } else if (isFiltering) {
                ArrayList<SpecificProduct> tempArray = new ArrayList<>();
                for (SpecificProduct p : listOfProductsLoaded)
                    if (p.getSubtype_id().equals(filtroAdapter.selectedSubtype.getSubtype_id()))
                        tempArray.add(p);
                listOfProductsLoaded = new ArrayList<>(tempArray);
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
            } else if (isSearch) {
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
            } else {
                listAdapter = new ListAdapterSpecificProduct(myGetActivity(), placeModel, this, listOfProductsLoaded, bitmapCat);
            }
        }
        else{
            listOfProductsLoaded = new ArrayList<>(listOfProductsLoaded);
        }


        rv_specificProduct.setAdapter(listAdapter);
        refreshRecyclerView();

    }

    /**
     * Shows the extras of the product at position in a dialog that cannot be dismissed without OK.
     * Taps flip each extra's check flag on the model in the shown list, so the choice stays with
     * the product or cart line that owns that list. OK reports back only in the delivery, booking
     * and comanda cases.
     */
    private void showDialogAdicionais(final int position, boolean limparCheck, final CallbackAdicional callbackAdicional) {
        List<AdditionalModel> list = null;
        SpecificProduct specificProduct = null;
        if (!isSearch && !isFiltering) {
            specificProduct = listOfProductsLoaded.get(position);
            list = listOfProductsLoaded.get(position).getAdditionals();
        } else {
            specificProduct = listOfProductsLoaded.get(position);
            list = listOfProductsLoaded.get(position).getAdditionals();

        }
        //necessário para limpar o controle de checks
        if (limparCheck)
            if (list != null && !list.isEmpty())
                for (AdditionalModel temp : list)
                    temp.setCheck(false);
        //se receber uma lista pronta com adicionais selecionados
        List<TableOrderedModel> listOrderAll = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        // If a cart line has an order id equal to this product's id and the same promotion flag,
        // that line's extras are shown instead of the product's, so the dialog starts from what is
        // already in the cart; the first match wins.
        if (listOrderAll != null && !listOrderAll.isEmpty()) {
            boolean shouldPaint = false;
            List<AdditionalModel> listaAdicionais = null;
            for (TableOrderedModel temp : listOrderAll) {
                if (specificProduct != null && specificProduct.get_id().equalsIgnoreCase(temp.getOrder_id()) && specificProduct.isPromotion_item() == temp.isPromotion_item()) {
                    shouldPaint = true;
                    listaAdicionais = temp.getAdditionals();
                    break;
                }
            }
            if (shouldPaint && listaAdicionais != null) {
                list = listaAdicionais;
            }

        }
        RecyclerAdapterAdicionais listAdapterAdicionais = new RecyclerAdapterAdicionais(list);
        listAdapterAdicionais.setCallback(new RecyclerAdapterAdicionais.Callback() {
            @Override
            public void onItemClicked(int position, AdditionalModel model) {
                if (!model.isCheck())
                    model.setCheck(true);
                else
                    model.setCheck(false);
            }
        });
        new MaterialDialog.Builder(myGetActivity())
                .title("Adicionais")
                .backgroundColor(getResources().getColor(R.color.white))
                .titleColorRes(R.color.blue_default)
                .titleGravity(GravityEnum.CENTER)
                .cancelable(false).adapter(listAdapterAdicionais, null).positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // In other cases, OK only closes the dialog and nothing is saved.
                        if (currentCase == FragmentPlaceCardapioBase.CASE_DELIVERY || currentCase == FragmentPlaceCardapioBase.CASE_BOOKING || currentCase == FragmentPlaceCardapioBase.CASE_COMANDA)
                            callbackAdicional.onAdicional(position);
                    }
                })
                .show();

    }


    /**
     * Redraws whatever adapter is attached without rebuilding its sections; notifySectionChanged
     * does both.
     */
    private void refreshRecyclerView() {
        if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null)
            rv_specificProduct.getAdapter().notifyDataSetChanged();
    }

    /**
     * A tap on a product opens the carousel at that product.
     */
    @Override
    public void onItemClick(SpecificProduct item, int position) {

        openCarrossel(listOfProductsLoaded, position);

    }

    /**
     * Opens FragmentCarrosselProdutos at position, passing the list, menu and place as JSON,
     * together with atendeBairro and currentCase, so the carousel starts from this screen's state.
     * Navigation is tied to hiding the keyboard.
     */
    private void openCarrossel(List<SpecificProduct> listProduct, final int position) {
        Type arrayListType = new TypeToken<ArrayList<GridLayout.Spec>>() {}.getType();
        final String json = new Gson().toJson(listProduct, arrayListType);

        try {
            InputMethodManager imm = (InputMethodManager) myGetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            boolean res = imm.hideSoftInputFromWindow(edtSearch.getWindowToken(), 0, new ResultReceiver(new Handler()) {
                @Override
                protected void onReceiveResult(int resultCode, Bundle resultData) {
                    // Navigation waits until the keyboard hide request has been processed. The
                    // answer comes on a binder thread; the handler brings it to the main thread.
                    fragmentCallback.requestFragment(FragmentCarrosselProdutos.newInstance(atendeBairro, position, currentCase, json, new Gson().toJson(menuModel), new Gson().toJson(placeModel)), null);
                }
            });
            // If the hide call returns false, navigation happens here; a true return leaves it to
            // onReceiveResult.
            if (!res)
                fragmentCallback.requestFragment(FragmentCarrosselProdutos.newInstance(atendeBairro, position, currentCase, json, new Gson().toJson(menuModel), new Gson().toJson(placeModel)), null);
        } catch (Exception ex) {
            // Any exception is logged and the screen stays where it is.
            Crashlytics.logException(ex);
        }

    }

    /**
     * Adding an item requires login and an open place. Pending orders elsewhere are checked, and
     * the order type is chosen. In CASE_DELIVERY and CASE_BOOKING the address must also be
     * confirmed. Combo products open the combo screen instead of going straight into the cart.
     */
    @Override
    public void onItemAdded(SpecificProduct item, final int position) {
        // Without a login, the login screen opens and the item is not added.
        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            // A place closed for delivery, booking and comanda shows an error and stops here.
            if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
                return;
            }
            // verificarOutrosPedidos either lets the item be added now or sends the user to the
            // delivery timer screen.
            verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                @Override
                public void onNovoItemPodeSerAdicionado(int position) {
                    // chooseCase settles the order type before the item is added; the code below
                    // reads currentCase only after it answers.
                    chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                        @Override
                        public void onCaseChoosed() {
                            CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                @Override
                                public void onEnderecoAtendeAdicionarItem() {
                                    // Inside this callback the call resolves to the enclosing
                                    // listener's onCaseChoosed, so the whole step runs again once
                                    // the address is confirmed. By then atendeBairro is
                                    // ATENDE_BAIRRO_ATENDE, so the second pass goes past the
                                    // address check and adds the item.
                                    onCaseChoosed();
                                }
                            };

                            List<SpecificProduct> currentListArray = !isSearch && !isFiltering ? listOfProductsLoaded : listOfProductsLoaded;
                            // position indexes the list as shown, after any search, filter or sort
                            // applied to it.
                            SpecificProduct specificProduct = currentListArray.get(position);
                            if (currentCase == FragmentPlaceCardapioBase.CASE_DELIVERY || currentCase == FragmentPlaceCardapioBase.CASE_BOOKING) {

                                // In CASE_DELIVERY and CASE_BOOKING, ATENDE_BAIRRO_NAO_VERIFICADO
                                // or ATENDE_BAIRRO_NAO_ATENDE means the address has not been
                                // confirmed for this place. The add is postponed until the check
                                // succeeds.
                                if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO) {
                                    verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                    return;
                                } else if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_ATENDE) {
                                    verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                    return;
                                }
                            }
                            if (specificProduct.getCombosession_list() != null && !specificProduct.getCombosession_list().isEmpty()) {
                                // The combo screen receives the place, menu, product and case; the
                                // cart is changed there, not here.
                                Bundle bundle = new Bundle();
                                bundle.putSerializable(FragmentListOfProducts.PLACE_MODEL, placeModel);
                                bundle.putSerializable(FragmentListOfProducts.MENU_MODEL, menuModel);
                                bundle.putSerializable(FragmentListOfProducts.PRODUCT_MODEL, specificProduct);
                                bundle.putInt(FragmentListOfProducts.BUNDLE_CURRENT_CASE, currentCase);
                                fragmentCallback.requestFragment(new FragmentComboMenuItem(), bundle);


                            } else {
                                // Adds the product to the cart for the current case or raises its
                                // quantity; on completion the rows are redrawn and the cart shown
                                // if needed.
                                SearchLocalUtils.addOrIncreaseItemTable(myGetActivity(), placeModel, specificProduct, currentListArray, position, currentCase, null, new CallbackCarrinho() {
                                    @Override
                                    public void onAction() {
                                        refreshRecyclerView();
                                        showCarrinhoIfNeed();
                                    }
                                });
                            }


                        }
                    });
                }

                @Override
                public void onAbrirTemporizador() {
                    // Opens the delivery timer screen instead of adding.
                    fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                }
            });

        } else {
            startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));
        }


    }


    /**
     * Hands the item to SearchLocalUtils.removeItemTable for the current case; unlike adding, no
     * login, opening or address check runs first.
     */
    @Override
    public void onItemRemoved(SpecificProduct item, int position) {
        SearchLocalUtils.removeItemTable(item, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        });

    }

    /**
     * Opens the extras dialog, keeping earlier checks. On OK the delivery data is saved for the
     * current case, because the checks were changed on the models in place.
     */
    @Override
    public void onAdicional(SpecificProduct item, final int position) {
        showDialogAdicionais(position, false, new CallbackAdicional() {
            @Override
            public void onAdicional(int position) {
                SocialPlaceApp.getGlobalContext().saveDelivery(currentCase);
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        });

    }

    /**
     * Favoriting needs a login; the sections are rebuilt afterwards so the row shows the new
     * state.
     */
    @Override
    public void onFavorite(SpecificProduct item, final int position) {

        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            SearchLocalUtils.onItemFavorite(item, new CallbackCarrinho() {
                @Override
                public void onAction() {
                    notifySectionChanged();
                }
            });
        } else {
            startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));
        }

    }

    /**
     * Adapter errors get no handling here.
     */
    @Override
    public void onMyRecyclerViewError(SpecificProduct item, int position) {

    }

    /**
     * Rebuilds the sections of the attached product adapter from its current list and redraws it.
     * The cast holds because every adapter set on rv_specificProduct in this class is a
     * ListAdapterSpecificProduct.
     */
    private void notifySectionChanged() {
        if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
            ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged();
            rv_specificProduct.getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * A long press on add opens a quantity popup. A quantity of 0 removes the item from the cart
     * through removeAllItemTable. A positive quantity passes the same pending-order, order-type
     * and address checks as a tap and then goes to addOrIncreaseItemTableQuant. Combo products are
     * ignored, and a login is required.
     */
    @Override
    public void onItemAddedLongClick(final SpecificProduct item, final int position) {


        if (SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {

            // Combo products get no quantity popup.
            if (item.getCombosession_list() != null && !item.getCombosession_list().isEmpty())
                return;

            if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
                return;
            }
            SearchLocalUtils.longClickPopup(item, menuModel, myGetActivity(), myGetActivity().getLayoutInflater(), new SearchLocalUtils.PopupQuantCallback() {
                @Override
                public void OnQuantidadeEscolhida(final int quantidade) {
                    // Removal errors are printed and reported without stopping the screen.
                    if (quantidade == 0) {
                        try {

                            SearchLocalUtils.removeAllItemTable(item, currentCase, new CallbackCarrinho() {
                                @Override
                                public void onAction() {
                                    refreshRecyclerView();
                                    showCarrinhoIfNeed();
                                }
                            });
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            Crashlytics.logException(ex);
                        }

                    } else if (quantidade > 0) {
                        verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                            @Override
                            public void onNovoItemPodeSerAdicionado(int position) {
                                chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                                    @Override
                                    public void onCaseChoosed() {
                                        CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                            @Override
                                            public void onEnderecoAtendeAdicionarItem() {
                                                // Reruns the enclosing onCaseChoosed after the
                                                // address check succeeds, like the single-tap path.
                                                // atendeBairro is then ATENDE_BAIRRO_ATENDE, so the
                                                // quantity is applied.
                                                onCaseChoosed();
                                            }
                                        };
                                        if (currentCase == FragmentPlaceCardapioBase.CASE_DELIVERY || currentCase == FragmentPlaceCardapioBase.CASE_BOOKING) {

                                            if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO) {
                                                verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                return;
                                            } else if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_ATENDE) {
                                                verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                return;
                                            }
                                        }
                                        List<SpecificProduct> currentListArray = !isSearch && !isFiltering ? listOfProductsLoaded : listOfProductsLoaded;
                                        // The product is resolved after the checks, so it comes
                                        // from the list as it is when the quantity is applied.
                                        SpecificProduct specificProduct = currentListArray.get(position);
                                        SearchLocalUtils.addOrIncreaseItemTableQuant(myGetActivity(), placeModel, specificProduct, quantidade, currentListArray, position, currentCase, null, new CallbackCarrinho() {
                                            @Override
                                            public void onAction() {
                                                refreshRecyclerView();
                                                showCarrinhoIfNeed();
                                            }
                                        });
                                    }
                                });
                            }

                            @Override
                            public void onAbrirTemporizador() {
                                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                            }
                        });
                    }
                }
            });
        } else {
            startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));
        }


    }


    /**
     * A long press on remove hands the item to removeAllItemTable for the current case, then
     * redraws the rows and shows the cart if needed.
     */
    @Override
    public void onItemRemovedLongClick(SpecificProduct item, int position) {

        SearchLocalUtils.removeAllItemTable(item, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                refreshRecyclerView();
                showCarrinhoIfNeed();
            }
        });

    }


    /**
     * Two results reach this fragment. A product list under REQUEST_CARROSSEL replaces
     * listOfProductsLoaded and is handed to the adapter; a new address under
     * AddressUtil.REQUEST_CHANGE_ADDRESS reruns the address check.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CARROSSEL && resultCode == Activity.RESULT_OK) {
            String productList = data.getStringExtra("PRODUCT_LIST");
            if (productList != null && !productList.isEmpty()) {
                // Both branches parse the returned JSON into a new list and pass it to
                // sectionChanged, so the adapter and the field agree.
                if (!isSearch && !isFiltering) {
                    listOfProductsLoaded = (List<SpecificProduct>) SocialUtils.jsonToObject(productList, new TypeToken<List<SpecificProduct>>() {}.getType());
                    if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
                        ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged(listOfProductsLoaded);
                        rv_specificProduct.getAdapter().notifyDataSetChanged();
                    }
                } else {
                    listOfProductsLoaded = (List<SpecificProduct>) SocialUtils.jsonToObject(productList, new TypeToken<List<SpecificProduct>>() {}.getType());
                    for (SpecificProduct specificProduct : listOfProductsLoaded) {
                        for (SpecificProduct otherProduct : listOfProductsLoaded) {
                            if (specificProduct.get_id().equals(otherProduct.get_id()) && specificProduct.isPromotion_item() == otherProduct.isPromotion_item())
                                specificProduct.setFavorite(otherProduct.isFavorite());
                        }
                    }
                    if (rv_specificProduct != null && rv_specificProduct.getAdapter() != null) {
                        ((ListAdapterSpecificProduct) rv_specificProduct.getAdapter()).sectionChanged(listOfProductsLoaded);
                        rv_specificProduct.getAdapter().notifyDataSetChanged();
                    }
                }

            }
            // The cart is shown if needed even when no list came back.
            showCarrinhoIfNeed();

        } else if (requestCode == AddressUtil.REQUEST_CHANGE_ADDRESS && resultCode == Activity.RESULT_OK) {
            // With a null callback, the recheck only updates atendeBairro. The add that led to the
            // address change is not resumed, so the user adds the item again.
            verificaAtendimentoComOpcoesDeEndereco(null);
        }
    }

    /**
     * Checks whether the place serves the user's address, with a progress dialog that every
     * outcome dismisses. Success sets atendeBairro to ATENDE_BAIRRO_ATENDE and runs the callback.
     * Changing the address opens an address screen under request code
     * AddressUtil.REQUEST_CHANGE_ADDRESS and resets atendeBairro to ATENDE_BAIRRO_NAO_VERIFICADO.
     * Cancelling also resets it to ATENDE_BAIRRO_NAO_VERIFICADO, and an error closes this fragment.
     */
    void verificaAtendimentoComOpcoesDeEndereco(final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem) {
        // The dialog is shown before the asynchronous check, and each callback below closes it.
        showProgressDialog(true, "Verificando área de atendimento...");
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(myGetActivity(), placeModel, new CallbackVerificarEndereco() {
            @Override
            public void onSucess() {
                showProgressDialog(false, null);
                atendeBairro = AddressUtil.ATENDE_BAIRRO_ATENDE;
                if (callbackOnEnderecoAtendeAdicionarItem != null)
                    callbackOnEnderecoAtendeAdicionarItem.onEnderecoAtendeAdicionarItem();
            }

            @Override
            public void onChangeAddress() {
                showProgressDialog(false, null);
                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                // The activity is started from the fragment, so its result comes back to this
                // fragment's onActivityResult.
                FragmentListOfProducts.this.startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onChangeAddressFirstTime() {
                showProgressDialog(false, null);
                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                // The first-time path opens the screen for a new address instead of the address
                // list.
                Intent intent = new Intent(myGetActivity(), ActivityNovoEndereco.class);
                FragmentListOfProducts.this.startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onCanceled() {

                showProgressDialog(false, null);
                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
            }

            @Override
            public void onError(String message) {
                showProgressDialog(false, null);
                // An error closes this screen, not just the dialog.
                fragmentCallback.requestSuicide();
            }
        });
    }


    /**
     * Opens or closes the right-hand drawer. openDrawer throws when no drawer panel has that
     * gravity, as after the panel is removed for a menu without subtypes; the exception is logged
     * and nothing happens.
     */
    public void toggleFilterDrawer() {
        try {
            if (drawer.isDrawerOpen(Gravity.RIGHT))
                drawer.closeDrawer(Gravity.RIGHT);
            else
                drawer.openDrawer(Gravity.RIGHT);
        } catch (Exception ex) {
            Crashlytics.logException(ex);
        }
    }

    /**
     * While the drawer is open, back closes it and is consumed; otherwise returning false lets the
     * host handle back.
     */
    @Override
    public boolean onBackPressedFragment() {
        if (drawer != null && drawer.isDrawerOpen(Gravity.RIGHT)) {
            toggleFilterDrawer();
            return true;
        } else
            return false;

    }
}
