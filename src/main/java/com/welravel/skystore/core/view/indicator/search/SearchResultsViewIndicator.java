/*
 * Drives the search screen's views. initialize looks up the lists, progress indicator, messages
 * and overlay under one root view and keeps the listeners; every later call only changes
 * visibility, text, adapters or layout params on those views. populateSearchResult picks one of
 * three messages, based on whether a corrected query was used and whether results came back, fills
 * the results list and ends by hiding progress. Suggestions use their own list and adapter but
 * share the item click listener with the results list. Error views exist only when initialize got
 * an error listener, so showProgress checks for them.
 */
package com.welravel.skystore.core.view.indicator.search;

import android.content.res.Resources;
import android.graphics.Color;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.SearchMenuController;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.model.vo.client.SearchSuggestionItemVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.util.ImageUrlGeneratorModule;
import com.welravel.skystore.core.util.LocalizationLabels;
import com.welravel.skystore.core.util.SkyLocalization;
import com.welravel.skystore.core.util.SkyResources;
import com.welravel.skystore.core.view.adapter.SearchResultsAdapter;
import com.welravel.skystore.core.view.adapter.SearchSuggestionsAdapter;
import com.welravel.skystore.models.search.SearchContentModel;

import java.util.List;

public class SearchResultsViewIndicator implements SearchResultsIndicator {

    /**
     * Kept for its Context, which both list adapters are built with.
     */
    private View rootView;
    private AdapterView.OnItemClickListener onItemClickListener;
    /**
     * Click listener for the dim overlay; it is attached only while the overlay is shown.
     */
    private View.OnClickListener onClickListener;
    private TextView txtError;
    private TextView txtErrorDetail;
    private View goToDownloads;
    private ListView resultsList;
    private ListView suggestionsList;
    private View progress;
    private TextView didYouMeanText;
    private View contentError;
    private View searchOverlay;
    private TextView searchResultMessage;

    public SearchResultsViewIndicator() {
    }

    @Override
    public void initialize(View rootView, SearchMenuController searchDelegate,
                           AdapterView.OnItemClickListener onItemClickListener,
                           View.OnClickListener dimBackgroundHideView,
                           OnContentLoadErrorListener errorListener) {
        this.rootView = rootView;
        this.onItemClickListener = onItemClickListener;
        this.onClickListener = dimBackgroundHideView;
        this.resultsList = (ListView) rootView.findViewById(R.id.list_search);
        this.suggestionsList = (ListView) rootView.findViewById(R.id.list_suggest);
        this.progress = rootView.findViewById(R.id.search_progress);
        this.didYouMeanText = (TextView) rootView.findViewById(R.id.search_did_you_mean_message);
        this.searchOverlay = rootView.findViewById(R.id.view_background_curtain);
        this.searchResultMessage = (TextView) rootView.findViewById(R.id.txt_search_results_message);
        View searchBackground = rootView.findViewById(R.id.search_background);

        // Error views are looked up only when a listener is given. Without one, contentError,
        // txtError, txtErrorDetail and goToDownloads stay null, and showError dereferences them.
        if (errorListener != null) {
            initializeContentErrorViews(rootView, errorListener);
        }
        // The search background is shown only together with the error views and is hidden
        // otherwise.
        searchBackground.setVisibility(errorListener != null ? View.VISIBLE : View.GONE);
    }

    private void initializeContentErrorViews(View rootView, OnContentLoadErrorListener errorListener) {
        contentError = rootView.findViewById(R.id.content_error);
        txtError = (TextView) rootView.findViewById(R.id.txt_error_message);
        txtErrorDetail = (TextView) rootView.findViewById(R.id.txt_error_detail);
        goToDownloads = rootView.findViewById(R.id.btn_downloads);

        // Retry asks the listener to reload, and the downloads button hands off to the listener's
        // downloads action; both lambdas hold on to errorListener.
        rootView.findViewById(R.id.btn_retry).setOnClickListener(v -> errorListener.loadContent());
        goToDownloads.setOnClickListener(v -> errorListener.goToDownloads());
    }

    @Override
    public void populateSearchResult(String queryFromUser, SearchContentModel results, String queryForSearch) {
        SkyResources resources = MainAppModule.mainApp().getResources();

        // Corrected query with results: the first line names the typed query in yellow with the
        // result count, and the message line names the query actually searched.
        // results.getAssets() must not be null in any branch.
        if (queryForSearch != null && !queryForSearch.isEmpty() && !results.getAssets().isEmpty()) {
            didYouMeanText.setVisibility(View.VISIBLE);

            // The typed query is HTML-escaped before Html.fromHtml, so characters such as < or &
            // show literally instead of becoming markup; only the font tag around it is parsed.
            didYouMeanText.setText(Html.fromHtml(resources.getLocalizedString(
                    R.string.searchDidYouMeanResults,
                    new LocalizationLabels.Argument[]{
                            SkyLocalization.arg(R.string.searchQueryKey, "<font color=#FFFF00>" + TextUtils.htmlEncode(queryFromUser) + "</font>"),
                            SkyLocalization.arg(R.string.searchResultsNumKey, results.getAssets().size())
                    }
            )));
            didYouMeanText.setTag(queryFromUser); // keep the original query on the view

            String didYouMeanTextPart2 = resources.getString(R.string.searchNoResultsMessage, queryForSearch);
            Spannable span = new SpannableString(didYouMeanTextPart2);
            // Yellow runs from the first occurrence of queryForSearch to the end of the string, so
            // the formatted message must contain queryForSearch verbatim.
            span.setSpan(new ForegroundColorSpan(Color.YELLOW), didYouMeanTextPart2.indexOf(queryForSearch), didYouMeanTextPart2.length(), 0);
            searchResultMessage.setText(span);
        } else {
            if (results.getAssets().isEmpty()) {
                // No results: the corrected query is named when there is one, otherwise the typed
                // query. Example: typed "batmn", searched "batman", nothing found gives the
                // message with "batman" highlighted.
                String searchStringSubstring = (queryForSearch != null && !queryForSearch.isEmpty()) ? queryForSearch : queryFromUser;
                String didYouMeanTextPart2 = resources.getString(R.string.searchNoResultsMessage, searchStringSubstring);
                Spannable span = new SpannableString(didYouMeanTextPart2);
                span.setSpan(new ForegroundColorSpan(Color.YELLOW), didYouMeanTextPart2.indexOf(searchStringSubstring), didYouMeanTextPart2.length(), 0);
                searchResultMessage.setText(span);
            } else {
                // Results without a correction: the typed query, wrapped by labelInQuotes and
                // prefixed with a space, is passed into Part2, which is appended after Part1.
                String formattedSearchString = " " + resources.getString(R.string.labelInQuotes, queryFromUser);
                String searchResultsText = resources.getString(R.string.searchResultsMessagePart1) + resources.getLocalizedString(
                        R.string.searchResultsMessagePart2,
                        new LocalizationLabels.Argument[]{
                                SkyLocalization.arg(R.string.searchQueryKey, formattedSearchString),
                                SkyLocalization.arg(R.string.searchResultsNumKey, results.getAssets().size())
                        });
                Spannable span = new SpannableString(searchResultsText);
                // The highlight starts right after Part1 and spans the quoted query, which matches
                // only if the localized Part2 begins with the query argument. Example: an
                // 11-character Part1 and an 8-character formatted query give a span from 11 to 19.
                int indexFrom = resources.getString(R.string.searchResultsMessagePart1).length();
                span.setSpan(new ForegroundColorSpan(Color.YELLOW), indexFrom, indexFrom + formattedSearchString.length(), 0);
                searchResultMessage.setText(span);
            }
            // In both cases without a correction the "did you mean" line is hidden.
            didYouMeanText.setVisibility(View.GONE);
        }

        // Empty results leave the previous adapter in place but hide the list.
        if (results.getAssets().isEmpty()) {
            didYouMeanText.setVisibility(View.GONE);
            resultsList.setVisibility(View.GONE);
        } else {
            // A new adapter is built for each non-empty result set, and focus moves to the list so
            // it can be navigated at once.
            resultsList.setAdapter(new SearchResultsAdapter(rootView.getContext(), results.getAssets(), ImageUrlGeneratorModule.imageUrlGenerator()));
            resultsList.setOnItemClickListener(onItemClickListener);
            resultsList.setVisibility(View.VISIBLE);
            resultsList.requestFocus();
        }
        // The message line is shown in every case, and progress is always hidden last.
        searchResultMessage.setVisibility(View.VISIBLE);
        hideProgress();
    }

    @Override
    public void populateSearchSuggestion(String query, List<SearchSuggestionItemVO> suggestions) {
        // The query goes to the adapter as well; each call replaces the previous suggestions with
        // a fresh adapter.
        suggestionsList.setAdapter(new SearchSuggestionsAdapter(rootView.getContext(), query, suggestions));
        suggestionsList.setOnItemClickListener(onItemClickListener);
        suggestionsList.setVisibility(View.VISIBLE);
    }

    @Override
    public void showProgress() {
        // contentError is null when initialize had no error listener.
        if (contentError != null) {
            contentError.setVisibility(View.GONE);
        }
        progress.setVisibility(View.VISIBLE);
        didYouMeanText.setVisibility(View.GONE);
    }

    @Override
    public void hideProgress() {
        progress.setVisibility(View.GONE);
    }

    @Override
    public void hideSuggestions() {
        // INVISIBLE rather than GONE, so the list keeps its place in the layout.
        suggestionsList.setVisibility(View.INVISIBLE);
    }

    @Override
    public void reduceSuggestionsListMargin(Resources resources) {
        // The list's layout params must be margin params; only the top margin is changed.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) suggestionsList.getLayoutParams();
        params.topMargin = resources.getDimensionPixelOffset(R.dimen.search_suggestions_reduced_top_padding);
        suggestionsList.setLayoutParams(params);
    }

    @Override
    public void reLayoutSuggestions(int newLeftMargin, int suggestionsListWidth) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) suggestionsList.getLayoutParams();
        // Params are written back only on change, because setLayoutParams requests a new layout
        // even when nothing differs. The list's parent must be a RelativeLayout.
        if (params.width != suggestionsListWidth || params.leftMargin != newLeftMargin) {
            params.width = suggestionsListWidth;
            params.leftMargin = newLeftMargin;
            suggestionsList.setLayoutParams(params);
        }
    }

    @Override
    public void dimBackground(boolean shouldBeDisplayed) {
        if (shouldBeDisplayed) {
            searchOverlay.setVisibility(View.VISIBLE);
            // The overlay takes clicks only while visible, and the listener is dropped when it
            // hides.
            searchOverlay.setOnClickListener(onClickListener);
        } else {
            searchOverlay.setVisibility(View.GONE);
            searchOverlay.setOnClickListener(null);
        }
    }

    @Override
    public void showGeneralError(String title, String label) {
        // The general error never shows the downloads button.
        showError(title, label, false);
    }

    /**
     * Replaces results, message and progress with the error panel. It needs the views set by
     * initializeContentErrorViews, and the second text goes into the detail view.
     */
    private void showError(String errorTextMessage, String buttonLabel, boolean showDownloadButton) {
        txtError.setText(errorTextMessage);
        txtErrorDetail.setText(buttonLabel);
        contentError.setVisibility(View.VISIBLE);
        progress.setVisibility(View.GONE);
        resultsList.setVisibility(View.GONE);
        searchResultMessage.setVisibility(View.GONE);
        goToDownloads.setVisibility(showDownloadButton ? View.VISIBLE : View.GONE);
    }
}
