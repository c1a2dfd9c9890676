package br.com.vallavel.socialplace.interfaces;

/**
 * Called when the additionals of the product at position have been chosen.
 */
public interface CallbackAdicional {
    void onAdicional(int position);
}
