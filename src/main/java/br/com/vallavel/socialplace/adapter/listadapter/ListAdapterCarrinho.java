/*
 * Shows the cart's ordered items in a RecyclerView and lets the user change or remove each one in
 * place. getItemViewType sorts each TableOrderedModel into a promotion, combo or plain product
 * row. onBindViewHolder then sends product rows on to either the pizza binder or the plain product
 * binder. Each button-driven quantity change writes the new count into the row's text and into the
 * shared order object, calls saveDelivery on the global app context, and reports the order and its
 * position through the cart listener. Plain product increases are also checked against stock by a
 * cart validation request, and the row shows spinners instead of its buttons while it runs.
 * Removals go through one confirmation dialog, which edits the same list the adapter was built
 * with.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Paint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentBaseEscolherTipoDoPedido;
import br.com.vallavel.socialplace.models.place.ComboList;
import br.com.vallavel.socialplace.models.place.ProductSingleCombo;
import br.com.vallavel.socialplace.services.api.PagamentoService;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.ComboModel;
import br.com.vallavel.socialplace.services.model.OrderDeliveryModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.ProductValidate;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;
import br.com.vallavel.socialplace.utils.SearchLocalUtils;

import com.afollestad.materialdialogs.GravityEnum;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The adapter keeps the caller's list reference rather than a copy, so removals and quantity edits
 * made here are visible to the code that supplied the list.
 */
public class ListAdapterCarrinho extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes returned by getItemViewType and switched on in onCreateViewHolder; their
     * values only need to differ from one another.
     */
    private static final int PROMOTION_ITEM = 1;
    private static final int PRODUCT_ITEM = 0;
    private static final int COMBO_ITEM = 2;

    /**
     * The caller's own list, not a copy: removerDoCarrinho removes from it and the click handlers
     * change quantities on its elements.
     */
    private List<TableOrderedModel> lista;
    private Context context;
    /**
     * Used only to build the OrderDeliveryModel that the stock validation requests send for plain
     * product rows.
     */
    private PlaceModel placeModel;
    /**
     * Told about every quantity change, additional toggle and removal, with the changed order and
     * the row position captured when the row was bound.
     */
    private RecyclerViewCarrinhoListener<TableOrderedModel> recyclerViewCarrinhoListener;
    /**
     * Told when a combo row's title, price, nested list or container is tapped, so the caller can
     * open that combo for editing.
     */
    private RecyclerViewComboListener<TableOrderedModel> recyclerViewComboListener;

    /**
     * getItem and getCount read the list with no null check; getItemCount is the null-tolerant
     * count that RecyclerView itself uses.
     */
    public Object getItem(int position) {
        return lista.get(position);
    }

    public int getCount() {
        return lista.size();
    }

    /**
     * Stores every argument as given, with nothing copied or checked; a null list makes
     * getItemCount report zero.
     */
    public ListAdapterCarrinho(Context mContext, PlaceModel placeModel, List<TableOrderedModel> listProduct, RecyclerViewCarrinhoListener listener, RecyclerViewComboListener recyclerViewComboListener) {
        context = mContext;
        lista = listProduct;
        this.placeModel = placeModel;
        this.recyclerViewCarrinhoListener = listener;
        this.recyclerViewComboListener = recyclerViewComboListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Each view type gets its own layout. Pizza rows share the product layout because the type
        // is chosen before pizza data is looked at.
        if (viewType == PRODUCT_ITEM) {
            return new ViewHolderProduct(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_carrinho_product, parent, false));
        } else if (viewType == PROMOTION_ITEM) {
            return new ViewHolderPromotion(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_specific_product_promo_guide_carrinho, parent, false));
        } else if (viewType == COMBO_ITEM) {
            return new ViewHolderCombo(LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_specific_product_combo_guide_carrinho, parent, false));
        }
        // Not reached for the types this adapter produces, since getItemViewType returns only the
        // three codes above.
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        final TableOrderedModel order = lista.get(position);
        if (holder instanceof ViewHolderProduct) {
            final ViewHolderProduct viewHolder = (ViewHolderProduct) holder;
            // The last row's divider is made INVISIBLE rather than GONE, which keeps the row's
            // height equal to the others. Both branches set it because holders are recycled
            // between positions.
            if (position == lista.size() - 1) {
                viewHolder.divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.divider.setVisibility(View.VISIBLE);
            }
            // A product row that carries pizza data is drawn by the pizza binder, which takes
            // quantity and prices from the pizza model instead of from the order.
            if (order.getPizzaModel_() != null) {
                setViewHolderPizza(viewHolder, order, position);
            } else {
                setViewHolderProduto(viewHolder, order, position);
            }
        } else if (holder instanceof ViewHolderCombo) {
            setViewHolderCombo((ViewHolderCombo) holder, order, position);
        } else if (holder instanceof ViewHolderPromotion) {
            final ViewHolderPromotion viewHolder = (ViewHolderPromotion) holder;
            if (position == lista.size() - 1) {
                viewHolder.meu_divider.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.meu_divider.setVisibility(View.VISIBLE);
            }
            setViewHolderPromotion(viewHolder, order, position);
        }
    }

    /**
     * Asks for confirmation before removing anything; if the user picks No or dismisses the
     * dialog, the list and the saved delivery stay as they were.
     */
    private void removerDoCarrinho(final TableOrderedModel order, final int position) {
        new MaterialDialog.Builder(context)
                .title("Deseja remover este produto do seu carrinho?")
                .content(order.getName())
                .positiveText("Sim")
                .negativeText("Não")
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        // Removes by the position captured at bind time, then redraws every row
                        // with notifyDataSetChanged so later rows are rebound with their new
                        // positions.
                        lista.remove(position);
                        // When the last item goes, the delivery's order list is set to null, the
                        // delivery is saved, and only then is cleanDelivery called.
                        if (lista.size() == 0) {
                            SocialPlaceApp.getGlobalContext().getDeliveryUser().setListOrder(null);
                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            SocialPlaceApp.getGlobalContext().cleanDelivery();
                        }
                        notifyDataSetChanged();
                        // The listener is called after the removal, so it sees the list without
                        // the removed order.
                        recyclerViewCarrinhoListener.onListChanged(order, position);
                    }
                }).show();
    }

    /**
     * Holds a product row's views. The same holder type also serves pizza rows, so both binders
     * set the visibility of every button and spinner they use.
     */
    public class ViewHolderProduct extends RecyclerView.ViewHolder {

        int position;
        ImageView image_item;
        TextView txt_total, txt_titulo;
        /**
         * btn_mais and ibAdicionarDisabled share one role: when the row is not loading, exactly
         * one of them is shown, depending on whether more units may be added.
         */
        ImageButton btn_menos, btn_mais, ibAdicionarDisabled;
        /**
         * Shown in place of the plus and minus buttons while a stock validation request is
         * running.
         */
        ProgressBar progressBarLess, progressBarPlus;
        TextView txt_preco;
        ImageButton btn_adicionais;
        TextView tv_adicionais_nomes;
        LinearLayout container_adicionais;
        View divider;

        public ViewHolderProduct(View itemView) {
            super(itemView);

            image_item = (ImageView) itemView.findViewById(R.id.image_item);
            txt_total = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            txt_titulo = (TextView) itemView.findViewById(R.id.txt_titulo);
            btn_menos = (ImageButton) itemView.findViewById(R.id.btn_menos);
            btn_mais = (ImageButton) itemView.findViewById(R.id.btn_mais);
            ibAdicionarDisabled = (ImageButton) itemView.findViewById(R.id.btn_mais_disabled);
            progressBarLess = (ProgressBar) itemView.findViewById(R.id.progress_bar_less);
            progressBarPlus = (ProgressBar) itemView.findViewById(R.id.progress_bar_plus);
            txt_preco = (TextView) itemView.findViewById(R.id.txt_preco);
            btn_adicionais = (ImageButton) itemView.findViewById(R.id.btn_adicionais);
            tv_adicionais_nomes = (TextView) itemView.findViewById(R.id.txt_adicionais_name);
            container_adicionais = (LinearLayout) itemView.findViewById(R.id.container_adicionais);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Binds a plain product row. It sets the labels and price, uses the order's flags to decide
     * whether plus is allowed or a validation is still pending, and loads the photo. It also
     * attaches click handlers that keep the counter text, the order and the saved delivery in
     * step.
     */
    private void setViewHolderProduto(final ViewHolderProduct viewHolder, final TableOrderedModel order, final int position) {
        viewHolder.txt_total.setText(order.getQuantity() + "");
        viewHolder.txt_titulo.setText(order.getName());
        // The line total is unit price times quantity, for example 12.50 × 3 = 37.50, formatted by
        // HelpfullTools.
        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * order.getQuantity()));
        // Each bind starts from the idle layout, because a recycled holder may still show another
        // row's spinners or its disabled plus.
        viewHolder.btn_mais.setVisibility(View.VISIBLE);
        viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
        viewHolder.btn_menos.setVisibility(View.VISIBLE);
        viewHolder.progressBarLess.setVisibility(View.GONE);
        viewHolder.progressBarPlus.setVisibility(View.GONE);
        // statusPlusApp says whether adding was allowed after the last validation. Even then, plus
        // stays live only while the quantity is below the stock left after the safety margin.
        if (order.isStatusPlusApp()) {
            int stockSafe = 0;
            // stockSafe is stock minus safety margin, or 0 when stock is at or below the margin.
            // Stock 10 and margin 3 give 7, so a quantity of 7 shows the disabled plus and 6 shows
            // the live one.
            if (order.getProduct_id().getStock() <= order.getProduct_id().getSafety_margin() || order.getProduct_id().getStock() != order.getProduct_id().getSafety_margin() && order.getProduct_id().getStock() < order.getProduct_id().getSafety_margin()) {
                stockSafe = 0;
            } else {
                stockSafe = order.getProduct_id().getStock() - order.getProduct_id().getSafety_margin();
            }
            if (order.getQuantity() < stockSafe) {
                viewHolder.btn_mais.setVisibility(View.VISIBLE);
                viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
            } else {
                viewHolder.btn_mais.setVisibility(View.GONE);
                viewHolder.ibAdicionarDisabled.setVisibility(View.VISIBLE);
            }
        } else {
            viewHolder.btn_mais.setVisibility(View.GONE);
            viewHolder.ibAdicionarDisabled.setVisibility(View.VISIBLE);
        }
        // A pending validation overrides the choices above: both spinners show and all three
        // buttons hide, so a row rebound in the middle of a request stays locked.
        if (order.isStatusLoader()) {
            viewHolder.progressBarLess.setVisibility(View.VISIBLE);
            viewHolder.progressBarPlus.setVisibility(View.VISIBLE);
            viewHolder.btn_mais.setVisibility(View.GONE);
            viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
            viewHolder.btn_menos.setVisibility(View.GONE);
        } else {
            viewHolder.progressBarLess.setVisibility(View.GONE);
            viewHolder.progressBarPlus.setVisibility(View.GONE);
        }

        // A photo value containing http is loaded as given; any other value is appended to the
        // service's base address. A null or empty photo shows the placeholder drawable directly.
        if (order.getPhoto() != null && !TextUtils.isEmpty(order.getPhoto())) {

            String imageUrl = order.getPhoto().contains("http") ? order.getPhoto() : "https://api.cart-service.example:443/" + order.getPhoto();
            RequestOptions options = new RequestOptions().placeholder(R.drawable.cat_outros).dontAnimate();
            Glide.with(context).load(imageUrl).apply(options).into(viewHolder.image_item);
        } else {
            viewHolder.image_item.setImageResource(R.drawable.cat_outros);
        }
        viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current count is read back from the counter text, not from the order, so the
                // counter text is the working value and has to parse as an integer.
                int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                // At a count of 1, minus asks to remove the item instead of going down to 0.
                if (quantidade > 1) {
                    quantidade--;
                    viewHolder.txt_total.setText(String.valueOf(quantidade));
                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * quantidade));
                    order.setQuantity(quantidade);
                    // statusPlusApp is set so that the next bind shows the live plus. The spinners
                    // shown here are not tied to statusLoader, so the next bind replaces them with
                    // the idle buttons.
                    order.setStatusPlusApp(true);
                    viewHolder.btn_mais.setVisibility(View.GONE);
                    viewHolder.btn_menos.setVisibility(View.GONE);
                    viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
                    viewHolder.progressBarPlus.setVisibility(View.VISIBLE);
                    viewHolder.progressBarLess.setVisibility(View.VISIBLE);
                    SocialPlaceApp.getGlobalContext().saveDelivery();

                    recyclerViewCarrinhoListener.onListChanged(order, position);
                } else {
                    removerDoCarrinho(order, position);
                }
            }
        });

        // A long press on minus skips the count and goes straight to the removal dialog.
        viewHolder.btn_menos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                removerDoCarrinho(order, position);
                return true;
            }
        });

        // Raises the count at once and locks the row with statusLoader and the spinners. It then
        // asks the server to validate the whole cart, and the reply decides whether plus stays
        // enabled and may lower the quantity.
        viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                quantidade++;
                viewHolder.txt_total.setText(String.valueOf(quantidade));
                viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * quantidade));
                order.setQuantity(quantidade);
                // statusLoader keeps the spinners up if the row is rebound during the request. The
                // success handler checks it afterwards to learn whether any entry matched.
                order.setStatusLoader(true);
                viewHolder.progressBarLess.setVisibility(View.VISIBLE);
                viewHolder.progressBarPlus.setVisibility(View.VISIBLE);
                viewHolder.btn_mais.setVisibility(View.GONE);
                viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
                viewHolder.btn_menos.setVisibility(View.GONE);
                // The raised quantity is saved before the request, and neither reply handler
                // restores the previous one, so a failed request leaves the raised count in place.
                SocialPlaceApp.getGlobalContext().saveDelivery();
                PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(placeModel, null), new PagamentoService.OnOrderCartProductValidateLIST() {
                    @Override
                    public void onSucess(List<ProductValidate> body) {
                        for (ProductValidate productValidate : body) {
                            // Entries are matched first by order id, ignoring case, and then by
                            // product id. Entries with a null order id never match. If no entry
                            // matches, the row is unlocked below as on a failed request.
                            if (order.getOrder_id() != null && order.getOrder_id().equalsIgnoreCase(productValidate.get_id())) {
                                if (order.getProduct_id().get_id().equalsIgnoreCase(productValidate.getProduct_id())) {
                                    // A matching entry first unlocks the row, then recomputes
                                    // whether plus may stay enabled.
                                    order.setStatusLoader(false);
                                    viewHolder.progressBarLess.setVisibility(View.GONE);
                                    viewHolder.progressBarPlus.setVisibility(View.GONE);
                                    order.setStatusPlusApp(true);
                                    int stockSafe = 0;
                                    // Here stockSafe is forced to 0 only when the margin exceeds
                                    // the stock. Equal stock and margin, for example 5 and 5, also
                                    // give 0 through the subtraction.
                                    if (order.getProduct_id().getSafety_margin() >= order.getProduct_id().getStock() && order.getProduct_id().getSafety_margin() != order.getProduct_id().getStock()) {
                                        stockSafe = 0;
                                    } else {
                                        stockSafe = order.getProduct_id().getStock() - order.getProduct_id().getSafety_margin();
                                    }


                                    // Products sold without stock skip both limits below and keep
                                    // plus enabled.
                                    if (!order.getProduct_id().isSale_without_stock()) {
                                        // The server's quantity caps the order. With 6 in the cart
                                        // and 4 returned, the order's quantity becomes 4 and plus
                                        // is disabled.
                                        if (productValidate.getQuantity() < order.getQuantity()) {
                                            order.setQuantity(productValidate.getQuantity());
                                            order.setStatusPlusApp(false);
                                        }
                                        // Reaching exactly the safe stock also disables plus.
                                        // Stock 10, margin 6 and a returned quantity of 4 give a
                                        // stockSafe of 4, which matches.
                                        if (productValidate.getQuantity() == stockSafe) {
                                            order.setStatusPlusApp(false);
                                        }
                                    }
                                    // Minus comes back in every matched case; plus or its disabled
                                    // twin follows the flag computed just above.
                                    viewHolder.btn_menos.setVisibility(View.VISIBLE);
                                    if (order.isStatusPlusApp()) {
                                        viewHolder.btn_mais.setVisibility(View.VISIBLE);
                                        viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
                                    } else {
                                        viewHolder.btn_mais.setVisibility(View.GONE);
                                        viewHolder.ibAdicionarDisabled.setVisibility(View.VISIBLE);
                                    }

                                    SocialPlaceApp.getGlobalContext().saveDelivery();
                                    recyclerViewCarrinhoListener.onListChanged(order, position);
                                }
                            }
                        }
                        if (order.isStatusLoader()) {
                            onError(null);
                        }
                    }

                    @Override
                    public void onError(String error) {
                        // A failure, or a success with no matching entry, unlocks the row and
                        // enables both buttons without lowering the raised quantity.
                        order.setStatusLoader(false);
                        viewHolder.progressBarLess.setVisibility(View.GONE);
                        viewHolder.progressBarPlus.setVisibility(View.GONE);
                        order.setStatusPlusApp(true);
                        viewHolder.btn_menos.setVisibility(View.VISIBLE);
                        viewHolder.btn_mais.setVisibility(View.VISIBLE);
                        viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);

                        SocialPlaceApp.getGlobalContext().saveDelivery();
                        recyclerViewCarrinhoListener.onListChanged(order, position);
                    }
                });
            }
        });

        // A long press on plus opens a quantity picker. A choice of 0 removes the item; any other
        // value is applied and then validated like a single increase.
        viewHolder.btn_mais.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SearchLocalUtils.longClickPopupCarrinho(order, context, LayoutInflater.from(context), new SearchLocalUtils.PopupQuantCallback() {
                    @Override
                    public void OnQuantidadeEscolhida(int qnt) {
                        if (qnt == 0) {
                            removerDoCarrinho(order, position);
                        } else {
                            viewHolder.txt_total.setText(String.valueOf(qnt));
                            viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * qnt));
                            order.setQuantity(qnt);
                            int stockSafe = 0;
                            if (order.getProduct_id().getStock() <= order.getProduct_id().getSafety_margin() || order.getProduct_id().getStock() != order.getProduct_id().getSafety_margin() && order.getProduct_id().getStock() < order.getProduct_id().getSafety_margin()) {
                                stockSafe = 0;
                            } else {
                                stockSafe = order.getProduct_id().getStock() - order.getProduct_id().getSafety_margin();
                            }

                            // The row is locked and the listener notified before the request is
                            // sent. A single increase, by contrast, notifies the listener only
                            // after the reply.
                            order.setStatusLoader(true);

                            // For products that need stock, plus is disabled only when the picked
                            // quantity equals stockSafe exactly. A product sold without stock
                            // keeps whatever flag it had before.
                            if (!order.getProduct_id().isSale_without_stock()) {
                                if (order.getQuantity() == stockSafe) {
                                    order.setStatusPlusApp(false);
                                } else {
                                    order.setStatusPlusApp(true);
                                }
                            }

                            viewHolder.progressBarLess.setVisibility(View.VISIBLE);
                            viewHolder.progressBarPlus.setVisibility(View.VISIBLE);
                            viewHolder.btn_mais.setVisibility(View.GONE);
                            viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
                            viewHolder.btn_menos.setVisibility(View.GONE);
                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            recyclerViewCarrinhoListener.onListChanged(order, position);
                            PagamentoService.orderCartProductValidate(OrderDeliveryModel.createOrderDelivery(placeModel, null), new PagamentoService.OnOrderCartProductValidateLIST() {
                                @Override
                                public void onSucess(List<ProductValidate> body) {
                                    for (ProductValidate productValidate : body) {
                                        // This reply is matched on order id alone and changes only
                                        // the order's flags and quantity, not this row's views;
                                        // the listener is notified after each match.
                                        if (order.getOrder_id() != null && order.getOrder_id().equalsIgnoreCase(productValidate.get_id())) {
                                            order.setStatusLoader(false);
                                            order.setStatusPlusApp(true);
                                            int stockSafe = 0;
                                            if (order.getProduct_id().getSafety_margin() >= order.getProduct_id().getStock() && order.getProduct_id().getSafety_margin() != order.getProduct_id().getStock()) {
                                                stockSafe = 0;
                                            } else {
                                                stockSafe = order.getProduct_id().getStock() - order.getProduct_id().getSafety_margin();
                                            }


                                            if (!order.getProduct_id().isSale_without_stock()) {
                                                if (productValidate.getQuantity() < order.getQuantity()) {
                                                    order.setQuantity(productValidate.getQuantity());
                                                    order.setStatusPlusApp(false);
                                                }
                                                if (productValidate.getQuantity() == stockSafe) {
                                                    order.setStatusPlusApp(false);
                                                }
                                            }
                                            SocialPlaceApp.getGlobalContext().saveDelivery();
                                            recyclerViewCarrinhoListener.onListChanged(order, position);
                                        }
                                    }
                                    // No entry matched this line: it is unlocked as on a failed
                                    // request.
                                    if (order.isStatusLoader()) {
                                        onError(null);
                                    }
                                }

                                @Override
                                public void onError(String error) {
                                    // A failure unlocks the order and re-enables adding, but does
                                    // not touch the views here.
                                    order.setStatusLoader(false);
                                    order.setStatusPlusApp(true);
                                    SocialPlaceApp.getGlobalContext().saveDelivery();
                                    recyclerViewCarrinhoListener.onListChanged(order, position);
                                }
                            });
                        }
                    }
                });
                return true;
            }
        });

        // The additional controls appear only when the order has at least one additional.
        // Otherwise all three are hidden, so a recycled row shows none.
        if (order.getAdditionals() != null && order.getAdditionals().size() > 0) {
            setAdicionaisNames(viewHolder, order);
            viewHolder.btn_adicionais.setVisibility(View.VISIBLE);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
            viewHolder.container_adicionais.setVisibility(View.VISIBLE);
            viewHolder.btn_adicionais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // The dialog works on the order's own list, so toggles are stored on the order
                    // itself rather than on a copy.
                    final List<AdditionalModel> additionals = order.getAdditionals();

                    RecyclerAdapterAdicionais adicionais = new RecyclerAdapterAdicionais(additionals);
                    adicionais.setCallback(new RecyclerAdapterAdicionais.Callback() {

                        @Override
                        public void onItemClicked(int index, AdditionalModel item) {
                            // A tap flips isCheck on the tapped item. The delivery is then saved
                            // and the joined names under the title are rebuilt.
                            if (!order.getAdditionals().get(index).isCheck()) {
                                order.getAdditionals().get(index).setCheck(true);
                            } else {
                                order.getAdditionals().get(index).setCheck(false);
                            }
                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            setAdicionaisNames(viewHolder, order);
                            recyclerViewCarrinhoListener.onListChanged(order, position);
                        }
                    });
                    // OK only closes the dialog, because each toggle was already saved when it was
                    // tapped.
                    new MaterialDialog.Builder(context)
                            .title("Adicionais")
                            .titleColorRes(R.color.blue_default)
                            .titleGravity(GravityEnum.CENTER)
                            .adapter(adicionais, null)
                            .positiveText("OK")
                            .show();

                }
            });
        } else {
            viewHolder.btn_adicionais.setVisibility(View.GONE);
            viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
            viewHolder.container_adicionais.setVisibility(View.GONE);
        }

    }

    /**
     * Binds a pizza row in the product layout. Count and price come from the pizza model, there is
     * no stock check or loader, and the additionals area shows the massa, borda and tamanho labels
     * instead.
     */
    private void setViewHolderPizza(final ViewHolderProduct viewHolder, final TableOrderedModel order, final int position) {
        viewHolder.txt_total.setText(order.getPizzaModel_().getQuantity() + "");
        viewHolder.txt_titulo.setText("PIZZA: " + order.getPizzaModel_().getRecheio());
        // Unit price is recheio plus borda plus massa price, multiplied by the pizza quantity; for
        // example 30 + 5 + 2 with a quantity of 2 gives 74.
        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard((order.getPizzaModel_().getRecheioPrice() + order.getPizzaModel_().getBordaPrice() + order.getPizzaModel_().getMassaPrice()) * order.getPizzaModel_().getQuantity()));
        // The holder may have shown a product before: its buttons, spinners and long presses are
        // reset so they do not act on that product's order.
        viewHolder.btn_mais.setVisibility(View.VISIBLE);
        viewHolder.btn_menos.setVisibility(View.VISIBLE);
        viewHolder.ibAdicionarDisabled.setVisibility(View.GONE);
        viewHolder.progressBarLess.setVisibility(View.GONE);
        viewHolder.progressBarPlus.setVisibility(View.GONE);
        viewHolder.btn_menos.setOnLongClickListener(null);
        viewHolder.btn_mais.setOnLongClickListener(null);
        viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // As in product rows, the count comes from the counter text, and minus at 1 opens
                // the removal dialog.
                int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                if (quantidade > 1) {
                    quantidade--;
                    viewHolder.txt_total.setText(String.valueOf(quantidade));
                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard((order.getPizzaModel_().getRecheioPrice() + order.getPizzaModel_().getBordaPrice() + order.getPizzaModel_().getMassaPrice()) * quantidade));
                    order.getPizzaModel_().setQuantity(quantidade);
                    SocialPlaceApp.getGlobalContext().saveDelivery();
                    recyclerViewCarrinhoListener.onListChanged(order, position);
                } else {
                    removerDoCarrinho(order, position);
                }
            }
        });

        // Pizza increases are neither capped nor validated, and only the pizza model's quantity
        // changes, not the order's own quantity.
        viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                quantidade++;
                viewHolder.txt_total.setText(String.valueOf(quantidade));
                viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard((order.getPizzaModel_().getRecheioPrice() + order.getPizzaModel_().getBordaPrice() + order.getPizzaModel_().getMassaPrice()) * quantidade));
                order.getPizzaModel_().setQuantity(quantidade);
                SocialPlaceApp.getGlobalContext().saveDelivery();
                recyclerViewCarrinhoListener.onListChanged(order, position);
            }
        });

        // INVISIBLE hides the additionals button but keeps its space in the layout.
        viewHolder.btn_adicionais.setVisibility(View.INVISIBLE);
        // Multi-line display is switched on for the three labels, which are joined with newlines.
        viewHolder.tv_adicionais_nomes.setSingleLine(false);
        viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
        viewHolder.container_adicionais.setVisibility(View.VISIBLE);
        viewHolder.tv_adicionais_nomes.setText("Massa: " + order.getPizzaModel_().getMassa() + "\nBorda: " + order.getPizzaModel_().getBorda() + "\nTamanho: " + order.getPizzaModel_().getTamanho());

        RequestOptions options = new RequestOptions().dontAnimate();
        // Pizza rows show the bundled pizza drawable on this path, whatever photo the order has.
        Glide.with(context).load(R.drawable._pizza).apply(options).into(viewHolder.image_item);
    }

    /**
     * Holds a promotion row's views. Several fields point at the same view: tvContador and
     * tvQuantidade share one id, ibAdicionais and btn_adicionais share another, and tvAdicionais
     * and tv_adicionais_nomes share a third.
     */
    public class ViewHolderPromotion extends RecyclerView.ViewHolder {

        public TextView tv_title; //NAME OF PRODUCT
        public TextView tvPrecoUnitario;

        public TextView tvAdicionais; //NAME OF ADITIONALS
        public TextView tv_priceOriginal;

        public TextView tvTotalProduto;  //TOTAL + CURRENCY

        public ImageView iv_photo;
        public ImageButton ibRemover, ibAdicionar, ibAdicionais;
        public TextView tvQuantidade;

        /**
         * This divider is the one onBindViewHolder hides on the last promotion row.
         */
        public View meu_divider;

        public TextView tvContador;
        ImageButton btn_adicionais;
        TextView tv_adicionais_nomes;
        LinearLayout container_adicionais;

        public ViewHolderPromotion(View convertView) {
            super(convertView);

            tv_title = (TextView) convertView.findViewById(R.id.tv_cell_specific_product_title);
            tvPrecoUnitario = (TextView) convertView.findViewById(R.id.tv_cell_specific_product_price);
            tvContador = (TextView) convertView.findViewById(R.id.tv_item_produto_contador);
            tv_priceOriginal = (TextView) convertView.findViewById(R.id.tv_cell_specific_product_price_original);
            iv_photo = (ImageView) convertView.findViewById(R.id.iv_cell_specific_product_photo);
            tvTotalProduto = (TextView) convertView.findViewById(R.id.txt_preco);
            meu_divider = itemView.findViewById(R.id.divider);
            ibAdicionais = (ImageButton) itemView.findViewById(R.id.btn_adicionais);
            tvAdicionais = (TextView) itemView.findViewById(R.id.txt_adicionais_name);
            tvQuantidade = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            ibAdicionar = (ImageButton) itemView.findViewById(R.id.btn_mais);
            ibRemover = (ImageButton) itemView.findViewById(R.id.btn_menos);
            btn_adicionais = (ImageButton) convertView.findViewById(R.id.btn_adicionais);
            tv_adicionais_nomes = (TextView) convertView.findViewById(R.id.txt_adicionais_name);
            container_adicionais = (LinearLayout) convertView.findViewById(R.id.container_adicionais);
        }
    }

    /**
     * Binds a promotion row. It shows the unit, original and line prices, and lets the count
     * change up to the promotion's maximum with no server validation.
     */
    private void setViewHolderPromotion(final ViewHolderPromotion viewHolder, final TableOrderedModel order, final int position) {
        viewHolder.tvContador.setText(String.valueOf(order.getQuantity()));
        viewHolder.tv_title.setText(order.getName());
        viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * order.getQuantity()));
        viewHolder.tvPrecoUnitario.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice()));
        // Strike on ORIGINAL PRICE
        viewHolder.tv_priceOriginal.setPaintFlags(viewHolder.tv_priceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        // OR-ing the flag keeps the view's other paint flags and changes nothing when a recycled
        // row is bound again.
        viewHolder.tv_priceOriginal.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice_original()));

        if (order.getPhoto() != null && !TextUtils.isEmpty(order.getPhoto())) {

            String imageUrl = order.getPhoto().contains("http") ? order.getPhoto() : "https://api.cart-service.example:443/" + order.getPhoto();
            Glide.with(context).load(imageUrl).apply(new RequestOptions().placeholder(R.drawable.cat_outros).dontAnimate()).into(viewHolder.iv_photo);
        } else {
            viewHolder.iv_photo.setImageResource(R.drawable.cat_outros);
        }
        viewHolder.ibRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantidade = Integer.valueOf(viewHolder.tvContador.getText().toString());
                if (quantidade > 1) {
                    quantidade--;
                    viewHolder.tvContador.setText(String.valueOf(quantidade));
                    viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * quantidade));
                    order.setQuantity(quantidade);
                    SocialPlaceApp.getGlobalContext().saveDelivery();
                    recyclerViewCarrinhoListener.onListChanged(order, position);
                } else {
                    removerDoCarrinho(order, position);
                }
            }
        });
        viewHolder.ibRemover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                removerDoCarrinho(order, position);
                return true;
            }
        });

        viewHolder.ibAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantidade = Integer.valueOf(viewHolder.tvContador.getText().toString());

                // A positive max_promoguide_qnt caps the count, and zero or less means no cap.
                // With a cap of 3 and a count of 3, a tap shows the limit toast and the count
                // stays at 3.
                if (order.getMax_promoguide_qnt() > 0) {
                    if (quantidade + 1 > order.getMax_promoguide_qnt()) {
                        FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context, order.getMax_promoguide_qnt());
                        quantidade = order.getMax_promoguide_qnt();
                    } else {
                        quantidade++;
                    }
                } else {
                    quantidade++;
                }

                viewHolder.tvContador.setText(String.valueOf(quantidade));
                viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * quantidade));
                order.setQuantity(quantidade);
                SocialPlaceApp.getGlobalContext().saveDelivery();

                recyclerViewCarrinhoListener.onListChanged(order, position);
            }
        });
        viewHolder.ibAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SearchLocalUtils.longClickPopupCarrinho(order, context, LayoutInflater.from(context), new SearchLocalUtils.PopupQuantCallback() {
                    @Override
                    public void OnQuantidadeEscolhida(int qnt) {
                        if (qnt == 0) {
                            removerDoCarrinho(order, position);
                        } else {

                            // A picked value whose next unit would pass the cap is set to the cap
                            // and the toast is shown. With a cap of 5, picking 8 gives 5, and
                            // picking 5 also shows the toast while staying at 5.
                            if (order.getMax_promoguide_qnt() > 0) {
                                if (qnt + 1 > order.getMax_promoguide_qnt()) {
                                    FragmentBaseEscolherTipoDoPedido.makeToastQntLimit(context, order.getMax_promoguide_qnt());
                                    qnt = order.getMax_promoguide_qnt();
                                }
                            }

                            viewHolder.tvContador.setText(String.valueOf(qnt));
                            viewHolder.tvTotalProduto.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * qnt));
                            order.setQuantity(qnt);
                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            recyclerViewCarrinhoListener.onListChanged(order, position);
                        }
                    }
                });
                return true;
            }
        });

        // Additionals are handled as in product rows, using the promotion holder's overload of
        // setAdicionaisNames.
        if (order.getAdditionals() != null && order.getAdditionals().size() > 0) {
            setAdicionaisNames(viewHolder, order);
            viewHolder.btn_adicionais.setVisibility(View.VISIBLE);
            viewHolder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
            viewHolder.container_adicionais.setVisibility(View.VISIBLE);

            viewHolder.btn_adicionais.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    final List<AdditionalModel> additionals = order.getAdditionals();
                    RecyclerAdapterAdicionais adicionais = new RecyclerAdapterAdicionais(additionals);
                    adicionais.setCallback(new RecyclerAdapterAdicionais.Callback() {

                        @Override
                        public void onItemClicked(int index, AdditionalModel item) {
                            if (!order.getAdditionals().get(index).isCheck()) {
                                order.getAdditionals().get(index).setCheck(true);
                            } else {
                                order.getAdditionals().get(index).setCheck(false);
                            }
                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            setAdicionaisNames(viewHolder, order);
                            recyclerViewCarrinhoListener.onListChanged(order, position);
                        }
                    });
                    new MaterialDialog.Builder(context)
                            .title("Adicionais")
                            .titleColorRes(R.color.blue_default)
                            .titleGravity(GravityEnum.CENTER)
                            .adapter(adicionais, null)
                            .positiveText("OK")
                            .show();

                }
            });

        } else {
            viewHolder.btn_adicionais.setVisibility(View.GONE);
            viewHolder.tv_adicionais_nomes.setVisibility(View.GONE);
            viewHolder.container_adicionais.setVisibility(View.GONE);
        }

    }
    /**
     * Holds a combo row's views: rvCombo is a nested list of the combo's product names, and
     * llCombo is the tappable container around them.
     */
    public class ViewHolderCombo extends RecyclerView.ViewHolder {

        int position;
        LinearLayout llCombo;
        ImageView image_item;
        TextView txt_total, txt_titulo;
        ImageButton btn_menos, btn_mais;
        TextView txt_preco;
        RecyclerView rvCombo;
        View divider;

        public ViewHolderCombo(View itemView) {
            super(itemView);

            llCombo = (LinearLayout) itemView.findViewById(R.id.ll_combo_product);
            image_item = (ImageView) itemView.findViewById(R.id.image_item);
            txt_total = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            txt_titulo = (TextView) itemView.findViewById(R.id.txt_titulo);
            btn_menos = (ImageButton) itemView.findViewById(R.id.btn_menos);
            btn_mais = (ImageButton) itemView.findViewById(R.id.btn_mais);
            txt_preco = (TextView) itemView.findViewById(R.id.txt_preco);
            rvCombo = (RecyclerView) itemView.findViewById(R.id.rv_fragment_combo_menu);
            divider = itemView.findViewById(R.id.divider);
        }
    }

    /**
     * Binds a combo row. Quantity changes are local and unvalidated, and the nested list is
     * rebuilt from the combo's products on each bind. Taps on the row's main areas pass the order
     * to the combo listener.
     */
    private void setViewHolderCombo(final ViewHolderCombo viewHolder, final TableOrderedModel order, final int position) {
        viewHolder.txt_total.setText(order.getQuantity() + "");
        viewHolder.txt_titulo.setText(order.getName());

        for (ComboModel combo : order.getCombo()) {

            for (ProductSingleCombo product : combo.getProduct_list()) {
                double priceCombo = product.getPrice();
                int qtCombo = product.getQtd();
            }
        }

        // The line total uses the order's own price, for example 20.00 × 2 = 40.00; the prices of
        // the products inside the combo are not added in.
        viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * order.getQuantity()));

        if (order.getPhoto() != null && !TextUtils.isEmpty(order.getPhoto())) {

            String imageUrl = order.getPhoto().contains("http") ? order.getPhoto() : "https://api.cart-service.example:443/" + order.getPhoto();
            RequestOptions options = new RequestOptions().placeholder(R.drawable.cat_outros).dontAnimate();
            Glide.with(context).load(imageUrl).apply(options).into(viewHolder.image_item);
        } else {
            viewHolder.image_item.setImageResource(R.drawable.cat_outros);
        }
        // Minus follows the same rule as the other rows: it decrements above 1 and opens the
        // removal dialog at 1.
        viewHolder.btn_menos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                if (quantidade > 1) {
                    quantidade--;
                    viewHolder.txt_total.setText(String.valueOf(quantidade));
                    viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * quantidade));
                    order.setQuantity(quantidade);
                    SocialPlaceApp.getGlobalContext().saveDelivery();
                    recyclerViewCarrinhoListener.onListChanged(order, position);
                } else {
                    removerDoCarrinho(order, position);
                }
            }
        });

        viewHolder.btn_menos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                removerDoCarrinho(order, position);
                return true;
            }
        });

        // Combo increases have no cap and no stock validation.
        viewHolder.btn_mais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int quantidade = Integer.valueOf(viewHolder.txt_total.getText().toString());
                quantidade++;
                viewHolder.txt_total.setText(String.valueOf(quantidade));
                viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * quantidade));
                order.setQuantity(quantidade);
                SocialPlaceApp.getGlobalContext().saveDelivery();
                recyclerViewCarrinhoListener.onListChanged(order, position);
            }
        });

        viewHolder.btn_mais.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                SearchLocalUtils.longClickPopupCarrinho(order, context, LayoutInflater.from(context), new SearchLocalUtils.PopupQuantCallback() {
                    @Override
                    public void OnQuantidadeEscolhida(int qnt) {
                        if (qnt == 0) {
                            removerDoCarrinho(order, position);
                        } else {
                            viewHolder.txt_total.setText(String.valueOf(qnt));
                            viewHolder.txt_preco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(order.getPrice() * qnt));
                            order.setQuantity(qnt);
                            SocialPlaceApp.getGlobalContext().saveDelivery();
                            recyclerViewCarrinhoListener.onListChanged(order, position);

                        }
                    }
                });
                return true;
            }
        });
        // Flattens every combo group into one header per product; a group with a null or empty
        // product list adds nothing.
        List<ComboList> listModelCombo = new ArrayList<>();
        for (ComboModel comboModel : order.getCombo()) {
            List<ProductSingleCombo> productList = comboModel.getProduct_list();
            if (comboModel.getProduct_list() != null && !comboModel.getProduct_list().isEmpty()) {
                for (ProductSingleCombo product_single_combo : productList) {
                    // A quantity above 1 is appended in parentheses: 2 units of a product named
                    // Suco read Suco(2), while 1 unit reads just Suco.
                    String qnt = (product_single_combo.getQtd() > 1 ? "(" + product_single_combo.getQtd() + ")" : "");
                    String titulo_combo_header = String.format("%s%s", product_single_combo.getProductname(), qnt);
                    ComboList item = new ComboList();
                    item.setTitle_header(titulo_combo_header);
                    listModelCombo.add(item);
                }
            }
        }

        // A new nested adapter and layout manager are set on every bind, so a recycled holder does
        // not keep another combo's items.
        ListAdapterComboCarrinho adapterRVCombo = new ListAdapterComboCarrinho(context,listModelCombo);
        viewHolder.rvCombo.setLayoutManager(new LinearLayoutManager(context));
        viewHolder.rvCombo.setAdapter(adapterRVCombo);
        viewHolder.rvCombo.setVisibility(View.VISIBLE);

        // Taps on the title, the price, the nested list and the container all call onComboChange
        // with this order and its bound position.
        viewHolder.txt_titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order, position);
            }
        });
        viewHolder.txt_titulo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order, position);
            }
        });
        viewHolder.txt_preco.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order, position);
            }
        });

        viewHolder.rvCombo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order, position);
            }
        });
        viewHolder.llCombo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recyclerViewComboListener.onComboChange(order, position);
            }
        });

    }

    /**
     * Joins the names of the checked additionals with commas and shows them, or hides the text
     * when none is checked. For example, checked Bacon and Queijo give "Bacon, Queijo".
     */
    private void setAdicionaisNames(ViewHolderProduct holder, TableOrderedModel order) {
        String namesAdicionais = new String();
        int cont = 0;
        for (AdditionalModel additionalModel : order.getAdditionals()) {
            if (additionalModel.isCheck()) {
                namesAdicionais += additionalModel.getProductname() + ", ";
                cont++;
            }
        }
        if (cont > 0) {
            // Drops the separator left after the last name by the loop.
            if (namesAdicionais.endsWith(", ")) {
                namesAdicionais = namesAdicionais.substring(0, namesAdicionais.length() - 2);
            }
            holder.tv_adicionais_nomes.setText(namesAdicionais);
            holder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
        } else {
            holder.tv_adicionais_nomes.setVisibility(View.GONE);
        }
    }

    /**
     * Same joining for promotion rows. A second overload is needed because the two holder types
     * have no common type exposing tv_adicionais_nomes.
     */
    private void setAdicionaisNames(ViewHolderPromotion holder, TableOrderedModel order) {
        String namesAdicionais = new String();
        int cont = 0;
        for (AdditionalModel additionalModel : order.getAdditionals()) {
            if (additionalModel.isCheck()) {
                namesAdicionais += additionalModel.getProductname() + ", ";
                cont++;
            }
        }
        if (cont > 0) {
            if (namesAdicionais.endsWith(", ")) {
                namesAdicionais = namesAdicionais.substring(0, namesAdicionais.length() - 2);
            }
            holder.tv_adicionais_nomes.setText(namesAdicionais);
            holder.tv_adicionais_nomes.setVisibility(View.VISIBLE);
        } else {
            holder.tv_adicionais_nomes.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as an empty cart.
        if (lista != null) {
            return lista.size();
        } else {
            return 0;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Promotion wins over combo: an order flagged as a promotion is drawn as one even if it
        // has combo groups. A non-null, non-empty combo list makes a combo row, and everything
        // else, pizzas included, is a product row.
        return lista.get(position).isPromotion_item() ? PROMOTION_ITEM : (lista.get(position).getCombo()) != null && !(lista.get(position).getCombo().isEmpty()) ? COMBO_ITEM : PRODUCT_ITEM;
    }

    @Override
    public long getItemId(int position) {
        // The position itself serves as the id, so ids shift when an earlier item is removed.
        return position;
    }
}
