/*
 * Declares the view side of a search screen: a one-time setup with a root view, a controller and
 * listeners, then calls that show results, suggestions, progress, a dimming overlay,
 * suggestion-list sizing and errors. In the implementation in this package, initialize must run
 * first, because it looks up every view the other calls touch.
 */
package com.welravel.skystore.core.view.indicator.search;

import android.content.res.Resources;
import android.view.View;
import android.widget.AdapterView;

import com.welravel.skystore.core.controller.SearchMenuController;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.model.vo.client.SearchSuggestionItemVO;
import com.welravel.skystore.models.search.SearchContentModel;

import java.util.List;

public interface SearchResultsIndicator {
    void initialize(View rootView, SearchMenuController searchDelegate,
                    AdapterView.OnItemClickListener onItemClickListener,
                    View.OnClickListener dimBackgroundHideView,
                    OnContentLoadErrorListener errorListener);

    /**
     * queryFromUser is what was typed; a non-empty queryForSearch switches the implementation to
     * its "did you mean" wording.
     */
    void populateSearchResult(String queryFromUser, SearchContentModel results, String queryForSearch);

    void showProgress();

    void hideProgress();

    void hideSuggestions();

    void reduceSuggestionsListMargin(Resources resources);

    void reLayoutSuggestions(int leftMargin, int width);

    void dimBackground(boolean shouldBeDisplayed);

    void populateSearchSuggestion(String query, List<SearchSuggestionItemVO> suggestions);

    void showGeneralError(String title, String label);
}
