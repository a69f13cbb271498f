/*
 * Callback contract for search events: submitting or starting a query, suggesting or dismissing
 * suggestions, and resizing the suggestion layout.
 */
package com.welravel.skystore.core.view.widget;

import android.view.View;

public interface ActionBarSearchListener {
	void onSearchSubmit(String query, View v);
	void onSearchSuggest(String query);
	void onDismissSuggestions();
	void onNewSearch(String query);
	void onUpdateSearchSuggestionLayout(int height, int status);
}
