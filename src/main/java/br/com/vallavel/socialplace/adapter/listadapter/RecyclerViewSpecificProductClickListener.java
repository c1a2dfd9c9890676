package br.com.vallavel.socialplace.adapter.listadapter;

/**
 * Actions on a product row: each gets the product and its position in the list.
 */
public interface RecyclerViewSpecificProductClickListener<T> {
    void onItemClick(T item, int position);

    void onItemAdded(T item, int position);

    void onItemRemoved(T item, int position);

    void onAdicional(T item, int position);

    void onFavorite(T item, int position);

    void onMyRecyclerViewError(T item, int position);

    void onItemAddedLongClick(T item, int position);

    void onItemRemovedLongClick(T item, int position);
}
