/*
 * Lists a product's AdditionalModel entries as check boxes in RecyclerView rows of cell_adicional,
 * and the model's check flag is the state shown. A row tap goes to the optional Callback with the
 * position and the model. Afterwards the box is set again from the model, so the shown state is
 * whatever the callback left.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.AdditionalModel;

import java.util.List;

/**
 * The additionals of a product as a list to tick (shown in the "Adicionais" dialog). A tap on a
 * row goes to the callback, which toggles the model; the row then shows the new state.
 */
public class RecyclerAdapterAdicionais extends RecyclerView.Adapter<RecyclerAdapterAdicionais.ViewHolder> {

    public interface Callback {
        void onItemClicked(int position, AdditionalModel model);
    }

    private List<AdditionalModel> lista;
    private Callback callback;

    public RecyclerAdapterAdicionais(List<AdditionalModel> lista) {
        this.lista = lista;
    }

    /**
     * Can be set after construction; until then a tap leaves the model and the box unchanged.
     */
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.cell_adicional, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final AdditionalModel model = lista.get(position);
        holder.cbAdicional.setText(model.getProductname());
        // Set on every bind because a recycled holder still shows the previous model's state.
        holder.cbAdicional.setChecked(model.isCheck());
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.onItemClicked(position, model);
                }
                // Read after the callback, e.g. a callback that flips isCheck from false to true
                // leaves the box checked.
                holder.cbAdicional.setChecked(model.isCheck());
            }
        });
    }

    @Override
    public int getItemCount() {
        return lista == null ? 0 : lista.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        CheckBox cbAdicional;

        ViewHolder(View itemView) {
            super(itemView);
            cbAdicional = (CheckBox) itemView.findViewById(R.id.cb_adicional);
        }
    }
}
