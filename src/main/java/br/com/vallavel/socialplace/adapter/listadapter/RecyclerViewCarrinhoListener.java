package br.com.vallavel.socialplace.adapter.listadapter;

/**
 * Told by the cart adapter that an entry changed or was removed.
 */
public interface RecyclerViewCarrinhoListener<T> {
    void onListChanged(T model, int position);
}
