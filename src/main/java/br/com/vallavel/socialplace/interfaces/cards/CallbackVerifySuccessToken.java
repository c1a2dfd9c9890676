/*
 * Success callback that delivers a token, plus inherited error handling.
 */
package br.com.vallavel.socialplace.interfaces.cards;

import br.com.vallavel.socialplace.interfaces.OnErrorCallback;

public interface CallbackVerifySuccessToken extends OnErrorCallback {

    void onSucess(String token);
}
