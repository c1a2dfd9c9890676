/*
 * Binds each SpecificProduct to a carousel card. On every bind it reads the delivery cart from the
 * global context to show how many units of the product the cart holds. A cart entry counts when
 * its order id equals the product id, ignoring case, and its promotion flag equals the product's;
 * the quantities of all such entries are summed. The plus button is swapped for its disabled twin
 * in one case: the last matching entry has no combo and either forbids adding or already holds the
 * sellable stock. The five card actions pass the product and its bind position to the listener.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.app.HelpfullTools;
import br.com.vallavel.socialplace.app.SocialPlaceApp;
import br.com.vallavel.socialplace.models.place.SpecificProduct;
import br.com.vallavel.socialplace.services.model.TableOrderedModel;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import java.util.List;

/**
 * The products of the carousel, one card each: photo, name, description, price, favourite star
 * and the cart controls (quantity in the cart, minus, plus). The plus turns grey as in the product
 * list when the cart holds all the stock that can be sold. Actions go to the listener with the
 * product and its index in the list.
 */
public class DiscreteScrollViewAdapterSpecificProduct extends RecyclerView.Adapter<DiscreteScrollViewAdapterSpecificProduct.ViewHolder> {

    private Context context;
    private List<SpecificProduct> lista;
    /**
     * The category photo's url, used for products without a photo, or "menu_favorito" for the
     * favourites (the favourites icon instead).
     */
    private String urlCategoriaDefault;
    /**
     * Receives every card action, always with the position captured when the card was bound.
     */
    private RecyclerViewSpecificProductClickListener<SpecificProduct> listener;

    public DiscreteScrollViewAdapterSpecificProduct(Context context, List<SpecificProduct> lista, String urlCategoriaDefault, RecyclerViewSpecificProductClickListener<SpecificProduct> listener) {
        this.context = context;
        this.lista = lista;
        this.urlCategoriaDefault = urlCategoriaDefault;
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_carrossel_product, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final SpecificProduct product = lista.get(position);
        // This is the position at bind time. If items are inserted or removed without a rebind, it
        // can differ from the product's current position.
        final int index = position;

        holder.tvTitulo.setText(product.getProductname());
        if (!TextUtils.isEmpty(product.getDescription())) {
            holder.tvDescricao.setText(product.getDescription());
            holder.tvDescricao.setVisibility(View.VISIBLE);
        } else {
            holder.tvDescricao.setVisibility(View.GONE);
        }
        holder.tvPreco.setText(HelpfullTools.getFormatedStringToCurrencyStandard(product.getPrice()));
        holder.ibFavorito.setImageResource(product.isFavorite() ? R.drawable.navbar_favoritos_on : R.drawable.navbar_favoritos);

        // A photo path without "http" is taken as relative and gets the image server's prefix; a
        // full url is used as it is. A product without a photo uses the category image, except
        // under the favourites marker, where it falls through to the local icon.
        String foto = null;
        if (!TextUtils.isEmpty(product.getPhoto())) {
            foto = product.getPhoto().contains("http") ? product.getPhoto() : "https://api.shop-service.example:443/" + product.getPhoto();
        } else if (!TextUtils.isEmpty(urlCategoriaDefault) && !"menu_favorito".equals(urlCategoriaDefault)) {
            foto = urlCategoriaDefault;
        }
        // Glide caches both the source and the resized image on disk and gives carousel images
        // high priority; dontAnimate skips the fade-in on recycled cards.
        if (foto != null) {
            Glide.with(context).load(foto)
                    .apply(new RequestOptions().dontAnimate().priority(Priority.HIGH).diskCacheStrategy(DiskCacheStrategy.ALL))
                    .into(holder.ivFoto);
        } else {
            // Setting a local drawable also replaces any image a recycled card still shows.
            holder.ivFoto.setImageResource(R.drawable.navbar_favoritos);
        }

        // Quantity in the cart: the plain entry of the product, or the sum of its combos.
        TableOrderedModel entry = null;
        int quantidade = 0;
        // The cart is a global list read on each bind, so the count is only as fresh as the last
        // redraw of this card.
        List<TableOrderedModel> carrinho = SocialPlaceApp.getGlobalContext().getDeliveryUser().getListOrder();
        for (TableOrderedModel item : carrinho) {
            // Example: a product in the cart as two combo entries of 2 and 3 units shows 5. A
            // promotion entry with the same id counts only on the promotion card.
            if (item.getOrder_id() != null && item.getOrder_id().equalsIgnoreCase(product.get_id())
                    && item.isPromotion_item() == product.isPromotion_item()) {
                quantidade += item.getQuantity();
                // After the loop entry holds the last matching entry, and that entry alone decides
                // the plus button below.
                entry = item;
            }
        }
        holder.tvQuantidade.setText(String.valueOf(quantidade));

        boolean podeAdicionar = true;
        // Stock is checked only when that entry has no combo. With a combo, or with no entry at
        // all, plus stays enabled.
        if (entry != null && (entry.getCombo() == null || entry.getCombo().isEmpty())) {
            // Sellable stock holds back the safety margin and never goes below zero. With stock 10
            // and margin 3 it is 7, so plus turns grey at 7 units. With stock 2 and margin 5 it is
            // 0.
            int disponivel = Math.max(0, product.getStock() - product.getSafety_margin());
            // Selling without stock lifts the stock limit, but the entry's isStatusPlusApp flag
            // still has to allow adding.
            podeAdicionar = entry.isStatusPlusApp() && (product.isSale_without_stock() || entry.getQuantity() < disponivel);
        }
        // Both buttons are set on every bind, so a recycled card never keeps another product's
        // state.
        holder.ibMais.setVisibility(podeAdicionar ? View.VISIBLE : View.GONE);
        holder.ibMaisDisabled.setVisibility(podeAdicionar ? View.GONE : View.VISIBLE);

        holder.ibMais.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemAdded(product, index);
            }
        });
        // The long-click listeners return true, so a long press does not also fire the click
        // listener.
        holder.ibMais.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemAddedLongClick(product, index);
                return true;
            }
        });
        holder.ibMenos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemRemoved(product, index);
            }
        });
        holder.ibMenos.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                listener.onItemRemovedLongClick(product, index);
                return true;
            }
        });
        holder.ibFavorito.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onFavorite(product, index);
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list shows no cards instead of failing.
        return lista == null ? 0 : lista.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivFoto;
        TextView tvTitulo;
        TextView tvDescricao;
        TextView tvPreco;
        TextView tvQuantidade;
        ImageButton ibMais;
        ImageButton ibMaisDisabled;
        ImageButton ibMenos;
        ImageButton ibFavorito;

        ViewHolder(View itemView) {
            super(itemView);
            ivFoto = (ImageView) itemView.findViewById(R.id.iv_cell_specific_product_photo);
            tvTitulo = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_title);
            tvDescricao = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_description);
            tvPreco = (TextView) itemView.findViewById(R.id.tv_cell_specific_product_price);
            tvQuantidade = (TextView) itemView.findViewById(R.id.tv_item_produto_contador);
            ibMais = (ImageButton) itemView.findViewById(R.id.btn_mais);
            ibMaisDisabled = (ImageButton) itemView.findViewById(R.id.btn_mais_disabled);
            ibMenos = (ImageButton) itemView.findViewById(R.id.btn_menos);
            ibFavorito = (ImageButton) itemView.findViewById(R.id.btn_favorito_produto);
        }
    }
}
