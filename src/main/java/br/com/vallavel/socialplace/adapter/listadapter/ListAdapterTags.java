/*
 * Shows a ListView of tag strings as check boxes from cell_tag and reports each check change to
 * OnSelectedItem with the new state and the tag. The state shown on first bind and on every rebind
 * comes only from the selecionados list, which the adapter reads but never changes.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import br.com.vallavel.socialplace.R;

import java.util.List;

/**
 * Check boxes of the filter's tags (cuisines or card brands); the ones in the preselected list
 * start checked, and every change goes to the listener.
 */
public class ListAdapterTags extends BaseAdapter {

    public interface OnSelectedItem {
        void onSelected(boolean selected, String tag);
    }

    private final Context context;
    /**
     * May be null, which leaves every box unchecked.
     */
    private final List<String> selecionados;
    private final List<String> itens;
    private final OnSelectedItem onSelectedItem;

    public ListAdapterTags(Context context, List<String> selecionados, List<String> itens, OnSelectedItem onSelectedItem) {
        this.context = context;
        this.selecionados = selecionados;
        this.itens = itens;
        this.onSelectedItem = onSelectedItem;
    }

    @Override
    public int getCount() {
        return itens.size();
    }

    @Override
    public String getItem(int position) {
        return itens.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of cell_tag is cast to CheckBox, so that layout must be a single CheckBox.
        CheckBox checkBox = (CheckBox) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.cell_tag, parent, false));
        final String tag = itens.get(position);
        // Detached first so that the setChecked below, on a recycled box, does not fire the
        // listener of the tag it showed before and report a change the user never made.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setText(tag);
        checkBox.setChecked(selecionados != null && selecionados.contains(tag));
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                onSelectedItem.onSelected(isChecked, tag);
            }
        });
        return checkBox;
    }
}
