/*
 * Search menu events: suggest, submit, a new term, re-laying out suggestions with width and height
 * specs, and dismissing them.
 */
package com.welravel.skystore.core.controller.listener;

public interface OnSearchMenuListener {
    void onSearchSuggest(String term);
    void onSearchSubmit(String term);
    void onNewSearch(String newTerm);
    void onReLayoutSuggestions(int widthSpec, int heightSpec);
    void onDismissSuggestions();
}
