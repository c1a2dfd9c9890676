package br.com.vallavel.socialplace.interfaces;

/**
 * Called when the delivery address is served by the place, so the item can go into the cart.
 */
public interface CallbackOnEnderecoAtendeAdicionarItem {
    void onEnderecoAtendeAdicionarItem();
}
