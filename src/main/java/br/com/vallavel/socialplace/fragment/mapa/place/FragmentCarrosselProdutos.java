/*
 * Shows one menu category's products in a horizontal, scaling carousel and lets a signed-in user
 * add, remove, favourite or set quantities of them in the local cart. newInstance packs the start
 * position, order case, area-check status and JSON copies of the product list, menu and place into
 * the arguments. onCreate decodes them, and onCreateView builds the header and the carousel,
 * falling back to the place list when data is missing. Adding runs a chain of checks, each
 * continuing only in its callback. The inherited atendeBairro field carries the delivery-area
 * result between passes and across the address screens opened for result, and each direct cart
 * change ends by refreshing the adapter and calling showCarrinhoIfNeed.
 */
package br.com.vallavel.socialplace.fragment.mapa.place;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.CoordinatorLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMain;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityNovoEndereco;
import br.com.vallavel.socialplace.activity.ActivitySocialLogin;
import br.com.vallavel.socialplace.adapter.listadapter.DiscreteScrollViewAdapterSpecificProduct;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewSpecificProductClickListener;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.delivery.FragmentTemporizadorDelivery;
import br.com.vallavel.socialplace.interfaces.CallbackCarrinho;
import br.com.vallavel.socialplace.interfaces.CallbackOnEnderecoAtendeAdicionarItem;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarOutrosPedidos;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.MenuModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.crashlytics.android.Crashlytics;
import com.google.gson.reflect.TypeToken;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.Pivot;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click listener for its own adapter, so the adapter's add, remove, favourite and
 * long-click events land in the methods below. onItemClick, onAdicional, onMyRecyclerViewError and
 * onItemRemovedLongClick are left empty, so those events have no effect here.
 */
public class FragmentCarrosselProdutos extends FragmentBaseEscolherTipoDoPedido implements RecyclerViewSpecificProductClickListener<SpecificProduct>{

    /**
     * Request code used when opening either address screen; onActivityResult matches it to start a
     * new area check.
     */
    private static final int REQUEST_CHANGE_ADDRESS = 158;
    CoordinatorLayout clCarrossel;
    ImageView ivCategoria;
    TextView tvCategoria;
    ImageButton ibVoltar;

    DiscreteScrollView scrollView;

    /**
     * Holds either the marker text "menu_favorito" for the favourites menu or the full category
     * image address; the adapter receives whichever value initViews set.
     */
    String urlCategoriaDefault;

    MenuModel menuModel;
    PlaceModel placeModel;

    /**
     * Index of the product to centre on first; it is -1 when the argument is missing, which makes
     * initViews leave for the place list.
     */
    int posicao;
    /**
     * Source list that loadMoreProducts pages from, read from index current_index_list onward.
     */
    List<SpecificProduct> productList = new ArrayList<>();
    /**
     * Backing list of the carousel adapter, replaced in onCreate by the decoded JSON list. The
     * cart helpers receive this list, and the position handed back by the order check indexes into
     * it.
     */
    List<SpecificProduct> productListLoaded = new ArrayList<>();

    /**
     * With PAGE_SIZE 10, loadMoreProducts moves at most ten products per call, and
     * current_index_list records where the next call resumes.
     */
    int PAGE_SIZE = 10;
    int current_index_list = 0;

    public static final String BUNDLE_POSICAO = "posicao";
    public static final String BUNDLE_SPECIFIC_PRODUCT = "specific_product";

    /**
     * The models and the list travel as JSON strings and are decoded in onCreate, so the keys
     * written here must match the ones read there. showActionBar is set to false on the instance
     * before it is returned.
     */
    public static FragmentCarrosselProdutos newInstance(int verificacaoBairro, int _posicao, int _currentCase, String _productList, String _menu, String _placeModel) {

        FragmentCarrosselProdutos fragment = new FragmentCarrosselProdutos();
        fragment.showActionBar = false;
        Bundle args = new Bundle();
        args.putInt("verificacao_bairro", verificacaoBairro);
        args.putInt(BUNDLE_POSICAO, _posicao);
        args.putInt("CASE", _currentCase);
        args.putString("bundle_list_products", _productList);
        args.putString("menu_model", _menu);
        args.putString("place_model", _placeModel);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            Bundle bundle = getArguments();
            // Defaults to ATENDE_BAIRRO_NAO_VERIFICADO when the caller passed nothing, so the
            // first add then runs the delivery-area check.
            atendeBairro = bundle.getInt("verificacao_bairro", AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO);

            posicao = bundle.getInt(BUNDLE_POSICAO, -1);
            // currentCase is inherited state and is -1 when absent. Later it decides whether the
            // area check applies; that check is skipped only for CASE_COMANDA.
            currentCase = bundle.getInt("CASE", -1);

            String json_productList = bundle.getString("bundle_list_products");
            // The anonymous TypeToken subclass captures the full generic type
            // List<SpecificProduct>, which a plain class literal cannot express.
            productListLoaded = (List<SpecificProduct>) SocialUtils.jsonToObject(json_productList, new TypeToken<List<SpecificProduct>>(){}.getType());

            String json_menuModel = bundle.getString("menu_model");
            menuModel = SocialUtils.jsonToObject(json_menuModel, MenuModel.class);

            String json_placeModel = bundle.getString("place_model");
            placeModel = SocialUtils.jsonToObject(json_placeModel, PlaceModel.class);
        } catch (Exception e) {
            // Any failure while reading or decoding, including missing arguments, sends the user
            // to the place list and logs the exception. Fields not yet assigned keep their
            // defaults.
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(),null);
            Crashlytics.logException(e);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.fragment_carrossel, container, false);
        initViews(view);
        return view;
    }

    private void initViews(View v) {
        ivCategoria = (ImageView) v.findViewById(R.id.iv_categoria);
        tvCategoria = (TextView) v.findViewById(R.id.tv_actionbar_cadastro);
        ibVoltar = (ImageButton) v.findViewById(R.id.ib_voltar);

        // Shows the menu type as the first title; the favourites branch below replaces it.
        if (menuModel != null)
            tvCategoria.setText(menuModel.getType());

        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The carousel is built only when a start position, a non-empty decoded list and a menu
        // model are all present. Otherwise the user is sent to the place list.
        if (posicao != -1 && (currentCase != -1 || menuModel != null) && productListLoaded != null && !productListLoaded.isEmpty() && menuModel != null) {
            // The favourites menu uses a local drawable and a fixed title instead of a downloaded
            // category image. getCategoria_id must be non-null here, or this call throws.
            if(menuModel.getCategoria_id().equalsIgnoreCase("menu_favorito")){
                urlCategoriaDefault = "menu_favorito";
                ivCategoria.setImageResource(R.drawable.navbar_favoritos);
                tvCategoria.setText("Meus Produtos Favoritos");
            }else{
                // Other categories prefix the photo path with a fixed server base and load the
                // result through Glide at immediate priority.
                urlCategoriaDefault = "https://api.shop-api.example:443/" + menuModel.getCategoria_photo();
                Glide.with(this)
                        .load(urlCategoriaDefault)
                        .apply(new RequestOptions().priority(Priority.IMMEDIATE))
                        .into(ivCategoria);
            }


            populateMyAdapter(v);
        } else {
            fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
        }
    }

    private void populateMyAdapter(View v) {
        clCarrossel = (CoordinatorLayout) v.findViewById(R.id.cl_carrossel);
        scrollView = (DiscreteScrollView) v.findViewById(R.id.picker);

        // With slide-on-fling enabled, a fling faster than the 2400 threshold can carry the
        // carousel across several items. Each item change animates over 250 ms.
        scrollView.setSlideOnFling(true);
        scrollView.setSlideOnFlingThreshold(2400);
        scrollView.setItemTransitionTimeMillis(250);
        // Items scale between 0.95 and 1.15 about their centre, so the item in the middle appears
        // largest.
        scrollView.setItemTransformer(new ScaleTransformer.Builder()
                .setMaxScale(1.15f)
                .setMinScale(0.95f)
                .setPivotX(Pivot.X.CENTER)
                .setPivotY(Pivot.Y.CENTER)
                .build());

        scrollView.setAdapter(new DiscreteScrollViewAdapterSpecificProduct(myGetActivity(), productListLoaded,urlCategoriaDefault,this));

        // Centres the carousel on the item at posicao before the user scrolls.
        scrollView.scrollToPosition(posicao);
    }

    /**
     * Example: with 23 products and a fresh index, three calls add 10, 10 and 3 items. A fourth
     * call adds none but still refreshes the adapter.
     */
    private void loadMoreProducts() {
        for (int i = 0; i < PAGE_SIZE && current_index_list < productList.size(); i++) {
            productListLoaded.add(productList.get(current_index_list));
            current_index_list++;
        }
        notifySectionChanged();
    }

    @Override
    public void onItemClick(SpecificProduct item, int position) {

    }

    @Override
    public void onItemRemoved(final SpecificProduct item, final int position) {


        // The removal is handed to SearchLocalUtils for the current order case. The carousel
        // refreshes only when its callback fires.
        SearchLocalUtils.removeItemTable(item, currentCase, new CallbackCarrinho() {
            @Override
            public void onAction() {
                // These null checks cover a callback that arrives after the view is gone or before
                // the adapter was set.
                if (scrollView != null && scrollView.getAdapter()!= null) {
                    scrollView.getAdapter().notifyDataSetChanged();
                    showCarrinhoIfNeed();
                }
            }
        });
    }

    /**
     * Casts to the concrete adapter and does the same refresh as the cart callbacks, but without
     * showing the cart.
     */
    private void notifySectionChanged() {
        if (scrollView != null && scrollView.getAdapter()!= null) {
            ((DiscreteScrollViewAdapterSpecificProduct) scrollView.getAdapter()).notifyDataSetChanged();
        }
    }

    /**
     * The steps run in this order: login, place open, other open orders, order type, delivery area
     * (except CASE_COMANDA), and then combo screen or direct add. Each step continues only through
     * its callback.
     */
    @Override
    public void onItemAdded(final SpecificProduct item, final int position) {
        // A user who is not signed in gets the login screen, and nothing is added.
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {
            if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
            } else {
                // The callback's own position parameter shadows the outer one, and it is this
                // value that indexes productListLoaded below. onAbrirTemporizador instead opens
                // the delivery timer screen, and the item is not added.
                verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                    @Override
                    public void onNovoItemPodeSerAdicionado(final int position) {
                        // chooseCase is inherited; the listener runs once an order type is
                        // settled.
                        chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                            @Override
                            public void onCaseChoosed() {

                                // After the address is confirmed, the flow re-enters
                                // onCaseChoosed. Because success sets atendeBairro to
                                // ATENDE_BAIRRO_ATENDE, the second pass skips the area check and
                                // adds the item.
                                CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                    @Override
                                    public void onEnderecoAtendeAdicionarItem() {
                                        onCaseChoosed();
                                    }
                                };

                                // Every case except CASE_COMANDA needs the delivery area to be
                                // checked first
                                if (currentCase != FragmentPlaceCardapioBase.CASE_COMANDA) {
                                    // ATENDE_BAIRRO_NAO_VERIFICADO and ATENDE_BAIRRO_NAO_ATENDE both
                                    // force an area check. Only ATENDE_BAIRRO_ATENDE, set after a
                                    // successful check, lets the item through.
                                    if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO) {
                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                        return;
                                    } else if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_ATENDE) {
                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                        return;
                                    }
                                }


                                // Throws if the position from the callback lies outside
                                // productListLoaded.
                                SpecificProduct product = productListLoaded.get(position);


                                // Products with combo sections go to the combo screen, with the
                                // place, menu, product and case as extras; the cart is not changed
                                // here.
                                if (product.getCombosession_list() != null && !product.getCombosession_list().isEmpty()) {
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("place_model", placeModel);
                                    bundle.putSerializable("menu_model", menuModel);
                                    bundle.putSerializable("product_model", product);
                                    bundle.putInt("current_case", currentCase);


                                    fragmentCallback.requestFragment(new FragmentComboMenuItem(), bundle);
                                } else {
                                    // Products without combo sections are added directly, or their
                                    // count is raised, against the same list and position.
                                    SearchLocalUtils.addOrIncreaseItemTable(myGetActivity(), placeModel, product, productListLoaded, position, currentCase, null, new CallbackCarrinho() {
                                        @Override
                                        public void onAction() {
                                            if (scrollView != null && scrollView.getAdapter() != null) {
                                                scrollView.getAdapter().notifyDataSetChanged();
                                                showCarrinhoIfNeed();
                                            }
                                        }
                                    });
                                }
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
        else{
            startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));

        }
    }

    @Override
    public void onAdicional(SpecificProduct item, int position) {

    }

    /**
     * Favouriting needs login. The adapter refreshes to show the new state, but the cart is not
     * shown.
     */
    @Override
    public void onFavorite(final SpecificProduct item, int position) {

        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {

            SearchLocalUtils.onItemFavorite(item, new CallbackCarrinho() {
                @Override
                public void onAction() {
                    if (scrollView != null
                            && scrollView.getAdapter() != null) {
                        scrollView.getAdapter().notifyDataSetChanged();

                    }
                }
            });
        }else {
            startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));
        }
    }

    @Override
    public void onMyRecyclerViewError(SpecificProduct item, int position) {

    }

    @Override
    public void onItemAddedLongClick(final SpecificProduct item, final int position) {
        if(SocialPlaceApp.getGlobalContext().isUserLoggedIn()) {

            // Long-click quantity entry is offered only for products without combo sections; for
            // combo products the long click does nothing.
            if (item.getCombosession_list() == null || item.getCombosession_list().isEmpty()) {

                if (!PlaceModel.verifyIsOpenForDeliveryOrAgendaOrComanda(placeModel)) {
                    showDialogErro(getResources().getString(R.string.estabelecimento_indisponivel_momento, getResources().getString(R.string.app_name)));
                } else {
                    // The popup reports the chosen quantity through OnQuantidadeEscolhida.
                    SearchLocalUtils.longClickPopup(item, menuModel, myGetActivity(), myGetActivity().getLayoutInflater(), new SearchLocalUtils.PopupQuantCallback() {
                        @Override
                        public void OnQuantidadeEscolhida(final int quant) {

                            // Zero removes every unit of the product without any open, order-type
                            // or area check. A negative value matches neither branch and is
                            // ignored.
                            if (quant == 0) {
                                // Exceptions from the removal are logged, so they do not propagate
                                // out of the popup callback.
                                try {
                                    SearchLocalUtils.removeAllItemTable(item, currentCase, new CallbackCarrinho() {
                                        @Override
                                        public void onAction() {
                                            if (scrollView != null
                                                    && scrollView.getAdapter() != null) {
                                                scrollView.getAdapter().notifyDataSetChanged();
                                                showCarrinhoIfNeed();
                                            }

                                        }
                                    });

                                } catch (Exception e) {
                                    e.printStackTrace();
                                    Crashlytics.logException(e);
                                }
                            } else if (quant > 0) {
                                // A positive quantity goes through the same order, case and area
                                // gates as a single add.
                                verificarOutrosPedidos(position, placeModel, new CallbackVerificarOutrosPedidos() {
                                    @Override
                                    public void onNovoItemPodeSerAdicionado(final int position) {
                                        chooseCase(placeModel, false, null, new OnCaseChoosedListener() {
                                            @Override
                                            public void onCaseChoosed() {


                                                // This callback works as in onItemAdded: after the
                                                // area check succeeds, the flow re-runs with
                                                // atendeBairro set to ATENDE_BAIRRO_ATENDE and the
                                                // chosen quantity is added.
                                                CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem = new CallbackOnEnderecoAtendeAdicionarItem() {
                                                    @Override
                                                    public void onEnderecoAtendeAdicionarItem() {
                                                        onCaseChoosed();
                                                    }
                                                };

                                                // Every case except CASE_COMANDA needs the delivery area to be
                                                // checked first
                                                if (currentCase != FragmentPlaceCardapioBase.CASE_COMANDA) {
                                                    if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO) {
                                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                        return;
                                                    } else if (atendeBairro == AddressUtil.ATENDE_BAIRRO_NAO_ATENDE) {
                                                        verificaAtendimentoComOpcoesDeEndereco(callbackOnEnderecoAtendeAdicionarItem);
                                                        return;
                                                    }
                                                }

                                                // Unlike onItemAdded, this path has no combo branch,
                                                // because combo products were excluded before the
                                                // popup opened.
                                                SpecificProduct product = productListLoaded.get(position);
                                                // quant is passed so the whole chosen amount is
                                                // applied in one call.
                                                SearchLocalUtils.addOrIncreaseItemTableQuant(myGetActivity(), placeModel, product, quant, productListLoaded, position, currentCase, null, new CallbackCarrinho() {
                                                    @Override
                                                    public void onAction() {
                                                        if (scrollView != null
                                                                && scrollView.getAdapter() != null) {
                                                            scrollView.getAdapter().notifyDataSetChanged();
                                                            showCarrinhoIfNeed();
                                                        }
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
                }
            }
        }
        else {
            startActivity(new Intent(myGetActivity(), ActivitySocialLogin.class));
        }
    }

    @Override
    public void onItemRemovedLongClick(SpecificProduct item, int position) {

    }

    /**
     * Delegates to the host activity, which must be an ActivityMain, or the cast throws.
     */
    public void onBackPressed() {
        ((ActivityMain)getActivity()).onBackPressed();
    }

    /**
     * Every outcome hides the progress dialog shown here. atendeBairro becomes ATENDE_BAIRRO_ATENDE
     * only on success and ATENDE_BAIRRO_NAO_VERIFICADO on every other outcome except error.
     */
    void verificaAtendimentoComOpcoesDeEndereco(final CallbackOnEnderecoAtendeAdicionarItem callbackOnEnderecoAtendeAdicionarItem) {
        showProgressDialog(true, "Verificando área de atendimento...");

        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(myGetActivity(), placeModel, new CallbackVerificarEndereco() {
            @Override
            public void onSucess() {
                showProgressDialog(false, null);
                // Setting this before calling back is what lets the re-entered onCaseChoosed pass
                // the area gate.
                atendeBairro = AddressUtil.ATENDE_BAIRRO_ATENDE;
                // The callback is null when the check was started from onActivityResult, so a
                // successful re-check there only records the status and adds nothing.
                if(callbackOnEnderecoAtendeAdicionarItem != null){
                    callbackOnEnderecoAtendeAdicionarItem.onEnderecoAtendeAdicionarItem();
                }
            }

            @Override
            public void onChangeAddress() {
                showProgressDialog(false, null);
                // Resets to ATENDE_BAIRRO_NAO_VERIFICADO so the next add re-checks the area after the
                // user edits the address.
                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onChangeAddressFirstTime() {
                // The first-time path opens the new-address form instead of the address list, with
                // the same request code.
                showProgressDialog(false, null);
                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                Intent intent = new Intent(myGetActivity(), ActivityNovoEndereco.class);
                startActivityForResult(intent, REQUEST_CHANGE_ADDRESS);
            }

            @Override
            public void onCanceled() {
                // Cancelling only resets the status, and the pending item is dropped.
                showProgressDialog(false, null);
                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;

            }

            @Override
            public void onError(String msgError) {
                // On error, atendeBairro keeps its previous value, and the request goes to
                // fragmentCallback.requestSuicide.
                showProgressDialog(false, null);
                fragmentCallback.requestSuicide();
            }
        });

    }

    /**
     * Navigates to the place list, the same destination used when the arguments cannot be read.
     */
    private void finish() {
        fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed address triggers the re-check. A cancelled address screen leaves
        // atendeBairro at ATENDE_BAIRRO_NAO_VERIFICADO.
        if (requestCode == REQUEST_CHANGE_ADDRESS && resultCode == Activity.RESULT_OK) {
            // Passes null, so a confirmed address re-runs the check but does not add the item
            // automatically. A later add then finds ATENDE_BAIRRO_ATENDE and passes the area gate.
            verificaAtendimentoComOpcoesDeEndereco(null);
        }
    }
}
