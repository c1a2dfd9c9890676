/*
 * Binds a list of ComboList entries to RecyclerView rows inflated from cell_combo_carrinho. Each
 * row shows only the entry's title_header, and rows have no click handling.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.models.place.ComboList;

import java.util.List;

/**
 * The items chosen in a combo, one line each, inside the combo's row of the cart.
 */
public class ListAdapterComboCarrinho extends RecyclerView.Adapter<ListAdapterComboCarrinho.ViewHolder> {

    private Context context;
    /**
     * May be null. getItemCount then reports 0, so onBindViewHolder is never asked for a row and
     * lista.get is never reached.
     */
    private List<ComboList> lista;

    public ListAdapterComboCarrinho(Context context, List<ComboList> lista) {
        this.context = context;
        this.lista = lista;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView adds the row to parent itself.
        View view = LayoutInflater.from(context).inflate(R.layout.cell_combo_carrinho, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the header title is shown; no other ComboList field is read here.
        holder.tvTitulo.setText(lista.get(position).getTitle_header());
    }

    @Override
    public int getItemCount() {
        return lista == null ? 0 : lista.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvTitulo;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitulo = (TextView) itemView.findViewById(R.id.tv_combo_carrinho_titulo);
        }
    }
}
