/*
 * Shows the current cart for one place and checks it against the server before the user can pay,
 * for the delivery, booking or comanda choice held in the global delivery user. onCreate reads the
 * shared cart list and the place argument and trims quantities to server stock. Each onResume
 * disables payment and calls atualizarDados, which checks the address, refreshes the user, picks a
 * coupon and calls orderCartProductValidate. Its success stores the total, coupon and fee, then
 * atualizarTela reloads item prices, redraws and re-enables payment. Cart edits from the adapter
 * restart a two-second timer that runs this chain again, and processandoPedido gates taps while it
 * runs.
 */
package br.com.vallavel.socialplace.fragment.mapa.place.delivery;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.activity.ActivityMeusEnderecos;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery;
import br.com.vallavel.socialplace.activity.ActivityPagarContaDelivery2;
import br.com.vallavel.socialplace.adapter.listadapter.ListAdapterCarrinho;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewCarrinhoListener;
import br.com.vallavel.socialplace.adapter.listadapter.RecyclerViewComboListener;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.FragmentBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentListOfPlaces;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapio;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentUpdateComboMenuItem;
import br.com.vallavel.socialplace.interfaces.CallbackVerificarEndereco;
import br.com.vallavel.socialplace.models.place.DeliveryModel;
import br.com.vallavel.socialplace.models.user.User;
import br.com.vallavel.socialplace.models.user.UserAddress;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.api.UserService;
import br.com.vallavel.socialplace.services.api.WebServiceInterface;
import br.com.vallavel.socialplace.services.model.CouponModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.ProductValidate;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.AddressUtil;
import br.com.vallavel.socialplace.utils.GeocodeUtil;
import br.com.vallavel.socialplace.utils.Mask;
import br.com.vallavel.socialplace.utils.SocialUtils;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Acts as both the cart-row listener (quantity and removal changes) and the combo listener for the
 * adapter built in atualizarTela, so list edits and combo edits come back here.
 */
public class FragmentMeuPedidoCarrinho extends FragmentBase
        implements RecyclerViewCarrinhoListener, RecyclerViewComboListener<TableOrderedModel> {

    /**
     * The same key carries the place in the fragment arguments and in the payment intents started
     * from escolherFormaDePagamento.
     */
    public final static String BUNDLE_MESA = "bundle_mesa";

    /**
     * Quiet period after the last cart edit before the order is checked again; onListChanged turns
     * 2 into a 2000 ms delay.
     */
    private static final int SEGUNDOS_SEM_ALTERAR = 2;

    /**
     * A new adapter is built on every successful price check in atualizarTela, so this field
     * always points at the latest list binding.
     */
    private ListAdapterCarrinho listAdapter;

    private RecyclerView lv_pedidos;
    /**
     * Taken once in onCreate from the global delivery user and not fetched again; the stock check
     * in onCreate and the empty-cart check in onListChanged both read this reference.
     */
    private List<TableOrderedModel> listOfOrders;

    //estabelecimento
    private PlaceModel place;
    private TextView tvNomeRestaurante;
    private EditText etObservacao;
    private TextView tv_price;
    private TextView tvPhone;
    private View bt_pagar_conta;
    private TextView tempoEsperado;
    private TextView tvMyLocationAddress;
    private LinearLayout llObservacao;
    private LinearLayout llAddress;
    private LinearLayout llPhone;
    private LinearLayout btCupom;
    private LinearLayout llCupomDesconto;
    private LinearLayout llTaxaDeEntrega;
    private TextView tvValorCupom;
    private TextView tvTaxaDeEntrega;
    private TextView tvLabelValorTotal;
    private ImageView ivCupomImagem;
    private TextView tvCupomTexto;
    private View llAdicionarItens;
    private View containerMain;
    private View containerMainProgress;

    /**
     * Shown by disablePagamento and hidden by enablePagamento, so it is visible exactly while a
     * server check is in progress.
     */
    private View pagamentoProgressContainer;

    private LinearLayout containerMaiorPagamento;
    private RelativeLayout rlMain;
    /**
     * Coupon id for which the "Cupom confirmado" popup was last shown. Because every refresh runs
     * the validation again, this stops the popup reappearing for the same coupon; it starts empty,
     * so the first non-empty id shows it.
     */
    private String cupomIdLastPopup = "";

    //Constants
    public static final int REQUEST_DELIVERY_PAGAMENTO = 164;

    /**
     * Read only in atualizarTela in this class: when true, a successful price check asks the
     * fragment callback for requestMassSuicide(99). Being static, the value is shared by every
     * instance of this fragment.
     */
    public static boolean massSuicideDelivery = false;

    /**
     * Debounce pair for cart edits: onListChanged removes and re-posts the runnable, and onPause
     * removes it so no check starts while the fragment is paused.
     */
    Handler parouDeAlterarPedidoHandler = new Handler();

    /**
     * Runs only after SEGUNDOS_SEM_ALTERAR seconds pass without another edit.
     */
    Runnable parouDeAlterarPedidoRunnable = new Runnable() {
        @Override
        public void run() {
            usuarioParouDeAlterarPedido();
        }
    };

    /**
     * Starts true so taps on coupon, observation, phone and pay are ignored until the first
     * enablePagamento; disablePagamento sets it back to true before each server check.
     */
    private boolean processandoPedido = true;
    /**
     * Part of the pay button's condition together with the address check; when false the tap opens
     * the address screen instead of payment.
     */
    private boolean availableDelivery = true;

    /**
     * Set from the server fee in orderCartProductValidate for delivery and booking and forced to
     * zero for comanda; sent to the payment screens as the "fee" extra.
     */
    private double delivery_fee;
    /**
     * Holds the current coupon entry or removal dialog so a new one can dismiss the old,
     * orderCartProductValidate can close it, and a coupon error can show it again for another try.
     */
    protected MaterialDialog mDialogCupom;
    /**
     * Set from the server's adjusted total in orderCartProductValidate and replaced by the
     * coupon's totalComDesconto in updateTotalPrice when a coupon is stored; sent to the payment
     * screens as the "bill" extra.
     */
    private double totalPrice;

    /**
     * Stores the place as a serializable argument under BUNDLE_MESA; onCreate reads it back into
     * the place field, which escolherFormaDePagamento later replaces with a freshly loaded copy.
     */
    public static FragmentMeuPedidoCarrinho newInstance(PlaceModel mesa) {
        FragmentMeuPedidoCarrinho fragment = new FragmentMeuPedidoCarrinho();

        Bundle args = new Bundle();

        args.putSerializable(BUNDLE_MESA, mesa);
        fragment.setArguments(args);

        return fragment;
    }
    public static String paylevenID = null;

    /**
     * Runs before the view exists. It binds the shared cart list, reads the place, starts an
     * asynchronous stock check and, when the user has no phone, opens the phone dialog at once.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        listOfOrders = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();


        // If the argument is absent, place stays null and the stock check below is skipped.
        if (getArguments().get(BUNDLE_MESA) != null) {
            place = (PlaceModel) getArguments().getSerializable(BUNDLE_MESA);
        }
        if (place != null){
            // Validates the cart with no coupon. Each cart row is matched to a result by order id
            // and product id, both compared ignoring case; rows with no order id are never
            // matched.
            PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(place, null), new PagamentoService.OnOrderCartProductValidateLIST() {
                @Override
                public void onSucess(List<ProductValidate> productValidateList) {

                    //verificando validate do produto do mesmo artigo
                    for (TableOrderedModel model : listOfOrders) {
                        for (ProductValidate productValidate : productValidateList) {
                            if (model.getOrder_id() != null && model.getOrder_id().equalsIgnoreCase(productValidate.get_id())
                                    && model.getProduct_id().get_id().equalsIgnoreCase(productValidate.getProduct_id())) {
                                // A matched row has its loader turned off and its plus flag set,
                                // which the flag check below may reverse.
                                model.setStatusLoader(false);
                                model.setStatusPlusApp(true);
                                // Only products that cannot be sold without stock are trimmed.
                                // Example: the cart holds 5, the server reports 3 → quantity
                                // becomes 3 and the plus flag becomes false; a row that can sell
                                // without stock keeps 5.
                                if (!model.getProduct_id().isSale_without_stock() && productValidate.getQuantity() < model.getQuantity()) {
                                    model.setStatusPlusApp(false);
                                    model.setQuantity(productValidate.getQuantity());
                                }
                                // Saved after every matched row, so the stored cart reflects each
                                // trim as it happens.
                                SocialPlaceApp.getGlobalContext().saveDelivery();
                            }
                        }
                    }

                }
                @Override
                public void onError(String erro) {
                    // A failed stock check is only logged; quantities stay as they were and the
                    // rest of the screen still loads.
                    Log.e("FAIL", erro);
                }
            });
        }
        //Solicita o telefone caso o usuario nao tenha um cadastrado
        if (SocialPlaceApp.getGlobalContext().getUser_2().getPhone() == null || SocialPlaceApp.getGlobalContext().getUser_2().getPhone().isEmpty())
            showDialogPhone();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The action bar is set up before the views are looked up; setUpActionBar depends only on
        // the activity's action bar, not on this layout.
        View contentView = inflater.inflate(R.layout.activity_meus_pedidos_delivery, container, false);

        setUpActionBar();

        //findViewsById
        rlMain = (RelativeLayout) contentView.findViewById(R.id.rl_main);
        tvNomeRestaurante = (TextView) contentView.findViewById(R.id.txt_nome_restaurante);
        tv_price = (TextView) contentView.findViewById(R.id.tv_valor_preco_total);
        lv_pedidos = (RecyclerView) contentView.findViewById(R.id.lv_activity_meus_pedidos_delivery_pedidos);
        etObservacao = (EditText) contentView.findViewById(R.id.txt_observacao);
        llObservacao = (LinearLayout) contentView.findViewById(R.id.ll_observacao);
        bt_pagar_conta = contentView.findViewById(R.id.bt_activity_meus_pedidos_delivery_pagar_conta);
        btCupom = (LinearLayout) contentView.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom);
        tvCupomTexto = (TextView) contentView.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom_texto);
        ivCupomImagem = (ImageView) contentView.findViewById(R.id.bt_activity_meus_pedidos_delivery_cupom_icone);
        tempoEsperado = (TextView) contentView.findViewById(R.id.txt_tempo_esperado);
        llTaxaDeEntrega = (LinearLayout) contentView.findViewById(R.id.ll_taxa_de_entrega);
        tvLabelValorTotal = (TextView) contentView.findViewById(R.id.tvLabelValorTotal);
        containerMaiorPagamento = (LinearLayout) contentView.findViewById(R.id.container_maior_pagamento);
        llCupomDesconto = (LinearLayout) contentView.findViewById(R.id.ll_cupom_desconto);
        tvTaxaDeEntrega = (TextView) contentView.findViewById(R.id.txt_taxa_de_entrega);
        pagamentoProgressContainer = contentView.findViewById(R.id.pagamento_progress_container);
        tvValorCupom = (TextView) contentView.findViewById(R.id.txt_total_desconto);
        llAdicionarItens = (LinearLayout) contentView.findViewById(R.id.llAdicionarItens);
        containerMainProgress = contentView.findViewById(R.id.container_main_progress);
        containerMain = contentView.findViewById(R.id.container_main);
        llAddress = (LinearLayout) contentView.findViewById(R.id.layout_my_location);
        tvMyLocationAddress = (TextView) contentView.findViewById(R.id.tv_my_location_address);
        llPhone = (LinearLayout) contentView.findViewById(R.id.ll_phone);
        tvPhone = (TextView) contentView.findViewById(R.id.tv_phone);

        return contentView;
    }

    /**
     * Handles results of both the payment screens and the address screen, told apart by request
     * code.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_DELIVERY_PAGAMENTO) {
            myGetActivity();
            // A successful payment asks the callback for requestMassSuicide(3), opens the delivery
            // timer fragment and clears its first-popup flag, then returns so the address branch
            // is not tested. Any other payment result falls through with the cart unchanged.
            if (resultCode == Activity.RESULT_OK) {
                fragmentCallback.requestMassSuicide(3);
                fragmentCallback.requestFragment(FragmentTemporizadorDelivery.newInstance(), null);
                FragmentTemporizadorDelivery.abriuPopupPrimeiravez = false;
                super.onActivityResult(requestCode, resultCode, data);
                return;
            }
        }
        // AddressUtil.REQUEST_CHANGE_ADDRESS is the request code used for every start of the
        // address screen. Only an OK result redraws the cart; any other result leaves it as it was.
        if (requestCode == AddressUtil.REQUEST_CHANGE_ADDRESS) {
            myGetActivity();
            if (resultCode == Activity.RESULT_OK) {
                atualizarTela();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public void onPause() {
        super.onPause();
        // Stops a pending debounced check so no server call or redraw is started while the
        // fragment is not in front; Glide image loads for this fragment are paused as well.
        parouDeAlterarPedidoHandler.removeCallbacks(parouDeAlterarPedidoRunnable);
        Glide.with(this).pauseRequests();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Payment is disabled first so the pay button cannot be used while atualizarDados
        // revalidates; the chain ends in enablePagamento once prices are redrawn.
        disablePagamento();
        atualizarDados();
    }

    /**
     * Builds the custom action bar: a title and icon for the current choice, a red "Cancelar
     * pedido" text that opens showDialogSair, and a back button that calls the activity's
     * onBackPressed.
     */
    @Override
    protected void setUpActionBar() {
        reloadActionBar();
        actionBar.setCustomView(R.layout.actionbar_cadastro);
        TextView tvTitle = ((TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro));
        ImageView ivIcon = (ImageView) actionBar.getCustomView().findViewById(R.id.ivActionBarCadastro);
        // currentChoose picks the title. CASE_COMANDA shows the comanda only when one is set,
        // CASE_DELIVERY is "Delivery" and CASE_BOOKING is "Agendamento". Any other value keeps the
        // default title text and icon.
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA && SocialPlaceApp.getGlobalContext().getComanda() != null){
            tvTitle.setText("Conta - Comanda: "+SocialPlaceApp.getGlobalContext().getComanda());
            ivIcon.setImageResource(R.drawable.ic_new_comanda_facil);
            ivIcon.setVisibility(View.VISIBLE);
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY){
            tvTitle.setText("Conta - Delivery");
            ivIcon.setImageResource(R.drawable.ic_new_delivery);
            ivIcon.setVisibility(View.VISIBLE);
        } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING){
            tvTitle.setText("Conta - Agendamento");
            ivIcon.setImageResource(R.drawable.baseline_access_time_black_24);
            // Only the booking icon gets a tint; the comanda and delivery icons are shown with
            // their own colours.
            ivIcon.setColorFilter(ContextCompat.getColor(myGetActivity(), R.color.orange_default), PorterDuff.Mode.SRC_ATOP);
            ivIcon.setVisibility(View.VISIBLE);
        }
        TextView tvRightIcon = (TextView) actionBar.getCustomView().findViewById(R.id.tv_actionbar_cadastro_rightIcon);
        tvRightIcon.setText("Cancelar\npedido");
        tvRightIcon.setVisibility(View.VISIBLE);
        tvRightIcon.setTextColor(ContextCompat.getColor(myGetActivity(), R.color.red_cancelado));
        tvRightIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showDialogSair();
            }
        });

        View ibVoltar = actionBar.getCustomView().findViewById(R.id.ib_voltar);
        ibVoltar.setVisibility(View.VISIBLE);
        ibVoltar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myGetActivity().onBackPressed();
            }
        });
    }

    /**
     * Set once the user removes a coupon through the removal dialog; from then on atualizarDados
     * no longer re-applies an invite or credit coupon automatically for this fragment instance.
     */
    private boolean removeuCupomManualmente = false;
    /**
     * Becomes ATENDE when the address check succeeds and goes back to NAO_VERIFICADO whenever an
     * address change is requested.
     */
    private int atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
    /**
     * Entry point of every refresh. AddressUtil checks whether the place serves the user's address
     * and answers through one of five callbacks: success continues to user refresh and validation,
     * the change callbacks open the address screen, cancel asks what to do, and error returns to
     * the list of places.
     */
    private void atualizarDados() {
        AddressUtil.verificaAtendimentoComOpcoesDeEndereco(myGetActivity(), place, new CallbackVerificarEndereco() {
            @Override
            public void onSucess() {
                // On success, promotion items are checked first so a coupon that conflicts with a
                // promotion is cleared before the code to send is read.
                atendeBairro = AddressUtil.ATENDE_BAIRRO_ATENDE;
                checaItensPromoguide();
                //Forca no update da global do usuario para validacao do first_purshase
                UserService.atualizaUserInfo(FragmentMeuPedidoCarrinho.this.myGetActivity(), new UserService.OnGetUser() {
                    @Override
                    public void onSucess(User user) {
                        
                        // The fresh user replaces the global one before it is read back, so the
                        // invite coupon, credit and first-purchase data below are current.
                        SocialPlaceApp.getGlobalContext().updateUser(user);
                        User userApp = SocialPlaceApp.getGlobalContext().getUser_2();



                        // An empty string means no coupon; it is also what is sent when none is
                        // chosen below.
                        String cupom = "";
                        CouponModel couponModelAplicado = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel();
                        if (couponModelAplicado != null && couponModelAplicado.getCode() != null)
                            cupom = couponModelAplicado.getCode();

                        boolean isIndiqueEganhe = false;

                        // The order is built with the applied code, and setCupom below overwrites
                        // it with whatever code was finally chosen.
                        OrderDeliveryModel orderDelivery = OrderDeliveryModel.createOrderDelivery(FragmentMeuPedidoCarrinho.this.place, cupom);

                        // Automatic coupons apply only when the user has not removed one by hand,
                        // the app is the default app and no coupon is applied. Invite coupon is
                        // taken first and credit overrides it: with both, the credit coupon wins
                        // and isIndiqueEganhe becomes true.
                        if (!removeuCupomManualmente && SocialPlaceApp.getGlobalContext().isDefaultApp())
                            if (("").equals(cupom)){
                                //tem convite e entrou no app
                                if (userApp.getInvite_cupom() != null && !userApp.getInvite_cupom().isEmpty())
                                    cupom = SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom();

                                //tem credito
                                if(userApp.getUser_credit() != null && userApp.getUser_credit().getCredits() != null &&
                                        !userApp.getUser_credit().getCredits().isEmpty()){

                                    cupom = userApp.getUser_credit().getCupom();
                                    isIndiqueEganhe = true;
                                }
                            }

                        orderDelivery.setCupom(cupom);
                        // The flag marks a credit coupon so a server error keeps it in place
                        // instead of clearing it.
                        orderCartProductValidate(orderDelivery, cupom, isIndiqueEganhe);
                    }

                    // A failed user refresh reuses the cached global user by calling onSucess
                    // directly, so validation still runs.
                    @Override
                    public void onError(String error) {
                        //Nada acontece, segue com as informacoes do globalContext
                        onSucess(SocialPlaceApp.getGlobalContext().getUser_2());
                    }
                });
            }

            // Resets the address state and opens the address list; only a RESULT_OK back in
            // onActivityResult redraws the cart.
            @Override
            public void onChangeAddress() {
                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            // Same as onChangeAddress, except the extra asks the address screen to open its
            // registration form straight away.
            @Override
            public void onChangeAddressFirstTime() {

                //Primeira vez que pede para trocar Endereço a tela de cadastro de
                // endereço eh aberta automaticamente

                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
                intent.putExtra("ir_para_cadastro", true);
                startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
            }

            // Hides the progress and asks the user to choose; autoDismiss and outside-touch
            // cancelling are off, so only one of the two buttons closes the dialog.
            @Override
            public void onCanceled() {
                showProgressDialog(false, null);

                new MaterialDialog.Builder(myGetActivity())
                        .content("Deseja realmente cancelar o pedido?")
                        .positiveText("Trocar ou cadastrar endereço")
                        .negativeText("Cancelar pedido e voltar")
                        .autoDismiss(false)
                        .theme(Theme.LIGHT)
                        .canceledOnTouchOutside(false)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                dialog.dismiss();
                                atendeBairro = AddressUtil.ATENDE_BAIRRO_NAO_VERIFICADO;
                                // Keeps the cart and opens the address screen, as onChangeAddress.
                                onClickTrocarEndereco();
                            }
                        }).onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        // Cancelling here empties the whole cart through cleanDelivery before
                        // going back.
                        dialog.dismiss();
                        Toast.makeText(getContext(), "Pedido cancelado.", Toast.LENGTH_LONG).show();
                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                        myGetActivity().onBackPressed();
                   }
                }).show();

            }
            // Any address check error leaves this screen for the list of places.
            @Override
            public void onError(String erro) {
                fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
            }
        });
    }

    /**
     * Scans the cart for promotion items. At the first one it clears any applied coupon, with a
     * warning dialog, and returns, keeping promoguide_id. With no promotion item, or an empty or
     * null cart, promoguide_id is cleared.
     */
    private void checaItensPromoguide() {
        if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder() != null &&
                !SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder().isEmpty())
            for (TableOrderedModel item : SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder()) {
                //Achou um item de promo
                if(item.isPromotion_item()) {
                    //Verifica se tem cupom aplicado e remove o cupom
                    if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel() != null) {
                        new MaterialDialog.Builder(FragmentMeuPedidoCarrinho.this.myGetActivity())
                                .title("Atenção")
                                .titleColor(getResources().getColor(R.color.blue_default))
                                .backgroundColor(getResources().getColor(R.color.white))
                                .content("Cupom foi removido do pedido pois não pode ser usado em promoções. Você pode continuar com a promoção ou remover a promoção para usar o cupom de desconto/indique e ganhe.")
                                .positiveText("OK")
                                .show();

                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setCupomAplicado(false);
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                    }
                    // Returns at the first promotion item, so the promoguide id survives whenever
                    // at least one promotion item is in the cart.
                    return;
                }
            }
        SocialPlaceApp.getGlobalContext().getDeliveryUser().setPromoguide_id(null);
    }

    /**
     * Redraws the screen from the global delivery state, then re-reads item prices from the server
     * and enables payment when they arrive. Any exception in the synchronous part closes this
     * fragment if it is shown.
     */
    private void atualizarTela() {

        try {

            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) {
                User user = SocialPlaceApp.getGlobalContext().getUser_2();
                UserAddress address = SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress();

                // Coordinates default to 0,0 and take the saved address only when both its
                // latitude and longitude are non-zero; otherwise they fall back to the user's
                // location when one is known.
                double lat = 0;
                double lng = 0;
                if (address != null && address.getAddress_location() != null && address.getAddress_location().getLat() != 0 &&
                        address.getAddress_location().getLng() != 0) {
                    lat = address.getAddress_location().getLat();
                    lng = address.getAddress_location().getLng();
                } else {
                    if (user.getLocation() != null) {
                        lat = user.getLocation().getLat();
                        lng = user.getLocation().getLng();
                    }
                }
                // The geocoder runs only when no address is saved, so in practice it receives the
                // user's location, or 0,0 when that is missing. With a saved address the full
                // address without postal code is shown instead.
                if (address == null) {
                    UserAddress userAddress = GeocodeUtil.getUserAddressByLocation(myGetActivity(), lat, lng);

                    if (userAddress != null && userAddress.getCidadeEBairro() != null && !userAddress.getCidadeEBairro().isEmpty()) {
                        tvMyLocationAddress.setText(userAddress.getCidadeEBairro());
                    }
                } else {
                    tvMyLocationAddress.setText(address.getEnderecoCompletoSemCEP());
                }
            } else {
                // Comanda orders hide the address row entirely.
                llAddress.setVisibility(View.GONE);
            }

            // Listeners are set again on each redraw, replacing the previous ones, so they always
            // see the current place and state.
            setListeners();
            //nome estabelecimento
            tvNomeRestaurante.setText(place.getRestaurantname());

            LayoutInflater layoutInflater = (LayoutInflater) myGetActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);


            // Keeps only characters that parse as a single digit. Example: "(11) 98765-4321" gives
            // "11987654321", 11 digits, shown as "(11)98765-4321"; any count other than 10 or 11
            // shows an empty phone.
            if (SocialPlaceApp.getGlobalContext().getUser_2() != null && SocialPlaceApp.getGlobalContext().getUser_2().getPhone() != null && !TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getUser_2().getPhone())) {
                String telefoneFormated = SocialPlaceApp.getGlobalContext().getUser_2().getPhone();
                String telefoneCorreto = "";

                for (int i = 0; i < telefoneFormated.length(); i++) {
                    String singleNumber = "" + telefoneFormated.charAt(i);
                    try {
                        Integer.parseInt(singleNumber);
                        telefoneCorreto += telefoneFormated.charAt(i);
                    } catch (NumberFormatException e) {
                    }
                }
                if (telefoneCorreto.length() == 10 || telefoneCorreto.length() == 11) {
                    tvPhone.setText(phoneFormated(telefoneCorreto, telefoneCorreto.length()));
                } else {
                    tvPhone.setText("");
                }
            } else {
                tvPhone.setText("");
            }

            // Comanda hides the fee row and makes the wait time invisible while keeping its space;
            // delivery and booking show the wait time.
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA) {
                llTaxaDeEntrega.setVisibility(View.GONE);
                tempoEsperado.setVisibility(View.INVISIBLE);
            } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING ) {
                tempoEsperado.setVisibility(View.VISIBLE);
            }

            List<Object> listOfOrdersAndCupons = new ArrayList<>();

            List<TableOrderedModel> orders = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();

            if (orders != null && !orders.isEmpty())
                listOfOrdersAndCupons.addAll(SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder());
            // The coupon button exists only when no promotion guide is active; with one, it is
            // hidden and no coupon can be added.
            if(TextUtils.isEmpty(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPromoguide_id())) {
                btCupom.setVisibility(View.VISIBLE);
                btCupom.setEnabled(true);
                btCupom.setClickable(true);
                btCupom.setFocusable(true);
                if (btCupom != null && btCupom.getVisibility() != View.VISIBLE) {
                    btCupom.setVisibility(View.VISIBLE);
                }
                // With a stored coupon the button shows its code on a blue background and a tap
                // offers removal; without one it shows the plain label and a tap offers code
                // entry.
                final CouponModel cupom = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel();

                if (cupom != null) {
                    listOfOrdersAndCupons.add(SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel());

                    tvCupomTexto.setText(cupom.getCode());
                    ivCupomImagem.setColorFilter(ContextCompat.getColor(myGetActivity(), R.color.white), PorterDuff.Mode.SRC_ATOP);
                    tvCupomTexto.setTextColor(ContextCompat.getColor(myGetActivity(), R.color.white));
                    btCupom.setBackgroundResource(R.drawable.container_rounded_ripple_selector_blue);

                    // The end date is formatted once while drawing and captured by the click
                    // listener below.
                    final String dataFim = SocialUtils.getDateFormated(cupom.getDataFim());

                    btCupom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Taps during a server check are ignored, so a coupon cannot change
                            // while a validation is running.
                            if (!processandoPedido) {
                                if (mDialogCupom != null) {
                                    mDialogCupom.dismiss();
                                }
                                String mensagem = "";

                                // When the coupon is the user's invite coupon the message shows
                                // only the code and restaurant; any other coupon also shows its
                                // end date when one is set.
                                if (SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom() != null && !SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom().isEmpty()
                                        && SocialPlaceApp.getGlobalContext().getUser_2().getInvite_cupom().equalsIgnoreCase(cupom.getCode())) {
                                    mensagem = getResources().getString(R.string.remover_cupom_msg_html,
                                            " <b>" + cupom.getCode() + "</b>",
                                            " em " + place.getRestaurantname() + "</b>");

                                } else {
                                    mensagem = getResources().getString(R.string.remover_cupom_msg_html,
                                            " <b>" + cupom.getCode() + "</b>",
                                            (!"".equals(dataFim) ? " <b>até " + dataFim + " em " + place.getRestaurantname() + "</b>" : ""));
                                }

                                mDialogCupom = new MaterialDialog.Builder(myGetActivity())
                                        .autoDismiss(true)
                                        .title(getResources().getString(R.string.remover_cupom_dialog_title))
                                        .backgroundColor(getResources().getColor(R.color.white))
                                        .positiveColorRes(R.color.blue_default)
                                        .content(Html.fromHtml(mensagem))
                                        .negativeColorRes(R.color.blue_default)
                                        .positiveText(R.string.remover_cupom)
                                        .negativeText(R.string.nao_remover_cupom)
                                        .titleColorRes(android.R.color.black)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                // Removal marks the manual flag so no automatic
                                                // coupon comes back, clears and saves the coupon,
                                                // disables payment and reruns the whole check.
                                                removeuCupomManualmente = true;
                                                SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                                                SocialPlaceApp.getGlobalContext().saveDelivery();
                                                disablePagamento();
                                                atualizarDados();
                                            }
                                        })
                                        .show();

                            }
                        }
                    });


                } else {

                    tvCupomTexto.setText(getResources().getString(R.string.cupom));
                    ivCupomImagem.setColorFilter(ContextCompat.getColor(myGetActivity(), R.color.blue_default), PorterDuff.Mode.SRC_ATOP);
                    tvCupomTexto.setTextColor(ContextCompat.getColor(myGetActivity(), R.color.blue_default));
                    btCupom.setBackgroundResource(R.drawable.container_rounded_ripple_selector);
                    btCupom.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same gate as above: the entry dialog opens only when no check is
                            // running.
                            if (!processandoPedido) {
                                if (mDialogCupom != null) {
                                    mDialogCupom.dismiss();
                                }

                                View dialogView = myGetActivity().getLayoutInflater().inflate(R.layout.custom_layout_dialog_cupom, null);

                                // autoDismiss is off, so the dialog stays open after "use";
                                // orderCartProductValidate closes it when the check starts, and an
                                // empty code leaves it open.
                                mDialogCupom = new MaterialDialog.Builder(myGetActivity())
                                        .autoDismiss(false)
                                        .customView(dialogView, false)
                                        .backgroundColor(getResources().getColor(R.color.white))
                                        .positiveColorRes(R.color.blue_default)
                                        .negativeColorRes(R.color.blue_default)
                                        .positiveText(R.string.usar_cupom)
                                        .negativeText(R.string.cancelar_usar_cupom)
                                        .title(R.string.insira_cupom_desconto)
                                        .titleColorRes(android.R.color.black)
                                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {

                                                View view = dialog.getCustomView();
                                                if (view != null) {
                                                    EditText edtCodigoCupom = (EditText) view.findViewById(R.id.etCodigoCupom);
                                                    if (edtCodigoCupom != null) {
                                                        String code = edtCodigoCupom.getText().toString();
                                                        if (code != null && !code.isEmpty()) {
                                                            orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(place, code), code, false);
                                                        }
                                                    }
                                                }
                                            }
                                        })
                                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                                            @Override
                                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                                if (dialog != null) {
                                                    dialog.dismiss();
                                                }
                                            }
                                        })
                                        .show();


                                // About 200 ms after showing, the code field gets an all-caps
                                // filter, focus, a Done-key handler and the soft keyboard; any
                                // failure there is only logged.
                                View materialDialogView = mDialogCupom.getView();
                                if (materialDialogView != null) {
                                    final EditText edtCodigoCupom = (EditText) materialDialogView.findViewById(R.id.etCodigoCupom);
                                    materialDialogView.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            View view = mDialogCupom.getView();
                                            if (view != null) {
                                                final EditText edtCodigoCupom = (EditText) view.findViewById(R.id.etCodigoCupom);
                                                if (edtCodigoCupom != null) {
                                                    try {
                                                        InputFilter[] filterArray = edtCodigoCupom.getFilters();
                                                        // The array grows by one so existing input filters
                                                        // are kept and AllCaps is appended last.
                                                        InputFilter[] newFilters = new InputFilter[filterArray.length + 1];
                                                        System.arraycopy(filterArray, 0, newFilters, 0, filterArray.length);
                                                        newFilters[filterArray.length] = new InputFilter.AllCaps();
                                                        edtCodigoCupom.setFilters(newFilters);
                                                        edtCodigoCupom.requestFocus();

                                                        edtCodigoCupom.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                                                            @Override
                                                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                                                // Done with a non-empty code sends it exactly as the
                                                                // positive button would; an empty field does
                                                                // nothing.
                                                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                                                    if (v != null && v.getText().toString() != null && !v.getText().toString().isEmpty()) {
                                                                        orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(place, v.getText().toString()), v.getText().toString(), false);
                                                                    }
                                                                }
                                                                // Returning false lets the keyboard's own Done
                                                                // handling continue.
                                                                return false;
                                                            }
                                                        });

                                                        InputMethodManager imgr = (InputMethodManager) myGetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                                        imgr.showSoftInput(edtCodigoCupom, InputMethodManager.SHOW_IMPLICIT);
                                                    } catch (Exception e) {
                                                        Log.i("SPLACE", "Erro ao adicionar filtro no EDT cupom e subir o teclado: " + e.getMessage());
                                                    }
                                                }
                                            }
                                        }
                                    }, 200);

                                }
                            }
                        }
                    });
                }
            } else
                btCupom.setVisibility(View.GONE);

            lv_pedidos.setLayoutManager(new LinearLayoutManager(myGetActivity()));

            // A second check with no coupon, for the place held by the global delivery user, used
            // only to refresh the price of each item shown.
            PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel(), null), new PagamentoService.OnOrderCartProductValidateLIST() {
                @Override
                public void onSucess(List<ProductValidate> productValidateList) {
                    List<TableOrderedModel> table = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
                    // Prices are paired by position, not by id: the n-th product of the cart takes
                    // the n-th validation result, so this relies on the server returning results
                    // in cart order. Pizza rows get no result and are skipped.
                    int j = 0;
                    // Example: cart [burger, pizza, soda] with results [r0, r1] → burger takes r0,
                    // pizza is skipped, soda takes r1. With fewer results than rows, the remaining
                    // rows keep their old prices.
                    for (int i = 0; i < table.size(); i++) {
                        TableOrderedModel item = table.get(i);
                        // Continuing before j++ keeps the result index in place, so the next
                        // non-pizza row still takes the result the pizza row skipped.
                        if (item.getPizzaModel_() != null) {
                            continue;
                        }
                        if (j < productValidateList.size()) {
                            //Atualiza o preço do item a ser mostrado na lista
                            item.setPrice(productValidateList.get(j).getPrice());
                            item.setCombo_price(productValidateList.get(j).getCombo_price());
                        }
                        j++;
                    }
                    // The fragment is passed twice, once as the cart listener and once as the
                    // combo listener.
                    listAdapter = new ListAdapterCarrinho(myGetActivity(), place, table, FragmentMeuPedidoCarrinho.this, FragmentMeuPedidoCarrinho.this);

                    lv_pedidos.setAdapter(listAdapter);
                    // Restores the saved observation into the field, since the view may have been
                    // rebuilt since it was typed.
                    if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao() != null) {
                        etObservacao.setText(SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao().getObservacao());
                    }
                    // Uses the totalPrice and delivery_fee already stored by
                    // orderCartProductValidate; this price check does not change them.
                    updateTotalPrice();

                    if (massSuicideDelivery) {
                        fragmentCallback.requestMassSuicide(99);
                    }

                    // The place's delivery time is inserted into the localized wait-time string.
                    tempoEsperado.setText(String.format(getString(R.string.taxa_entrega), String.valueOf(place.getDelivery_time())));

                    // Payment becomes usable only after the list, observation and totals are drawn
                    // from fresh prices.
                    enablePagamento();
                    processandoPedido = false;
                }

                @Override
                public void onError(String erro) {
                    Log.e("FAIL", "ERROR PRODUCTVALIDATE: " + erro);
                    // On error the dialog is shown and payment stays disabled, since
                    // enablePagamento is not reached.
                    showDialogErro(erro);
                }
            });
        } catch (Exception ex) {
            if (this.isShowFragment) {
                fragmentCallback.requestSuicide();
            }
        }
    }

    /**
     * Wires the add-items row, observation, phone, pay button and address row; the observation and
     * phone taps are ignored while a server check is running.
     */
    private void setListeners() {

        llAdicionarItens.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this cart and opens the menu for the place held in the global delivery
                // user, where more items can be added.
                fragmentCallback.requestSuicide();
                fragmentCallback.requestFragment(FragmentPlaceCardapio.newInstance(SocialPlaceApp.getGlobalContext().getDeliveryUser().getPlaceModel()), null);
            }
        });

        llObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!processandoPedido)
                    showDialogObservacao();
            }
        });

        llPhone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!processandoPedido)
                    showDialogPhone();
            }
        });

        bt_pagar_conta.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A phone is required before anything else: with none, the pay tap only shows the
                // invalid-phone error, whatever the processing state.
                if (SocialPlaceApp.getGlobalContext().getUser_2().getPhone() != null && !SocialPlaceApp.getGlobalContext().getUser_2().getPhone().isEmpty()) {
                    if (!processandoPedido) {
                        // CASE_DELIVERY and CASE_BOOKING need a saved delivery address, and every
                        // choice needs availableDelivery. If either is missing, the tap goes to the
                        // address screen instead.
                        if (((SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() != FragmentPlaceCardapioBase.CASE_DELIVERY &&
                                SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() != FragmentPlaceCardapioBase.CASE_BOOKING) || ((SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY ||
                                SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) && SocialPlaceApp.getGlobalContext().getDeliveryUser().getUserAddress() != null)) && availableDelivery) {
                            // Payment choice starts only when the address rule and
                            // availableDelivery both pass; otherwise the address row's click opens
                            // the address screen.
                            escolherFormaDePagamento();
                        } else llAddress.performClick();
                    }


                } else {
                    showDialogErro("Telefone Inválido. Favor preencher o telefone corretamente");
                }


            }
        });

        etObservacao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!processandoPedido)
                    showDialogObservacao();
            }
        });
        llAddress.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onClickTrocarEndereco();
            }
        });
    }

    /**
     * Opens the address list with the shared request code; onActivityResult redraws the cart only
     * on RESULT_OK.
     */
    private void onClickTrocarEndereco() {
        Intent intent = new Intent(myGetActivity(), ActivityMeusEnderecos.class);
        startActivityForResult(intent, AddressUtil.REQUEST_CHANGE_ADDRESS);
        return;
    }

    private void escolherFormaDePagamento() {
        // Reloads the restaurant by the id in the pre-login data before offering payment, so the
        // blocking flags are current. On error the message is shown and the tap goes no further.
        WebServiceInterface.getReadRestaurant(getContext(), SocialPlaceApp.getGlobalContext().getPreLogin().getRestaurant_data().get_id(), new WebServiceInterface.OnGetReadRestaurant() {
            @Override
            public void onSuccess(PlaceModel restaurantSaved) {

                //carrega o dado mais atual do restaurante
                place = restaurantSaved;

                // If the reloaded place is null, neither restaurant flag blocks online payment.
                boolean paymentServiceUnable = false;
                boolean first_purshase_block = false;

                if ((place != null)) {
                    paymentServiceUnable = !place.isPayments_service_enabled();
                    first_purshase_block = place.isFirst_purchase_block();
                }

                // The user's own app-payment block applies to every choice.
                boolean user_block_app_payment = SocialPlaceApp.getGlobalContext().getUser_2().isBlock_app_payment();

                if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) {

                    // For CASE_DELIVERY and CASE_BOOKING only paying on delivery is offered when
                    // payments are disabled, the user is blocked from paying in the app, or the
                    // restaurant blocks a user's first purchase. Other choices ignore the
                    // first-purchase rule.
                    if (paymentServiceUnable || user_block_app_payment || (SocialPlaceApp.getGlobalContext().getUser_2().isFirst_purchase() && first_purshase_block)) {
                        // This dialog has no online option: "Pagar na Entrega" starts
                        // ActivityPagarContaDelivery2 and "Cancelar" only closes it.
                        new MaterialDialog.Builder(FragmentMeuPedidoCarrinho.this.myGetActivity())
                                .content(Html.fromHtml("Pagamento <b>Delivery</b>. Escolha a forma de pagamento"))
                                .positiveText("Pagar na Entrega")
                                .backgroundColor(getResources().getColor(R.color.white))
                                .neutralText("Cancelar")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        // Every payment intent carries the same three extras: the
                                        // total as "bill", the fee as "fee" and the reloaded place
                                        // under BUNDLE_MESA, and uses REQUEST_DELIVERY_PAGAMENTO
                                        // so onActivityResult can react.
                                        Intent intent = new Intent(FragmentMeuPedidoCarrinho.this.myGetActivity(), ActivityPagarContaDelivery2.class);
                                        intent.putExtra("bill", totalPrice);
                                        intent.putExtra("fee", delivery_fee);
                                        intent.putExtra(BUNDLE_MESA, place);
                                        FragmentMeuPedidoCarrinho.this.startActivityForResult(intent, REQUEST_DELIVERY_PAGAMENTO);
                                    }
                                })
                                .show();
                    } else {
                        //Exibe o popup para escolher a forma de pagamento
                        new MaterialDialog.Builder(FragmentMeuPedidoCarrinho.this.myGetActivity())
                                .content(Html.fromHtml("Escolha a forma de pagamento"))
                                .backgroundColor(getResources().getColor(R.color.white))
                                .positiveText("Pagar Online")
                                .negativeText("Pagar na Entrega")
                                .neutralText("Cancelar")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        // "Pagar Online" opens ActivityPagarContaDelivery, while
                                        // "Pagar na Entrega" opens ActivityPagarContaDelivery2.
                                        Intent intent = new Intent(FragmentMeuPedidoCarrinho.this.myGetActivity(), ActivityPagarContaDelivery.class);
                                        intent.putExtra("bill", totalPrice);
                                        intent.putExtra("fee", delivery_fee);
                                        intent.putExtra(BUNDLE_MESA, place);
                                        FragmentMeuPedidoCarrinho.this.startActivityForResult(intent, REQUEST_DELIVERY_PAGAMENTO);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        Intent intent = new Intent(FragmentMeuPedidoCarrinho.this.myGetActivity(), ActivityPagarContaDelivery2.class);
                                        intent.putExtra("bill", totalPrice);
                                        intent.putExtra("fee", delivery_fee);
                                        intent.putExtra(BUNDLE_MESA, place);
                                        FragmentMeuPedidoCarrinho.this.startActivityForResult(intent, REQUEST_DELIVERY_PAGAMENTO);
                                    }
                                })
                                .show();
                    }

                } else {
                    // Comanda and other choices skip the first-purchase rule: only disabled
                    // payments or a user block restrict them to paying on delivery.
                    if (paymentServiceUnable || user_block_app_payment) {

                        new MaterialDialog.Builder(FragmentMeuPedidoCarrinho.this.myGetActivity())
                                .content(Html.fromHtml("Pagamento <b>Delivery</b>. Escolha a forma de pagamento"))
                                .positiveText("Pagar na Entrega")
                                .backgroundColor(getResources().getColor(R.color.white))
                                .neutralText("Cancelar")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        Intent intent = new Intent(FragmentMeuPedidoCarrinho.this.myGetActivity(), ActivityPagarContaDelivery2.class);
                                        intent.putExtra("bill", totalPrice);
                                        intent.putExtra("fee", delivery_fee);
                                        intent.putExtra(BUNDLE_MESA, place);
                                        FragmentMeuPedidoCarrinho.this.startActivityForResult(intent, REQUEST_DELIVERY_PAGAMENTO);
                                    }
                                })
                                .show();
                    } else {
                        //Exibe o popup para escolher a forma de pagamento
                        new MaterialDialog.Builder(FragmentMeuPedidoCarrinho.this.myGetActivity())
                                .content(Html.fromHtml("Escolha a forma de pagamento"))
                                .backgroundColor(getResources().getColor(R.color.white))
                                .positiveText("Pagar Online")
                                .negativeText("Pagar na Entrega")
                                .neutralText("Cancelar")
                                .callback(new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        super.onPositive(dialog);
                                        Intent intent = new Intent(FragmentMeuPedidoCarrinho.this.myGetActivity(), ActivityPagarContaDelivery.class);
                                        intent.putExtra("bill", totalPrice);
                                        intent.putExtra("fee", delivery_fee);
                                        intent.putExtra(BUNDLE_MESA, place);
                                        FragmentMeuPedidoCarrinho.this.startActivityForResult(intent, REQUEST_DELIVERY_PAGAMENTO);
                                    }

                                    @Override
                                    public void onNegative(MaterialDialog dialog) {
                                        super.onNegative(dialog);
                                        Intent intent = new Intent(FragmentMeuPedidoCarrinho.this.myGetActivity(), ActivityPagarContaDelivery2.class);
                                        intent.putExtra("bill", totalPrice);
                                        intent.putExtra("fee", delivery_fee);
                                        intent.putExtra(BUNDLE_MESA, place);
                                        FragmentMeuPedidoCarrinho.this.startActivityForResult(intent, REQUEST_DELIVERY_PAGAMENTO);
                                    }
                                })
                                .show();
                    }
                }
            }

            @Override
            public void onError(String erro) {
                // A failed restaurant reload stops here with an error dialog and no payment
                // screen.
                showDialogErro(erro);
            }
        });
    }


    /**
     * Sends the order with a coupon code to the server and handles four outcomes: success stores
     * total, coupon and fee and redraws; a coupon error clears the coupon; an unavailable
     * promotion removes promotion items; any other error depends on whether the coupon is a credit
     * coupon.
     */
    private void orderCartProductValidate(OrderDeliveryModel orderDelivery, final String cupom, final boolean indiqueEGanhe) {
        // Any open coupon dialog is closed first; the error paths may show it again for another
        // try.
        if (mDialogCupom != null && mDialogCupom.isShowing()) {
            mDialogCupom.dismiss();
        }
        PagamentoService.orderCartProductValidate(orderDelivery, new PagamentoService.OnOrderCartProductValidate() {
            @Override
            public void onSucess(double subtotal, double totalAdjustNewSubtotalCupom, final double valorCupom, double fee, String cupom_id, String urlCompartilhamento, String dataFim) {
                // The server's adjusted total is stored at once; updateTotalPrice later replaces
                // it with the coupon total when a coupon is stored.
                totalPrice = totalAdjustNewSubtotalCupom;
                // A non-empty coupon id means the server accepted the coupon; with a null or empty
                // id the stored coupon is left as it was.
                if (cupom_id != null && !cupom_id.isEmpty()) {

                    View dialogResultCupomView = myGetActivity().getLayoutInflater().inflate(R.layout.custom_layout_dialog_cupom_resultado, null);
                    if (dialogResultCupomView != null) {
                        TextView tvCupomParabens = (TextView) dialogResultCupomView.findViewById(R.id.tvCupomParabens);
                        if (tvCupomParabens != null)
                            tvCupomParabens.setText(Html.fromHtml(getResources().getString(R.string.msg_cupom_parabens, HelpfullTools.getFormatedStringToCurrencyStandard(valorCupom))));
                    }

                    // The popup appears only for a new coupon id. Example: refreshes after cart
                    // edits return the same id and show nothing; a different accepted coupon shows
                    // the popup again.
                    if (!cupomIdLastPopup.equals(cupom_id)) {
                        new MaterialDialog.Builder(myGetActivity())
                                .titleColorRes(R.color.white)
                                .positiveColorRes(R.color.white)
                                .backgroundColorRes(R.color.orange_default)
                                .title("Cupom confirmado")
                                .positiveText("Ok")
                                .backgroundColorRes(R.color.blue_default)
                                .autoDismiss(false)
                                .canceledOnTouchOutside(false)
                                .cancelable(false)
                                .customView(dialogResultCupomView, false)
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        if (dialog != null) {
                                            dialog.dismiss();
                                        }
                                    }
                                })
                                .show();

                        cupomIdLastPopup = cupom_id;
                    }


                    // The stored coupon is rebuilt from the server values and the code that was
                    // sent. Example: value 10 and total 40 make the button show the code, the
                    // discount row show "-" and 10 formatted, and the total show 40.
                    CouponModel coupon = new CouponModel();
                    coupon.setValor(valorCupom);
                    coupon.setCupom_id(cupom_id);
                    coupon.setCode(cupom);
                    coupon.setTotalComDesconto(totalAdjustNewSubtotalCupom);
                    coupon.setUrlCompartilhamento(urlCompartilhamento);
                    coupon.setDataFim(dataFim);

                    SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(coupon);

                }

                // CASE_DELIVERY and CASE_BOOKING take the fee returned by the server and
                // CASE_COMANDA uses zero. Any other choice keeps the previous fee.
                if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) {
                    delivery_fee = fee;
                } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA) {
                    delivery_fee = 0;
                }

                // State is saved before the redraw, and atualizarTela then re-reads prices and
                // re-enables payment.
                SocialPlaceApp.getGlobalContext().saveDelivery();
                atualizarTela();
            }

            @Override
            public void onErrorCupom(int codErro, String msgErro) {

                // A rejected coupon is cleared and saved, and payment is disabled.
                disablePagamento();

                SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                SocialPlaceApp.getGlobalContext().saveDelivery();


                // Code 1007 clears the coupon without a dialog; any other code shows the server
                // message, and OK shows the last coupon dialog again so another code can be
                // entered.
                if (codErro != 1007)
                    new MaterialDialog.Builder(myGetActivity())
                            .title("Ops")
                            .content(msgErro)
                            .positiveText("OK")
                            .onPositive(new MaterialDialog.SingleButtonCallback() {
                                @Override
                                public void onClick(MaterialDialog dialog, DialogAction which) {

                                    if (mDialogCupom != null) {
                                        mDialogCupom.show();
                                    }
                                }
                            }).show();
            }

            @Override
            public void onPromocaoIndisponivel(String msgErro) {
                // An empty message does nothing; otherwise promotion items are removed only after
                // the user dismisses the message.
                if (!TextUtils.isEmpty(msgErro)) {
                    new MaterialDialog.Builder(myGetActivity())
                            .title("Ops")
                            .content(msgErro)
                            .positiveText("OK")
                            .dismissListener(new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    disablePagamento();
                                    removerItensPromocao();
                                }
                            })
                            .show();
                }
            }

            @Override
            public void onError(String erro) {

                // This exact error string opens the address screen and changes nothing else.
                if (erro.equals("address_id_vazio")) onClickTrocarEndereco();
                else {

                    disablePagamento();
                    // A restaurant coupon is cleared and the user may enter another; a credit
                    // coupon is kept, and only the progress is hidden and the error shown.
                    if (!indiqueEGanhe) {

                        //Usuario tinha um cupom de restaurante, não remove cupons indique e ganha
                        SocialPlaceApp.getGlobalContext().getDeliveryUser().setCouponModel(null);
                        SocialPlaceApp.getGlobalContext().saveDelivery();

                        new MaterialDialog.Builder(myGetActivity())
                                .title("Ops")
                                .content(erro)
                                .positiveText("OK")
                                .onPositive(new MaterialDialog.SingleButtonCallback() {
                                    @Override
                                    public void onClick(MaterialDialog dialog, DialogAction which) {
                                        if (mDialogCupom != null)
                                            mDialogCupom.show();
                                    }
                                }).show();
                    } else {
                        FragmentMeuPedidoCarrinho.this.showProgressDialog(false, null);
                        FragmentMeuPedidoCarrinho.this.showDialogErro(erro);
                    }
                }

            }
        });
    }

    /**
     * Removes promotion items from the shared cart list in place through its iterator. An empty
     * result empties the order and closes this fragment; otherwise the whole check runs again. A
     * null or empty cart does nothing.
     */
    private void removerItensPromocao() {
        List<TableOrderedModel> tables = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (tables != null && !tables.isEmpty()) {
            Iterator<TableOrderedModel> iterator = tables.iterator();
            while (iterator.hasNext()) {
                TableOrderedModel model = iterator.next();
                if (model.isPromotion_item()) {
                    iterator.remove();
                }
            }
            // Checked only after removal: a cart holding nothing but promotion items ends the
            // order here.
            if (tables.size() == 0) {
                SocialPlaceApp.getGlobalContext().cleanDelivery();
                fragmentCallback.requestSuicide();
                return;
            }

            atualizarDados();
        }
    }

    /**
     * Draws the fee row and total from delivery_fee, totalPrice and the stored coupon, then
     * enables payment even when the price view does not exist.
     */
    private void updateTotalPrice() {
        if (tv_price != null) {
            // CASE_DELIVERY and CASE_BOOKING show the delivery fee, while CASE_COMANDA hides it and
            // sets the fee to zero.
            if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_DELIVERY || SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_BOOKING) {
                // A choice other than delivery, booking or comanda leaves the fee row and
                // delivery_fee untouched.
                llTaxaDeEntrega.setVisibility(View.VISIBLE);
                tvTaxaDeEntrega.setText(HelpfullTools.getFormatedStringToCurrencyStandard(delivery_fee));
            } else if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getCurrentChoose() == FragmentPlaceCardapioBase.CASE_COMANDA) {
                llTaxaDeEntrega.setVisibility(View.GONE);
                delivery_fee = 0;
                tvTaxaDeEntrega.setText("");
            }

            CouponModel cupom = SocialPlaceApp.getGlobalContext().getDeliveryUser().getCouponModel();

            // With a coupon, totalPrice is taken from the coupon, so the bill sent to payment
            // matches the discounted total shown; without one, the last server total is shown.
            if (cupom != null) {
                llCupomDesconto.setVisibility(View.VISIBLE);
                totalPrice = cupom.getTotalComDesconto();
                tvValorCupom.setText("-"+HelpfullTools.getFormatedStringToCurrencyStandard(cupom.getValor()));
                tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(totalPrice));
            } else {
                llCupomDesconto.setVisibility(View.GONE);
                tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(totalPrice));
            }
        }
        enablePagamento();
    }

    /**
     * Opens the observation dialog; about 200 ms later it focuses the field, wires the Done key,
     * opens the keyboard and fills in any saved observation. OK with empty text clears the
     * observation, while Done with empty text does nothing.
     */
    private void showDialogObservacao() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(myGetActivity())
                .title(R.string.observacao)
                .titleColorRes(R.color.blue_default)
                .customView(R.layout.custom_add_observacao, false)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onObservacaoAdicionada(dialog);
                    }
                })
                .show();

        View materialDialogView = materialDialog.getView();
        if (materialDialogView != null) {
            materialDialogView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Reads the field from the dialog, not the screen field of the same name,
                    // which this local hides.
                    EditText etObservacao = (EditText) materialDialog.getView().findViewById(R.id.ed_custom_observacao_texto);
                    try {
                        etObservacao.requestFocus();

                        etObservacao.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    if (v != null && v.getText().toString() != null && !v.getText().toString().isEmpty()) {
                                        onObservacaoAdicionada(materialDialog);
                                    }
                                }
                                return false;
                            }
                        });

                        InputMethodManager imgr = (InputMethodManager) myGetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(etObservacao, InputMethodManager.SHOW_IMPLICIT);

                    } catch (Exception e) {
                        Log.i("SPLACE", "Erro ao subir o teclado ao adicionar observacao: " + e.getMessage());
                    }

                    // Pre-filled after the listeners are set, so the saved text is in place when
                    // the keyboard opens.
                    if (SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao() != null) {
                        etObservacao.setText(SocialPlaceApp.getGlobalContext().getDeliveryUser().getObservacao().getObservacao());
                    }
                }
            }, 200);
        }
    }

    /**
     * Same delayed setup as the observation dialog, plus an input mask on the phone field; the
     * current user phone is filled in when present.
     */
    private void showDialogPhone() {
        final MaterialDialog materialDialog = new MaterialDialog.Builder(myGetActivity())
                .title(R.string.phone)
                .titleColorRes(R.color.blue_default)
                .customView(R.layout.custom_add_phone, false)
                .positiveText("OK")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        onPhoneAdicionada(dialog);
                    }
                })
                .show();

        View materialDialogView = materialDialog.getView();
        if (materialDialogView != null) {
            materialDialogView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    EditText etPhone = (EditText) materialDialog.getView().findViewById(R.id.ed_custom_phone_Texto);
                    etPhone.addTextChangedListener(Mask.insert("(##)#####-####", etPhone));
                    try {
                        etPhone.requestFocus();

                        etPhone.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                            @Override
                            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                                if (actionId == EditorInfo.IME_ACTION_DONE) {
                                    if (v != null && v.getText().toString() != null && !v.getText().toString().isEmpty()) {
                                        onPhoneAdicionada(materialDialog);
                                    }
                                }
                                return false;
                            }
                        });


                        InputMethodManager imgr = (InputMethodManager) myGetActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imgr.showSoftInput(etPhone, InputMethodManager.SHOW_IMPLICIT);

                    } catch (Exception e) {
                        Log.i("SPLACE", "Erro ao subir o teclado ao adicionar phone: " + e.getMessage());
                    }

                    if (SocialPlaceApp.getGlobalContext().getUser_2().getPhone() != null) {
                        etPhone.setText(SocialPlaceApp.getGlobalContext().getUser_2().getPhone());
                    }
                }
            }, 200);
        }
    }

    /**
     * Copies a non-empty observation to the screen field and stores it with the username as
     * author; empty text removes the stored observation. The dialog closes in both cases.
     */
    private void onObservacaoAdicionada(MaterialDialog materialDialog) {
        EditText etObservacao = (EditText) materialDialog.getView().findViewById(R.id.ed_custom_observacao_texto);
        String txtObservacao = etObservacao.getText().toString();

        if (!TextUtils.isEmpty(txtObservacao)) {
            this.etObservacao.setText(etObservacao.getText().toString());

            DeliveryModel.ObservacaoModel observacaoModel = new DeliveryModel.ObservacaoModel();
            observacaoModel.setAutor(SocialPlaceApp.getGlobalContext().getUser_2().getUsername());
            observacaoModel.setObservacao(txtObservacao);

            SocialPlaceApp.getGlobalContext().getDeliveryUser().setObservacao(observacaoModel);
        } else {
            SocialPlaceApp.getGlobalContext().getDeliveryUser().setObservacao(null);
        }
        materialDialog.dismiss();
    }

    /**
     * Keeps only the digits of the entry. With 10 or 11 digits the formatted phone is shown and
     * set on the global user; any other non-empty length closes the dialog with the phone
     * unchanged, and an empty entry sets an empty phone, which the pay button then rejects.
     */
    private void onPhoneAdicionada(MaterialDialog materialDialog) {
        EditText etPhone = (EditText) materialDialog.getView().findViewById(R.id.ed_custom_phone_Texto);
        String txtPhone = etPhone.getText().toString();

        if (!TextUtils.isEmpty(txtPhone)) {
            String telefoneFormated = txtPhone;
            String telefoneCorreto = "";

            for (int i = 0; i < telefoneFormated.length(); i++) {
                String singleNumber = "" + telefoneFormated.charAt(i);
                try {
                    Integer.parseInt(singleNumber);
                    telefoneCorreto += telefoneFormated.charAt(i);
                } catch (NumberFormatException e) {
                }
            }
            if (telefoneCorreto.length() == 10 || telefoneCorreto.length() == 11) {
                String phoneFormated = phoneFormated(telefoneCorreto, telefoneCorreto.length());
                this.tvPhone.setText(phoneFormated);

                SocialPlaceApp.getGlobalContext().getUser_2().setPhone(phoneFormated);
            }

        } else {
            SocialPlaceApp.getGlobalContext().getUser_2().setPhone("");
        }
        materialDialog.dismiss();
    }

    /**
     * Builds the display form digit by digit: "(" first, ")" after the second digit and "-" after
     * the sixth digit for 10 digits or the seventh for 11. Example: "1133334444" gives
     * "(11)3333-4444"; other lengths get only the parentheses.
     */
    private String phoneFormated(String telefoneCorreto, int digitos) {

        String telefoneFormatado = "(";

        for (int i = 0; i < telefoneCorreto.length(); i++) {
            if (i == 1) {
                telefoneFormatado += telefoneCorreto.charAt(i) + ")";
            } else if ((digitos == 10 && i == 5) || (digitos == 11 && i == 6)) {
                telefoneFormatado += telefoneCorreto.charAt(i) + "-";
            } else {
                telefoneFormatado += telefoneCorreto.charAt(i);
            }
        }
        return telefoneFormatado;
    }

    /**
     * Called before every server check: sets the processing flag so taps are ignored, shows the
     * progress and fades the coupon button, pay button and total label to 20 percent.
     */
    private void disablePagamento() {
        processandoPedido = true;

        containerMaiorPagamento.setBackgroundResource(R.color.orange_default_white_strong);
        pagamentoProgressContainer.setVisibility(View.VISIBLE);
        tv_price.setVisibility(View.INVISIBLE);
        btCupom.setClickable(false);
        btCupom.setEnabled(false);
        btCupom.setFocusable(false);
        btCupom.animate().alpha(0.2f).setDuration(150).start();
        bt_pagar_conta.setClickable(false);
        bt_pagar_conta.setEnabled(false);
        bt_pagar_conta.setFocusable(false);
        bt_pagar_conta.animate().alpha(0.2f).setDuration(150).start();
        tvLabelValorTotal.animate().alpha(0.2f).setDuration(150).start();
    }

    /**
     * Reverses disablePagamento. On the first call it also fades out the initial progress and
     * fades in the main content after a 500 ms delay; later calls skip that because the views are
     * already at their target alpha.
     */
    private void enablePagamento() {
        if (containerMainProgress.getAlpha() != 0)
            containerMainProgress.animate().alpha(0f).setDuration(500);
        if (containerMain.getAlpha() != 1)
            containerMain.animate().alpha(1f).setDuration(500).setStartDelay(500);


        processandoPedido = false;

        pagamentoProgressContainer.setVisibility(View.INVISIBLE);
        tv_price.setVisibility(View.VISIBLE);
        containerMaiorPagamento.setBackgroundResource(R.color.orange_default_white);
        btCupom.setClickable(true);
        btCupom.setEnabled(true);
        btCupom.setFocusable(true);
        btCupom.animate().alpha(1f).setDuration(150).start();
        bt_pagar_conta.setClickable(true);
        bt_pagar_conta.setEnabled(true);
        bt_pagar_conta.setFocusable(true);
        bt_pagar_conta.animate().alpha(1f).setDuration(150).start();
        tvLabelValorTotal.animate().alpha(1f).setDuration(150).start();
    }

    /**
     * Called by the adapter on every cart edit. Each call cancels the pending check, disables
     * payment and posts a new one. Example: three taps one second apart trigger a single check two
     * seconds after the last tap. An empty cart empties the order and closes this fragment.
     */
    @Override
    public void onListChanged(Object model, int position) {
        parouDeAlterarPedidoHandler.removeCallbacks(parouDeAlterarPedidoRunnable);
        disablePagamento();
        if (listOfOrders == null || listOfOrders.isEmpty()) {
            SocialPlaceApp.getGlobalContext().cleanDelivery();
            fragmentCallback.requestSuicide();
        }

        //Inicia um novo timer de 2 segundos sem alteracoes para atualizar o valor total do pedido
        parouDeAlterarPedidoHandler.postDelayed(parouDeAlterarPedidoRunnable, new Double(
                SEGUNDOS_SEM_ALTERAR * 1000).intValue());
    }


    /**
     * Reached only through the debounce runnable; reruns the full refresh with the edited cart.
     */
    private void usuarioParouDeAlterarPedido() {
        atualizarDados();
    }

    /**
     * Asks for confirmation; only "Sim" acts, removing items from the front one at a time until
     * the list is empty, saving, clearing the delivery and returning to the list of places.
     */
    private void showDialogSair() {
        new MaterialDialog.Builder(myGetActivity())
                .content("Deseja realmente cancelar o pedido?")
                .positiveText("Sim")
                .negativeText("Não")
                .theme(Theme.LIGHT)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        if (SocialPlaceApp.getGlobalContext().getDeliveryUser() != null &&
                                SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder() != null) {
                            boolean continua = true;
                            while (continua) {

                                SocialPlaceApp.getGlobalContext().getDeliveryUser().removeItemAt(0);
                                List<TableOrderedModel> tableOrders = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
                                // The loop ends only when the list is null or empty after a
                                // removal.
                                if (tableOrders == null || tableOrders.size() == 0) {
                                    continua = false;
                                    break;
                                }
                            }

                            SocialPlaceApp.getGlobalContext().saveDelivery();
                        }

                        SocialPlaceApp.getGlobalContext().cleanDelivery();
                        fragmentCallback.requestFragment(FragmentListOfPlaces.newInstance(), null);
                    }
                })
                .show();
    }

    /**
     * Opens the combo editor with the chosen row and its index under the keys that fragment reads.
     */
    @Override
    public void onComboChange(TableOrderedModel item, int index) {
        Bundle args = new Bundle();
        args.putSerializable("table_order_bundle", item);
        args.putInt("table_order_position_bundle", index);
        fragmentCallback.requestFragment(new FragmentUpdateComboMenuItem(), args);


    }
}
