/*
 * Two search events, each carrying the search field's text as a string.
 */
package br.com.vallavel.socialplace.interfaces;

public interface CallbackSearch {
    void onSearchText(String text);

    void onClearText(String text);
}
