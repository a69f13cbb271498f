/*
 * Contract a screen uses to attach a SkyActionBar and a search listener, push queries, hide
 * progress, clear focus, and detach the listener afterwards.
 */
package com.welravel.skystore.core.controller;

import com.welravel.skystore.core.controller.listener.OnSearchMenuListener;
import com.welravel.skystore.core.view.widget.SkyActionBar;

public interface SearchMenuController {

    void initialize(SkyActionBar actionBar, OnSearchMenuListener onSearchMenuListener);
    void setQuery(String query, boolean isSuggest);
    void hideProgress();
    void setUserKeyedQuery(String query);
    void clearFocus();
    void unregisterListener(OnSearchMenuListener searchListener);
}
