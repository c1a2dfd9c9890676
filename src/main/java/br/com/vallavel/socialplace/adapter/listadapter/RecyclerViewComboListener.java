/*
 * Single-method callback taking an item of type T and an int index.
 */
package br.com.vallavel.socialplace.adapter.listadapter;

public interface RecyclerViewComboListener<T> {
    void onComboChange(T item, int index);
}
