/*
 * Lists MenuModel categories in RecyclerView rows of cell_general_product, each with an icon and a
 * name, and forwards a tap on a row to the RecyclerViewClickListener together with its bind
 * position. One category id, FragmentPlaceCardapioBase.CATEGORIA_FAVORITO, gets the favourites
 * string and icon instead of its own type text.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.fragment.mapa.place.FragmentPlaceCardapioBase;
import br.com.vallavel.socialplace.services.model.MenuModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The categories of a place's menu, one row each; the row with categoria_id "menu_favorito" is
 * the user's favourite products. A tap goes to the listener.
 */
public class ListAdapterGeneralProduct extends RecyclerView.Adapter<ListAdapterGeneralProduct.ViewHolder> {

    private final Context context;
    private final RecyclerViewClickListener<MenuModel> listener;
    private final List<MenuModel> list;

    public ListAdapterGeneralProduct(Context context, RecyclerViewClickListener<MenuModel> listener, List<MenuModel> list) {
        this.context = context;
        this.listener = listener;
        // A null list becomes an empty one, so getItemCount and onBindViewHolder never dereference
        // null.
        this.list = list != null ? list : new ArrayList<MenuModel>();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.cell_general_product, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        final MenuModel menu = list.get(position);
        // The constant is the receiver, so a null categoria_id is no match and falls to the
        // generic branch. Matching ignores case, so an upper-case id also picks the favourites
        // row.
        if (FragmentPlaceCardapioBase.CATEGORIA_FAVORITO.equalsIgnoreCase(menu.getCategoria_id())) {
            holder.tvNome.setText(R.string.meus_favoritos);
            holder.ivIcone.setImageResource(R.drawable.navbar_favoritos_on);
        } else {
            // Every other category shows its type text and the same generic icon. Both branches
            // set an image resource, so a recycled row never keeps the favourites icon.
            holder.tvNome.setText(menu.getType());
            holder.ivIcone.setImageResource(R.drawable.cat_outros);
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(menu, position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView ivIcone;
        final TextView tvNome;

        ViewHolder(View itemView) {
            super(itemView);
            ivIcone = (ImageView) itemView.findViewById(R.id.iv_general_product_icone);
            tvNome = (TextView) itemView.findViewById(R.id.tv_general_product_nome);
        }
    }
}
