package br.com.vallavel.socialplace.interfaces;

/**
 * Outcome of checking the delivery address against a place.
 */
public interface CallbackVerificarEndereco {
    void onSucess();

    void onChangeAddress();

    void onChangeAddressFirstTime();

    void onCanceled();

    void onError(String msg);
}
