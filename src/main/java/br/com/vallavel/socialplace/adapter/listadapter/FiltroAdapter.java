package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import br.com.vallavel.socialplace.R;
import br.com.vallavel.socialplace.services.model.SubtypeModel;

import com.afollestad.sectionedrecyclerview.SectionedRecyclerViewAdapter;
import com.afollestad.sectionedrecyclerview.SectionedViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * The product list's filter drawer: a section of sort orders and a section of the category's
 * subtypes, one choice each. The choices are read from selectedOrder and selectedSubtype; the
 * subtype with id "0" ("Todos") means no filter and an empty order means no sort.
 */
public class FiltroAdapter extends SectionedRecyclerViewAdapter<FiltroAdapter.ViewHolder> {

    private static final int SECAO_ORDEM = 0;
    /**
     * The sort choice is stored as one of these display strings, so selectedOrder is matched
     * against them by text.
     */
    private static final String[] ORDENS = {"Nome A-Z", "Nome Z-A", "Maior preço", "Menor preço"};

    private final Context context;
    private final List<SubtypeModel> subtypes = new ArrayList<>();

    public SubtypeModel selectedSubtype;
    public String selectedOrder = "";

    public FiltroAdapter(Context context, List<SubtypeModel> listSubtypes) {
        this.context = context;
        selectedSubtype = new SubtypeModel("0", context.getString(R.string.filtro_todos));
        subtypes.add(selectedSubtype);
        if (listSubtypes != null) {
            subtypes.addAll(listSubtypes);
        }
    }

    @Override
    public int getSectionCount() {
        return 2;
    }

    @Override
    public int getItemCount(int section) {
        return section == SECAO_ORDEM ? ORDENS.length : subtypes.size();
    }

    @Override
    public void onBindHeaderViewHolder(ViewHolder holder, int section, boolean expanded) {
        holder.tvTitulo.setText(section == SECAO_ORDEM ? R.string.filtro_ordenar : R.string.filtro_subcategorias);
    }

    @Override
    public void onBindFooterViewHolder(ViewHolder holder, int section) {
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int section, final int relativePosition, int absolutePosition) {
        if (section == SECAO_ORDEM) {
            holder.rbItem.setText(ORDENS[relativePosition]);
            holder.rbItem.setChecked(ORDENS[relativePosition].equals(selectedOrder));
        } else {
            SubtypeModel subtype = subtypes.get(relativePosition);
            holder.rbItem.setText(subtype.getName());
            // Subtypes are compared by id rather than by object.
            holder.rbItem.setChecked(subtype.getSubtype_id().equals(selectedSubtype.getSubtype_id()));
        }
        holder.rbItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (section == SECAO_ORDEM) {
                    selectedOrder = ORDENS[relativePosition];
                } else {
                    selectedSubtype = subtypes.get(relativePosition);
                }
                // Redrawing every row is what unchecks the radio chosen before in that section.
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than a header, footers included, gets the item layout;
        // onBindFooterViewHolder binds nothing.
        int layout = viewType == VIEW_TYPE_HEADER ? R.layout.cell_filtro_header : R.layout.cell_filtro_item;
        return new ViewHolder(LayoutInflater.from(context).inflate(layout, parent, false));
    }

    static class ViewHolder extends SectionedViewHolder {
        final TextView tvTitulo;
        final RadioButton rbItem;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitulo = (TextView) itemView.findViewById(R.id.tv_filtro_header);
            rbItem = (RadioButton) itemView.findViewById(R.id.rb_filtro_item);
        }
    }
}
