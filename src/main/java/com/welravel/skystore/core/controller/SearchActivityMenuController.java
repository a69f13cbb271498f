/*
 * Bridges the action bar's search callbacks to any number of registered search listeners.
 * initialize stores the SkyActionBar, registers one listener and makes this object the bar's
 * search listener. Each search event is then fanned out to every non-null registered listener in
 * registration order. The query, progress and focus methods go the other way and drive the action
 * bar directly. A listener stays registered until unregisterListener removes it.
 */
package com.welravel.skystore.core.controller;

import android.view.View;

import com.welravel.skystore.core.controller.listener.OnSearchMenuListener;
import com.welravel.skystore.core.util.KeyboardManager;
import com.welravel.skystore.core.view.widget.ActionBarSearchListener;
import com.welravel.skystore.core.view.widget.SkyActionBar;

import java.util.ArrayList;

import java8.util.stream.StreamSupport;

public class SearchActivityMenuController implements SearchMenuController, ActionBarSearchListener {

    /**
     * Null until initialize runs; the query, progress and focus methods dereference it, so calling
     * any of them first throws NullPointerException.
     */
    private SkyActionBar actionBar;

    /**
     * initialize keeps this free of duplicates, so a single remove in unregisterListener drops a
     * listener completely; a null can be stored once but is skipped on dispatch.
     */
    private ArrayList<OnSearchMenuListener> onSearchMenuListeners = new ArrayList<>();

    /**
     * Calling this again with another action bar replaces the stored bar but keeps earlier
     * listeners, so each event reaches every listener registered so far.
     */
    @Override
    public void initialize(SkyActionBar actionBar, OnSearchMenuListener mOnSearchMenuListener) {
        this.actionBar = actionBar;
        if(!onSearchMenuListeners.contains(mOnSearchMenuListener)) {
            this.onSearchMenuListeners.add(mOnSearchMenuListener);
        }
        actionBar.setOnSearchActionListener(this);
    }

    @Override
    public void onSearchSuggest(String terms) {
        StreamSupport.stream(onSearchMenuListeners)
                .filter(value -> value != null)
                .forEach(value -> value.onSearchSuggest(terms));
    }

    @Override
    public void onDismissSuggestions() {
        StreamSupport.stream(onSearchMenuListeners)
                .filter(value -> value != null)
                .forEach(value -> value.onDismissSuggestions());
    }

    @Override
    public void onNewSearch(String terms) {
        StreamSupport.stream(onSearchMenuListeners)
                .filter(value -> value != null)
                .forEach(value -> value.onNewSearch(terms));
    }

    @Override
    public void onUpdateSearchSuggestionLayout(int marginLeft, int marginTop) {
        StreamSupport.stream(onSearchMenuListeners)
                .filter(value -> value != null)
                .forEach(value -> value.onReLayoutSuggestions(marginLeft, marginTop));
    }

    @Override
    public void onSearchSubmit(String terms, View sheetView) {
        StreamSupport.stream(onSearchMenuListeners)
                .filter(value -> value != null)
                .forEach(value -> value.onSearchSubmit(terms));
        KeyboardManager.hideKeyboard(sheetView);
    }

    @Override
    public void setQuery(String query, boolean submit) {
        actionBar.setQuery(query, submit);
    }

    @Override
    public void hideProgress() {
        actionBar.hideSearchProgress();
    }

    @Override
    public void setUserKeyedQuery(String query) {
        actionBar.setUserKeyedQuery(query);
    }

    @Override
    public void clearFocus() {
        actionBar.clearSearchFocus();
    }

    @Override
    public void unregisterListener(OnSearchMenuListener searchListener) {
        onSearchMenuListeners.remove(searchListener);
    }
}
