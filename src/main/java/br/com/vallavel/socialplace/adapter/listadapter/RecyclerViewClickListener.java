/*
 * Receives the tapped item and its adapter position from list adapters.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

public interface RecyclerViewClickListener<T> {
    void onItemClick(T item, int position);
}
