/*
 * Shows a place's products in a two-section RecyclerView, favorites first and all others second,
 * using the sectioned-adapter library for headers and collapsing. sectionChanged splits the source
 * list into the two section lists, and every bind reads those lists. Each row's quantity,
 * add/remove buttons, progress bars and additionals come from the cart in the global delivery
 * user's order list, read again on each bind. Button taps go to the listener with the product and
 * its index in the source list. The cart list and place model are static, so all instances share
 * them.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.AdditionalModel;
import br.com.vallavel.socialplace.services.model.PlaceModel;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.ArrayList;
import java.util.List;

public class ListAdapterSpecificProduct extends SectionedRecyclerViewAdapter<ListAdapterSpecificProduct.ViewHolder> {

    /**
     * Used for Glide requests. View inflation uses the parent's context instead.
     */
    private Context context;

    /**
     * Unsplit source list: sectionChanged splits it into the two section lists, and click
     * callbacks report positions as indexes into it.
     */
    private List<SpecificProduct> listaOriginal;
    /**
     * Section list chosen by the most recent bind: favorites for section 0, the rest otherwise.
     * Its size decides which row is last.
     */
    private List<SpecificProduct> lista;
    private RecyclerViewSpecificProductClickListener recyclerViewClickListener;

    /**
     * Static, so it is shared by every adapter instance. Each bind replaces it with the global
     * order list before scanning it.
     */
    private static List<TableOrderedModel> produtosDoCarrinho = new ArrayList<TableOrderedModel>();
    private static PlaceModel placeModel = null;

    /**
     * Section 0 rows, rebuilt by sectionChanged from the products flagged favorite.
     */
    private List<SpecificProduct> listaFavorito;
    /**
     * Section 1 rows: every source product not flagged favorite.
     */
    private List<SpecificProduct> listaDefault;
    /**
     * Fallback image shown in every photo view before any product photo loads.
     */
    private Bitmap bitmapCat;

    /**
     * The two section lists are built here from the given list, so item counts are ready before
     * the first layout pass.
     */
    public ListAdapterSpecificProduct(final Context context, PlaceModel placeModel,  RecyclerViewSpecificProductClickListener<SpecificProduct> recyclerViewClickListener, List<SpecificProduct> listaOriginal,Bitmap bitmapCat) {
        this.context = context;
        this.listaOriginal = listaOriginal;
        this.recyclerViewClickListener = recyclerViewClickListener;
        ListAdapterSpecificProduct.placeModel = placeModel;
        sectionChanged();
        this.bitmapCat=bitmapCat;
    }

    /**
     * Rebuilds both section lists from scratch, keeping source order within each. A null or empty
     * source leaves both empty, so both sections report zero items. It does not notify the
     * RecyclerView itself.
     */
    public void sectionChanged() {

        listaFavorito = new ArrayList<>();
        listaDefault = new ArrayList<>();

        if (listaOriginal != null && !listaOriginal.isEmpty()) {


            for (SpecificProduct specificProduct : listaOriginal) {

                if (specificProduct.isFavorite()) {

                    listaFavorito.add(specificProduct);
                } else {
                    listaDefault.add(specificProduct);
                }

            }
        }


    }

    /**
     * Replaces the source list and re-splits it. Click callbacks then report indexes into the new
     * list.
     */
    public void sectionChanged(List<SpecificProduct> listaProdutos) {
        this.listaOriginal = listaProdutos;
        sectionChanged();
    }

    /**
     * Headers and product rows share the ViewHolder class. Only the inflated layout differs,
     * chosen from the library's header view type.
     */
    @Override
    public ListAdapterSpecificProduct.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        int layout;
        if (viewType == VIEW_TYPE_HEADER){
            layout = R.layout.cell_recycler_view_header;
        } else {
            layout = R.layout.cell_specific_product;
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(
                layout,
                parent,
                false
        );
        return new ViewHolder(view, this);

    }

    /**
     * Section 0 counts favorites and section 1 counts the rest. Any other section, or a null or
     * empty list, gives 0.
     */
    @Override
    public int getItemCount(int section) {

        if (section == 0) {
            if (listaFavorito != null && !listaFavorito.isEmpty()) {
                return listaFavorito.size();
            }

        } else if (section == 1) {
            if (listaDefault != null && !listaDefault.isEmpty()) {
                return listaDefault.size();
            }
        }

        return 0;
    }

    /**
     * Section titles are fixed text. The caret shows collapse while the section is expanded and
     * expand while it is collapsed.
     */
    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int section, boolean expanded) {

        if (section == 0) {
            holder.tv_title.setText(String.valueOf("Favoritos"));
        } else if (section == 1) {
            holder.tv_title.setText(String.valueOf("Produtos"));
        }

        holder.caret.setImageResource(expanded ? R.drawable.ic_collapse : R.drawable.ic_expand);
    }

    /**
     * The type comes from the favorite flag of the listaOriginal entry at the section-relative
     * position. With a null or empty listaOriginal, the library's own item type is returned.
     */
    @Override
    public int getItemViewType(int section, int relativePosition, int absolutePosition) {

        if (section >= 0) {
            if (listaOriginal != null && !listaOriginal.isEmpty()) {
                if (listaOriginal.get(relativePosition).isFavorite())
                    return TYPE_FAVORITE;
                else
                    return TYPE_DEFAULT;
            }
        }
        return super.getItemViewType(section, relativePosition, absolutePosition);
    }

    private static final int TYPE_FAVORITE = 0;
    private static final int TYPE_DEFAULT = 1;

    private ViewHolder viewHolderPublic = null;

    /**
     * Binds one product row: finds its cart entry, resets recycled state, applies cart and stock
     * rules, fills text and photo, sets divider and bottom spacing, then wires fresh click
     * listeners.
     */
    @Override
    public void onBindViewHolder(ListAdapterSpecificProduct.ViewHolder holder, int section, int relativePosition, int absolutePosition) {

        // Holds whichever holder this adapter bound last.
        viewHolderPublic = holder;
        if (section == 0) {
            lista = listaFavorito;
        } else {
            lista = listaDefault;
        }

        // Section 0 reads favorites and any other section reads the rest, so relativePosition
        // indexes the list that getItemCount sized.
        final SpecificProduct specificProduct = lista.get(relativePosition);

        // Sums quantities of matching cart entries that carry a non-empty combo. Entries with
        // quantities 2 and 3 give 5, which is shown instead of a single entry's quantity.
        int quantidadeComboRepetido = 0;
        TableOrderedModel tableOrderedModel = null;

        produtosDoCarrinho = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        if (produtosDoCarrinho != null && !produtosDoCarrinho.isEmpty()) {
            // Promotion entries and entries without an order id are skipped. An entry matches when
            // its order id equals the product id, ignoring case. Skipped entries are never
            // promotion items, so the flag check only passes for non-promotion products. With
            // several matches, the last one wins.
            for (TableOrderedModel item : produtosDoCarrinho) {

                if (item.isPromotion_item()) {
                    continue;
                } else {
                    if (item.getOrder_id() == null) {
                        continue;
                    }

                    if (item.getOrder_id().equalsIgnoreCase(specificProduct.get_id())) {

                        if (item.isPromotion_item() == specificProduct.isPromotion_item()) {
                            if (item.getCombo() != null) {
                                if (item.getCombo().size() > 0) {
                                    quantidadeComboRepetido += item.getQuantity();
                                }
                            }

                            tableOrderedModel = item;
                        }
                    }
                }
            }
        }

        // Cancels a photo load still pending for the product this holder showed before and
        // empties the view, so that photo never shows on this row.
        Glide.with(context).clear(holder.iv_photo);
        // The fallback image fills the view right after clearing. A product photo, if any,
        // replaces it when Glide finishes.
        if (bitmapCat != null) {
            if (holder.iv_photo != null) {
                holder.iv_photo.setImageBitmap(bitmapCat);
            }
        }


        // Holders are recycled, so buttons, progress bars and the additionals go back to their
        // default state before the cart state is applied.
        holder.tvAdicionais.setVisibility(View.GONE);
        holder.ibAdicionais.setVisibility(View.GONE);
        holder.ibAdicionar.setVisibility(View.VISIBLE);
        holder.ibAdicionarDisabled.setVisibility(View.GONE);

        holder.ibRemover.setVisibility(View.VISIBLE);

        holder.progressBarLess.setVisibility(View.GONE);
        holder.progressBarPlus.setVisibility(View.GONE);

        // With no matching cart entry, the row shows quantity 0 and the default buttons.
        if (tableOrderedModel != null) {

            // Entries with combos are summed and shown as one total. Only a row without combo
            // quantity gets per-entry stock, loader and additionals handling.
            if (quantidadeComboRepetido == 0) {
                holder.tvQuantidade.setText(String.valueOf(tableOrderedModel.getQuantity()));

                int quantidadeDisponiveAApenasUmItem = 0;
                // Units this row may still add: stock minus safety margin, or 0 when stock is
                // below the margin. Stock 10 and margin 3 give 7, so add is disabled at quantity
                // 7. Stock 2 and margin 3 give 0, so add is disabled at any quantity.
                if (specificProduct.getStock() > specificProduct.getSafety_margin() || specificProduct.getStock() == specificProduct.getSafety_margin()) {
                    //deduzindo da margem de seguranca
                    quantidadeDisponiveAApenasUmItem = (specificProduct.getStock() - specificProduct.getSafety_margin());
                }

                // When the entry's plus status is off, add is disabled whatever the stock. When it
                // is on, stock limits apply unless the product sells without stock.
                if (tableOrderedModel.isStatusPlusApp()) {
                    if (!specificProduct.isSale_without_stock() && tableOrderedModel.getQuantity() >= quantidadeDisponiveAApenasUmItem) {
                        holder.ibAdicionar.setVisibility(View.GONE);
                        holder.ibAdicionarDisabled.setVisibility(View.VISIBLE);
                    } else {
                        holder.ibAdicionar.setVisibility(View.VISIBLE);
                        holder.ibAdicionarDisabled.setVisibility(View.GONE);
                    }
                } else {
                    holder.ibAdicionar.setVisibility(View.GONE);
                    holder.ibAdicionarDisabled.setVisibility(View.VISIBLE);
                }

                // While the entry is loading, both progress bars show and every add/remove button
                // hides, overriding the stock choice above.
                if (tableOrderedModel.isStatusLoader()) {//override progress bar...
                    holder.progressBarLess.setVisibility(View.VISIBLE);
                    holder.progressBarPlus.setVisibility(View.VISIBLE);

                    holder.ibAdicionar.setVisibility(View.GONE);
                    holder.ibAdicionarDisabled.setVisibility(View.GONE);

                    holder.ibRemover.setVisibility(View.GONE);
                } else {
                    holder.progressBarLess.setVisibility(View.GONE);
                    holder.progressBarPlus.setVisibility(View.GONE);
                }

                // Additionals stay hidden, as reset above, unless the entry has additionals and a
                // positive quantity.
                if (tableOrderedModel.getAdditionals() != null && !tableOrderedModel.getAdditionals().isEmpty()) {

                    if (tableOrderedModel.getQuantity() > 0) {
                        setAdicionaisNames(holder, tableOrderedModel);
                    }


                }
            } else {
                holder.tvQuantidade.setText(String.valueOf(quantidadeComboRepetido));
                holder.tvAdicionais.setVisibility(View.GONE);
            }
        } else {
            holder.tvQuantidade.setText(String.valueOf("0"));
            holder.tvAdicionais.setVisibility(View.GONE);
        }

        holder.tv_title.setText(specificProduct.getProductname());
        holder.tv_description.setText(specificProduct.getDescription());

        // The description view is collapsed when the text is null or empty, so those rows lose its
        // space.
        if (specificProduct.getDescription() != null && !specificProduct.getDescription().isEmpty()) {
            holder.tv_description.setVisibility(View.VISIBLE);
            holder.tv_description.setText(specificProduct.getDescription());
        } else {
            holder.tv_description.setVisibility(View.GONE);

        }

        holder.tv_price.setText(HelpfullTools.getFormatedStringToCurrencyStandard(specificProduct.getPrice()));

        // A photo value containing "http" is loaded as given. Any other value is joined to the
        // fixed server base URL.
        if (specificProduct.getPhoto() != null && !TextUtils.isEmpty(specificProduct.getPhoto())) {

            String phFullPath;
            if (specificProduct.getPhoto().contains("http")) {
                phFullPath = specificProduct.getPhoto();
            } else {
                phFullPath = "https://api.shop-service.example:443/" + specificProduct.getPhoto();
            }

            // Glide caches the image on disk and skips the fade.
            Glide.with(context).load(phFullPath).apply(new RequestOptions().dontAnimate().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL)).into(holder.iv_photo);

        }

        if (specificProduct.isFavorite()) {
            holder.ibFavorito.setImageResource(R.drawable.navbar_favoritos_on);

        } else {
            holder.ibFavorito.setImageResource(R.drawable.navbar_favoritos);
        }


        // The first row of each section hides its top divider, but keeps its space. Every other
        // row shows it.
        if (relativePosition == 0) {
            holder.meu_divider.setVisibility(View.INVISIBLE);
        }

        if (relativePosition != 0) {
            if (holder.meu_divider.getVisibility() != View.VISIBLE) {
                holder.meu_divider.setVisibility(View.VISIBLE);
            }
        }

        // Bottom spacing shows only under the last row of the whole list. That is the last row of
        // section 1, or the last favorite when section 1 is empty. Other rows hide it, since the
        // holder may be recycled.
        if (relativePosition == lista.size() - 1 && section == 1) {
            holder.vEspacoDeSobra.setVisibility(View.VISIBLE);

        } else {
            if (relativePosition == lista.size() - 1 && section == 0) {

                if (listaFavorito != null && !listaFavorito.isEmpty()) {
                    if (listaDefault != null && !listaDefault.isEmpty()) {
                        holder.vEspacoDeSobra.setVisibility(View.GONE);
                    } else {
                        holder.vEspacoDeSobra.setVisibility(View.VISIBLE);
                    }
                } else {

                    holder.vEspacoDeSobra.setVisibility(View.GONE);
                }

            } else {

                holder.vEspacoDeSobra.setVisibility(View.GONE);
            }
        }


        // Listeners are set again on every bind so they capture this row's product. Positions are
        // looked up by indexOf in listaOriginal, not by position in the section.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recyclerViewClickListener.onItemClick(specificProduct,  listaOriginal.indexOf(specificProduct));
            }
        });

        // Returning true consumes the long press, so the plain click listener does not also fire.
        holder.ibAdicionar.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                recyclerViewClickListener.onItemAddedLongClick(specificProduct,  listaOriginal.indexOf(specificProduct));
                return true;
            }
        });

        holder.ibAdicionar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recyclerViewClickListener.onItemAdded(specificProduct,  listaOriginal.indexOf(specificProduct));
            }
        });

        holder.ibRemover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recyclerViewClickListener.onItemRemoved(specificProduct,  listaOriginal.indexOf(specificProduct));
            }
        });

        // Consumes the long press, so no removal click follows.
        holder.ibRemover.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                recyclerViewClickListener.onItemRemovedLongClick(specificProduct,  listaOriginal.indexOf(specificProduct));
                return true;
            }
        });

        holder.ibAdicionais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recyclerViewClickListener.onAdicional(specificProduct,  listaOriginal.indexOf(specificProduct));
            }
        });

        holder.ibFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                recyclerViewClickListener.onFavorite(specificProduct,  listaOriginal.indexOf(specificProduct));
            }
        });
    }

    /**
     * Joins the names of checked additionals with ", " and drops the trailing separator. Checked
     * "Queijo" and "Bacon" give "Queijo, Bacon". With none checked, a fixed "none" label shows. In
     * both cases the label and its button become visible.
     */
    private void setAdicionaisNames(final ViewHolder holder, final TableOrderedModel tableOrderedModel) {

        String adicionais = new String();
        int countAdicionais = 0;
        for (AdditionalModel additionalModel : tableOrderedModel.getAdditionals()) {
            if (additionalModel.isCheck()) {

                adicionais = adicionais + additionalModel.getProductname() + ", ";
                countAdicionais++;
            }
        }

        if (countAdicionais > 0) {

            if (adicionais.endsWith(", ")) {
                adicionais = adicionais.substring(0, adicionais.length() - 2);
            }

            holder.tvAdicionais.setText(adicionais);
            holder.tvAdicionais.setVisibility(View.VISIBLE);
            holder.ibAdicionais.setVisibility(View.VISIBLE);
        } else {
            holder.tvAdicionais.setText("Adicionais (nenhum)");
            holder.tvAdicionais.setVisibility(View.VISIBLE);
            holder.ibAdicionais.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Always two sections. An empty section still exists, with zero items.
     */
    @Override
    public int getSectionCount() {
        return 2;
    }

    /**
     * Left empty, since rows have no footer content.
     */
    @Override
    public void onBindFooterViewHolder(ListAdapterSpecificProduct.ViewHolder holder, int section) {

    }


    /**
     * Holds the views of both the header and the product layouts. Tapping a header toggles its
     * section through the owning adapter.
     */
    public class ViewHolder extends SectionedViewHolder
            implements View.OnClickListener {

        public ImageView iv_photo;
        public TextView tv_title;
        public TextView tv_description;
        public TextView tv_price;
        public View meu_divider;

        public View container;

        public TextView tvAdicionais;
        public TextView tvQuantidade;
        public ImageButton ibAdicionais;
        public ImageButton ibAdicionar;
        public ImageButton ibAdicionarDisabled;
        public ImageButton ibRemover;
        public ImageButton ibFavorito;

        public ProgressBar progressBarLess;
        public ProgressBar progressBarPlus;

        public View vEspacoDeSobra;
        /**
         * Header caret, swapped by onBindHeaderViewHolder.
         */
        ImageView caret;

        /**
         * Owning adapter, needed to toggle section expansion from a header click.
         */
        public ListAdapterSpecificProduct adapter;

        /**
         * Views missing from the inflated layout stay null. The bind code checks only iv_photo for
         * null.
         */
        public ViewHolder(View itemView, ListAdapterSpecificProduct adapter) {
            super(itemView);
            this.adapter = adapter;
            tv_title=(TextView) itemView.findViewById(R.id.tv_cell_specific_product_title);
            tv_description=(TextView) itemView.findViewById(R.id.tv_cell_specific_product_description);
            tv_price=(TextView) itemView.findViewById(R.id.tv_cell_specific_product_price);
            iv_photo = (ImageView) itemView.findViewById(R.id.iv_cell_specific_product_photo);
            meu_divider = itemView.findViewById(R.id.meu_divider);
            container = itemView.findViewById(R.id.adapter_container_recycler_view_click);
            ibAdicionais = (ImageButton) itemView.findViewById(R.id.btn_adicionais);
            tvAdicionais = (TextView) itemView.findViewById(R.id.txt_adicionais_name);
            tvQuantidade = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            ibAdicionar = (ImageButton) itemView.findViewById(R.id.btn_mais);
            ibAdicionarDisabled = (ImageButton) itemView.findViewById(R.id.btn_mais_disabled);
            progressBarLess = (ProgressBar) itemView.findViewById(R.id.progress_bar_less);
            progressBarPlus = (ProgressBar) itemView.findViewById(R.id.progress_bar_plus);
            ibRemover = (ImageButton) itemView.findViewById(R.id.btn_menos);
            ibFavorito = (ImageButton) itemView.findViewById(R.id.btn_favorito_produto);

            vEspacoDeSobra = itemView.findViewById(R.id.view_espaco_de_sobra);
            caret = (ImageView) itemView.findViewById(R.id.caret);
            itemView.setOnClickListener(this);
        }

        /**
         * Clicks on product rows are ignored here. Their actions come from the listeners set
         * during bind.
         */
        @Override public void onClick(View v) {
            if (isHeader()) {
                adapter.toggleSectionExpanded(getRelativePosition().section());
            }
        }
    }

}
