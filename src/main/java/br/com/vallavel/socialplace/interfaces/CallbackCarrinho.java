package br.com.vallavel.socialplace.interfaces;

/**
 * Called after the cart (or a favourite) has changed, so the screen can redraw.
 */
public interface CallbackCarrinho {
    void onAction();
}
