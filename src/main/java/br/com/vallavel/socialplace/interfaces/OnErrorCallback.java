package br.com.vallavel.socialplace.interfaces;

/**
 * Parent of every service callback: the message to show when a call fails.
 */
public interface OnErrorCallback {
    void onError(String msg);
}
