/*
 * Success callback, with or without status and id, plus inherited error handling.
 */
package br.com.vallavel.socialplace.interfaces.cards;

import br.com.vallavel.socialplace.interfaces.OnErrorCallback;

public interface CallbackVerifySuccess extends OnErrorCallback {

    void onSucess(String status, String id);
    void onSucess();
}
