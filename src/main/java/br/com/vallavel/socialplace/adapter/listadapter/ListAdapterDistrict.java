/*
 * Shows a list of strings in RecyclerView rows built from cell_district and reports the string of
 * a tapped row through the Callback interface. The adapter keeps no selection state, and a tap
 * does nothing when no callback was given.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;

import java.util.List;

/**
 * A list of names (districts, or cities in ActivitySearchCidade); a tap gives the name back.
 */
public class ListAdapterDistrict extends RecyclerView.Adapter<ListAdapterDistrict.ViewHolder> {

    public interface Callback {
        void onClickDistrict(String district);
    }

    private Context context;
    private List<String> lista;
    /**
     * Optional; null leaves the rows display-only.
     */
    private Callback callback;

    public ListAdapterDistrict(Context context, List<String> lista, Callback callback) {
        this.context = context;
        this.lista = lista;
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.cell_district, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Captured as final so the click listener hands back the exact string bound to this row,
        // e.g. tapping the row showing "Centro" calls onClickDistrict("Centro").
        final String district = lista.get(position);
        holder.tvDistrict.setText(district);
        // A new listener replaces the old one on every bind, so a recycled row never reports the
        // string it showed before.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onClickDistrict(district);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return lista == null ? 0 : lista.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDistrict;

        ViewHolder(View itemView) {
            super(itemView);
            tvDistrict = (TextView) itemView.findViewById(R.id.tv_district);
        }
    }
}
