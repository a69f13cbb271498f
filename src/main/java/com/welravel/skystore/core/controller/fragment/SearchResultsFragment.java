/*
 * Shows search results for a query passed in as fragment arguments, and lets the user refine it
 * through a search menu with suggestions. A search request goes through the shared Volley queue,
 * and onSearchResults either shows the results or, when none came back but a "did you mean" term
 * exists, retries once with that term. prevQuery both remembers the user's original text during
 * that retry and blocks a second retry. Suggestions use a separate request whose callback fills
 * the suggestion list. Item clicks and typed searches go to the hosting activity's SearchListener,
 * and both response listeners are passed to cancelAll when the view is destroyed.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

import com.android.volley.BadUrlError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.ErrorMessageType;
import com.welravel.skystore.core.controller.SearchMenuController;
import com.welravel.skystore.core.controller.activity.SearchActivity;
import com.welravel.skystore.core.controller.error.ErrorHandler;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.controller.listener.OnContentLoadErrorListener;
import com.welravel.skystore.core.controller.listener.OnSearchMenuListener;
import com.welravel.skystore.core.controller.listener.SearchListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.search.SearchType;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.SearchSuggestionItemVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ErrorHandlerModule;
import com.welravel.skystore.core.module.controller.SearchControllerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.view.indicator.IndicatorModule;
import com.welravel.skystore.core.view.indicator.search.SearchResultsIndicator;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.core.view.widget.SkyActionBar;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.models.search.SearchContentModel;

import java.util.List;

public class SearchResultsFragment extends BaseFragment implements
    OnSearchMenuListener, Response.ErrorListener, AdapterView.OnItemClickListener,
    AlertDialogResultListener, View.OnClickListener, SkyActionBar.OnSkyActionItemClickListener,
    OnContentLoadErrorListener, SearchActivity.OnFinishSearchListener {

  /**
   * Argument keys written by newInstance and read back in onActivityCreated and onCreateView.
   */
  static final String PARAM_SEARCH_QUERY = "query";
  static final String PARAM_SEARCH_USER_KEYED_QUERY = "keyboard_query";
  static final String PARAM_SEARCH_TYPE = "search_type";

  private final SearchResultsIndicator indicator;
  private final RequestQueue requestQueue;
  private final LegacyGetRequestFactory<SearchContentModel> searchRequestFactory;
  private final LegacyGetRequestFactory<List<SearchSuggestionItemVO>> suggestRequestFactory;
  private final SkyUrlProvider skyUrlProvider;
  private final ErrorHandler errorHandler;
  private final SearchMenuController searchMenuController;
  private final AnalyticsContext analyticsContext;
  /**
   * Makes page-state analytics fire once per search; onClick clears it when a spelling correction
   * starts a new search.
   */
  private boolean donePageStateAnalytics = false;

  private View rootView;
  private String query;
  private SearchListener searchListener;
  /**
   * Empty means no did-you-mean retry is pending; while one runs it holds the text the user
   * originally searched.
   */
  private String prevQuery = "";

  /**
   * Example: "batmn" returns no assets with did-you-mean "batman" while prevQuery is "", so
   * prevQuery becomes "batmn" and "batman" is searched; on that second response prevQuery is
   * non-empty, so results are shown with the title "batmn" and prevQuery is reset.
   */
  final Response.Listener<SearchContentModel> onSearchResults = new Response.Listener<SearchContentModel>() {
    @Override
    public void onResponse(SearchContentModel searchResult) {
      // Records "zero" for an empty list, else the count, e.g. "12"; during a retry this fires on
      // the first, empty response.
      if (!donePageStateAnalytics) {
        donePageStateAnalytics = true;
        analyticsContext.put(AnalyticDataKey.SEARCH_RESULTS,
            searchResult.getAssets().isEmpty() ? "zero" : String.valueOf(searchResult.getAssets().size()))
            .trackState();
      }

      // The prevQuery test allows one retry: if the corrected term also returns nothing, the else
      // branch shows the empty result.
      if (searchResult.getAssets().isEmpty()
          && searchResult.getDidYouMean() != null && !searchResult.getDidYouMean().isEmpty()
          && prevQuery.isEmpty()) {
        prevQuery = query;
        requestSearch(searchResult.getDidYouMean());
      } else {
        indicator.hideProgress();
        indicator.populateSearchResult(query, searchResult, prevQuery);
        getSkyActionBar().setTitle(!prevQuery.isEmpty() ? prevQuery : query, true);
        prevQuery = "";
      }
      // Runs in both branches; during a retry the indicator's progress stays up because
      // requestSearch shows it again.
      searchMenuController.hideProgress();
    }
  };

  /**
   * Fills the dropdown using whatever term the query field holds when the response arrives.
   */
  final Response.Listener<List<SearchSuggestionItemVO>> onSearchSuggestions = new Response.Listener<List<SearchSuggestionItemVO>>() {
    @Override
    public void onResponse(List<SearchSuggestionItemVO> response) {
      searchMenuController.hideProgress();
      indicator.populateSearchSuggestion(query, response);
    }
  };

  /**
   * Takes every collaborator explicitly; the no-argument constructor supplies them from the module
   * factories.
   */
  public SearchResultsFragment(SearchResultsIndicator indicator,
                        RequestQueue requestQueue,
                        LegacyGetRequestFactory<SearchContentModel> searchRequestFactory,
                        LegacyGetRequestFactory<List<SearchSuggestionItemVO>> suggestRequestFactory,
                        SkyUrlProvider skyUrlProvider,
                        ErrorHandler errorHandler,
                        SearchMenuController searchMenuController,
                        AnalyticsContext analyticsContext) {
    this.indicator = indicator;
    this.requestQueue = requestQueue;
    this.searchRequestFactory = searchRequestFactory;
    this.suggestRequestFactory = suggestRequestFactory;
    this.skyUrlProvider = skyUrlProvider;
    this.errorHandler = errorHandler;
    this.searchMenuController = searchMenuController;
    this.analyticsContext = analyticsContext;
  }

  /**
   * Android recreates fragments through the public no-argument constructor, so this one must stay.
   */
  public SearchResultsFragment() {
    this(IndicatorModule.searchResultsIndicator(), RequestQueueModule.requestQueue(),
        GetRequestFactoryModule.searchResultsRequestFactory(),
        GetRequestFactoryModule.searchSuggestionsRequestFactory(),
        SkyUrlProviderModule.skyUrlProvider(), ErrorHandlerModule.errorHandler(62),
        SearchControllerModule.searchController(), AnalyticsModule.analytics());
  }

  /**
   * Null texts are stored as "", and the search type is stored by ordinal, so reordering
   * SearchType changes how saved arguments decode; a null searchType throws here.
   */
  public static SearchResultsFragment newInstance(String query, String userKeyedQuery, SearchType searchType) {
    SearchResultsFragment fragment = new SearchResultsFragment();
    Bundle args = new Bundle();
    args.putString(PARAM_SEARCH_QUERY, query == null ? "" : query);
    args.putString(PARAM_SEARCH_USER_KEYED_QUERY, userKeyedQuery == null ? "" : userKeyedQuery);
    args.putInt(PARAM_SEARCH_TYPE, searchType.ordinal());
    fragment.setArguments(args);

    return fragment;
  }

  /**
   * rootView is set in onCreateView, which runs earlier in the fragment lifecycle, and the search
   * menu controller is initialized before the indicator that receives it.
   */
  @Override
  public void onActivityCreated(Bundle state) {
    super.onActivityCreated(state);
    getSkyActionBar().setOnSkyActionItemClickListener(this);
    getSkyActionBar().setActionBarState(ActionBarState.SEARCH,
        MainAppModule.mainApp().getString(R.string.search));
    errorHandler.initialize(this, ErrorMessageType.Popup);
    searchMenuController.initialize(getSkyActionBar(), this);
    indicator.initialize(rootView, searchMenuController, this, this, this);
    indicator.reduceSuggestionsListMargin(getResources());
    searchMenuController.setQuery(getArguments().getString(PARAM_SEARCH_QUERY), true);
    // The query is the fallback only when the keyed-query key is missing or null; newInstance
    // always writes it, possibly as "".
    searchMenuController.setUserKeyedQuery(getArguments().getString(PARAM_SEARCH_USER_KEYED_QUERY,
        getArguments().getString(PARAM_SEARCH_QUERY)));
  }

  /**
   * Seeds analytics with the section, term and search type; the type is decoded by indexing
   * SearchType.values() with the stored ordinal.
   */
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = inflater.inflate(R.layout.fragment_search, container, false);

    // Keep the soft keyboard hidden
    getActivityOverride().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

    analyticsContext.put(AnalyticDataKey.SECTION_0, "search");
    analyticsContext.put(AnalyticDataKey.SECTION_1, "searchresults");
    analyticsContext.put(AnalyticDataKey.SEARCH_TERM, getArguments().getString(PARAM_SEARCH_QUERY));
    analyticsContext.put(AnalyticDataKey.SEARCH_TYPE,
        SearchType.values()[getArguments().getInt(PARAM_SEARCH_TYPE)].name());

    return rootView;
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Throws ClassCastException if the host activity does not implement SearchListener; later
    // handlers rely on this field being set.
    this.searchListener = (SearchListener) activity;
  }

  @Override
  public void onActionItemClicked(SkyActionBar.ActionItem item) {
    getSkyActionItemClickListener().onActionItemClicked(item);
  }

  /**
   * Pending requests are cancelled before the view goes, so late responses do not reach a
   * torn-down indicator.
   */
  @Override
  public void onDestroyView() {
    requestQueue.cancelAll(onSearchResults);
    requestQueue.cancelAll(onSearchSuggestions);
    errorHandler.cancelAll();
    super.onDestroyView();
  }

  /**
   * Repeats the search for the term last held in query; requestSearch does nothing while it is
   * null or empty.
   */
  @Override
  public void loadContent() {
    requestSearch(query);
  }

  @Override
  public void goToDownloads() {
    searchListener.onGotoDownload();
  }

  // Error handling
  @Override
  public void onErrorResponse(VolleyError error) {
    // Picks a message by Volley error class; NoConnectionError extends NetworkError, so both share
    // the first branch, and anything unmatched gets the unknown-error text.
    searchMenuController.hideProgress();
    // A failed search ends any pending retry, so the next search may retry once again.
    prevQuery = "";
    String errorHeader = MainAppModule.mainApp().getString(R.string.searchResultsErrorHeader);
    if (error instanceof NoConnectionError || error instanceof NetworkError) {
      indicator.showGeneralError(errorHeader,
          MainAppModule.mainApp().getString(R.string.searchResultsErrorNetworkConnection));
    } else if (error instanceof ServerError) {
      indicator.showGeneralError(errorHeader,
          MainAppModule.mainApp().getString(R.string.searchResultsErrorApiManagedError));
    } else if (error instanceof TimeoutError) {
      indicator.showGeneralError(errorHeader,
          MainAppModule.mainApp().getString(R.string.searchResultsErrorApiResponseTimeout));
    } else if (error instanceof ParseError) {
      indicator.showGeneralError(errorHeader,
          MainAppModule.mainApp().getString(R.string.searchResultsErrorApiMalformedResponseData));
    } else if (error instanceof BadUrlError) {
      indicator.showGeneralError(errorHeader,
          MainAppModule.mainApp().getString(R.string.searchResultsErrorApiInvalidEndpoint));
    } else {
      indicator.showGeneralError(errorHeader,
          MainAppModule.mainApp().getString(R.string.searchResultsErrorUnknownError));
    }
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // A fresh analytics context per click keeps link fields out of the shared page context.
    AnalyticsContext analyticsContext = this.analyticsContext.newContext();
    InputMethodManager manager = (InputMethodManager) getActivityOverride().
            getSystemService(Context.INPUT_METHOD_SERVICE);
    // Opens the product page, falling back to an empty link's href, Programme and Na when the
    // asset lacks them. Example: query "batman", SEARCH_RESULTS "12", title "Up", position 3 gives
    // link area "search_batman_12" and link name "Up_movie_3".
    if (parent.getItemAtPosition(position) instanceof AssetDetailModel) {
      AssetDetailModel assetDetailVO = (AssetDetailModel) parent.getItemAtPosition(position);
      searchListener.onNewPDP(assetDetailVO.getSelfLink().or(HypermediaLink.EMPTY).getHRef(), null,
          assetDetailVO.getAssetType().or(AssetType.Programme), assetDetailVO.getCatalogSection().or(CatalogSectionType.Na));
      analyticsContext.put(AnalyticDataKey.LINK_AREA, "search_" + query + "_" + analyticsContext.get(AnalyticDataKey.SEARCH_RESULTS));
      analyticsContext.put(AnalyticDataKey.LINK_NAME, assetDetailVO.getTitle() + "_movie_" + position).trackAction();
    }

    // All search suggestion clicks are search intents
    if (parent.getItemAtPosition(position) instanceof SearchSuggestionItemVO) {
      analyticsContext.put(AnalyticDataKey.LINK_AREA, "search")
          .put(AnalyticDataKey.LINK_NAME, "suggestion_search");
      analyticsContext.trackAction();

      indicator.hideSuggestions();
      SearchSuggestionItemVO suggestionItemVO = (SearchSuggestionItemVO) parent.getItemAtPosition(position);
      // The last row counts as the typed entry: with 6 rows, position 5 reports DROPDOWN_TYPED and
      // others SUGGESTION; the label becomes the new term and the current query the keyed text.
      if (position == parent.getCount() - 1) {
        searchListener.onNewSearch(suggestionItemVO.getLabel(), query, SearchType.DROPDOWN_TYPED);
      } else {
        searchListener.onNewSearch(suggestionItemVO.getLabel(), query, SearchType.SUGGESTION);
      }
    }
  }

  /**
   * Stores the term in query before enqueueing so the response handlers see it; returns false,
   * sending nothing, for null or empty.
   */
  private boolean requestSearch(String searchTerm) {
    if (searchTerm == null || searchTerm.isEmpty()) {
      return false;
    }
    query = searchTerm;
    requestQueue.add(searchRequestFactory.createRequest(skyUrlProvider.searchUrl(searchTerm),
        onSearchResults, this));
    indicator.showProgress();
    return true;
  }

  /**
   * Checks only for empty, so the term must not be null; earlier suggestion requests are cancelled
   * first, and a failure just hides the menu's progress.
   */
  private boolean requestSuggestion(String searchTerm) {
    if (searchTerm.isEmpty()) {
      return false;
    }
    query = searchTerm;
    requestQueue.cancelAll(onSearchSuggestions);
    requestQueue.add(suggestRequestFactory.createRequest(skyUrlProvider.searchSuggestUrl(searchTerm),
        onSearchSuggestions, e -> searchMenuController.hideProgress()));

    return true;
  }

  @Override
  public void onSearchSubmit(String query) {
    requestSearch(query);
  }

  /**
   * A typed search passes the same text as both search term and keyed query.
   */
  @Override
  public void onNewSearch(String query) {
    analyticsContext.newContext()
        .put(AnalyticDataKey.LINK_AREA, "search")
        .put(AnalyticDataKey.LINK_NAME, "typed_search")
        .trackAction();

    searchListener.onNewSearch(query, query, SearchType.TYPED);
  }

  @Override
  public void onAlertDialogResult(int requestCode, int resultCode, boolean isDone, Bundle resultBundle) {
    errorHandler.handleAlertDialogResult(requestCode, resultCode, isDone);
  }

  @Override
  public void onSearchSuggest(String query) {
    requestSuggestion(query);
  }

  /**
   * Untagged views dismiss suggestions; tagged ones carry the corrected term, which must be a
   * String or the cast throws.
   */
  @Override
  public void onClick(View view) {
    if (view.getTag() == null) { // untagged view: dismiss suggestions
      hideSuggestionsAndClearFocus();
    } else {  // spell correction query suggestion
      analyticsContext.newContext()
            .put(AnalyticDataKey.LINK_AREA, "body_search_results")
            .put(AnalyticDataKey.LINK_NAME, "spelling_corrected_search").trackAction();
      // Without this reset the corrected search's result count would never be tracked.
      donePageStateAnalytics = false; // track page state again for the new search
      String searchQuery = (String) view.getTag();
      searchMenuController.setQuery(searchQuery, true);
    }
  }

  @Override
  public void onDismissSuggestions() {
    requestQueue.cancelAll(onSearchSuggestions);
    indicator.hideSuggestions();
  }

  @Override
  public void onReLayoutSuggestions(int width, int height) {
    indicator.reLayoutSuggestions(width, height);
  }

  /**
   * Also undims the background and drops focus from the search field, which onDismissSuggestions
   * alone leaves in place.
   */
  private void hideSuggestionsAndClearFocus() {
    onDismissSuggestions();
    indicator.dimBackground(false);
    searchMenuController.clearFocus();
  }

  /**
   * Stops the search menu from calling back into this fragment once the search screen finishes.
   */
  @Override
  public void onFinishSearch() {
    searchMenuController.unregisterListener(this);
  }
}
