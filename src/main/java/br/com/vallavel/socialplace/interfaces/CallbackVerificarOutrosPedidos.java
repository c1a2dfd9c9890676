package br.com.vallavel.socialplace.interfaces;

/**
 * Outcome of checking the orders already open before a new item is added.
 */
public interface CallbackVerificarOutrosPedidos {
    void onNovoItemPodeSerAdicionado(int position);

    void onAbrirTemporizador();
}
