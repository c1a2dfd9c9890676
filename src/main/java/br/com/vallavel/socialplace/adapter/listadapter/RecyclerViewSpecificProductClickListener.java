package br.com.vallavel.socialplace.adapter.listadapter;

/**
 * Actions on a product row: each gets the product and its position in the list.
 */
public interface RecyclerViewSpecificProductClickListener<T> {
    void onItemClick(T obj, int position);

    void onItemAdded(T obj, int position);

    void onItemRemoved(T obj, int position);

    void onAdicional(T obj, int position);

    void onFavorite(T obj, int position);

    void onMyRecyclerViewError(T obj, int position);

    void onItemAddedLongClick(T obj, int position);

    void onItemRemovedLongClick(T obj, int position);
}
