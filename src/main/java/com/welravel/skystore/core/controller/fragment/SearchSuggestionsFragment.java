/*
 * A suggestion dropdown over other screens: as the user types in the search menu it fetches and
 * lists suggestions, and any pick or submit opens the search activity. The fragment is itself the
 * Volley success and error listener and passes itself to cancelAll for its suggestion requests.
 * The query field links the typed text to later click and submit handling. Analytics go to the
 * host BrowseActivity's current context when there is one, else to the injected default. Leaving
 * through a pick, a submit or a click removes the fragment.
 */
package com.welravel.skystore.core.controller.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.SearchMenuController;
import com.welravel.skystore.core.controller.activity.BrowseActivity;
import com.welravel.skystore.core.controller.listener.OnSearchMenuListener;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.search.SearchType;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.SearchSuggestionItemVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.SearchControllerModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.view.indicator.IndicatorModule;
import com.welravel.skystore.core.view.indicator.search.SearchResultsIndicator;
import com.welravel.skystore.core.view.widget.ActionBarState;

import java.util.List;

public class SearchSuggestionsFragment extends BaseFragment implements Response.ErrorListener,
    AdapterView.OnItemClickListener, Response.Listener<List<SearchSuggestionItemVO>>,
    OnSearchMenuListener, View.OnClickListener {

  private final SearchResultsIndicator indicator;
  private final RequestQueue requestQueue;
  private final LegacyGetRequestFactory<List<SearchSuggestionItemVO>> searchRequestFactory;
  private final SkyUrlProvider skyUrlProvider;
  private final SearchMenuController searchMenuController;
  private final AnalyticsContext defaultAnalyticsContext;
  /**
   * Assigned in onAttach, so it is null until the fragment is attached.
   */
  private AnalyticsContext analyticsContext;
  private final NavigationController navigationController;

  /**
   * Last term sent for suggestions or submitted; set by requestSuggestion and onSearchSubmit.
   */
  protected String query;

  public SearchSuggestionsFragment() {
    this(IndicatorModule.searchResultsIndicator(), RequestQueueModule.requestQueue(),
            GetRequestFactoryModule.searchSuggestionsRequestFactory(),
            SkyUrlProviderModule.skyUrlProvider(),
            SearchControllerModule.searchController(), AnalyticsModule.analytics(),
            NavigationController.getInstance());
  }

  public SearchSuggestionsFragment(SearchResultsIndicator indicator,
                            RequestQueue requestQueue,
                            LegacyGetRequestFactory<List<SearchSuggestionItemVO>> searchRequestFactory,
                            SkyUrlProvider skyUrlProvider,
                            SearchMenuController searchMenuController,
                            AnalyticsContext defaultAnalyticsContext,
                            NavigationController navigationController) {
    this.indicator = indicator;
    this.requestQueue = requestQueue;
    this.searchRequestFactory = searchRequestFactory;
    this.skyUrlProvider = skyUrlProvider;
    this.searchMenuController = searchMenuController;
    this.defaultAnalyticsContext = defaultAnalyticsContext;
    this.navigationController = navigationController;
  }

  public static Fragment newInstance() {
    return new SearchSuggestionsFragment();
  }

  @Override
  public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Attaching to a BrowseActivity ties the click analytics to that activity's current fragment
    // context.
    if (activity instanceof BrowseActivity) {
      this.analyticsContext = ((BrowseActivity) activity).currentFragmentAnalyticsContext();
    } else {
      this.analyticsContext = defaultAnalyticsContext;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_search, container, false);
    indicator.initialize(rootView, searchMenuController, this, this, null);
    // Dims the screen behind the dropdown as soon as the view exists.
    indicator.dimBackground(true);
    return rootView;
  }

  @Override
  public void onActivityCreated(Bundle state) {
    super.onActivityCreated(state);
    searchMenuController.initialize(getSkyActionBar(), this);
    getSkyActionBar().setActionBarState(ActionBarState.TOP_SEARCH, MainAppModule.mainApp().getString(R.string.search));
  }

  @Override
  public void onDestroyView() {
    // Cancels requests by this fragment and unregisters from the search menu before the view goes.
    requestQueue.cancelAll(this);
    searchMenuController.unregisterListener(this);
    super.onDestroyView();
  }

  @Override
  public void onResponse(List<SearchSuggestionItemVO> response) {
    searchMenuController.hideProgress();
    indicator.populateSearchSuggestion(query, response);
  }

  @Override
  public void onErrorResponse(VolleyError error) {
    searchMenuController.hideProgress();
    indicator.hideSuggestions();
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    // Assumes every row is a suggestion; query was set when these suggestions were fetched.
    SearchSuggestionItemVO suggestionItemVO = (SearchSuggestionItemVO) parent.getItemAtPosition(position);

    AnalyticsContext analyticsContext = this.analyticsContext.newContext()
        .put(AnalyticDataKey.LINK_AREA, "global_navigation"); //prepopulate LinkArea
    // A pick whose label equals the typed text is tracked as a typed dropdown search.
    if (query.equals(suggestionItemVO.getLabel())) {                     //set LinkName
      analyticsContext.put(AnalyticDataKey.LINK_NAME, "search_dropdown_typed");
    } else {
      analyticsContext.put(AnalyticDataKey.LINK_NAME, "suggestion_search");
    }
    analyticsContext.trackAction();

    //All search suggestion clicks are search intents
    if (position == parent.getCount() - 1) {
      // The last row searches the typed text itself; passing null makes startSearchActivity fall
      // back to query.
      startSearchActivity(null, SearchType.DROPDOWN_TYPED);
    } else{
      startSearchActivity(suggestionItemVO.getLabel(), SearchType.SUGGESTION);
    }
  }

  /**
   * Pops action-bar history and removes this fragment before starting the search. Example: typed
   * "bat", picked "Batman" gives term "Batman", keyed text "bat", type SUGGESTION.
   */
  private void startSearchActivity(String searchTerm, SearchType searchType) {
    getSkyActionBar().pressUpAndGetHistory();
    //close suggestion
    getFragmentManagerOverride().beginTransaction().remove(this).commit();
    if (searchTerm == null) {
      searchTerm = query;
    }
    startActivity(NavigationController
            .getSearchIntent(getActivityOverride(), searchTerm, query, searchType));
  }

  @Override
  public void onSearchSuggest(String query) {
    requestSuggestion(query);
  }

  /**
   * Records the typed text as the keyed query and cancels older suggestion requests, so only the
   * newest term's list arrives.
   */
  private boolean requestSuggestion(String searchTerm) {
    if (searchTerm == null || searchTerm.isEmpty()) {
      return false;
    }
    query = searchTerm;
    searchMenuController.setUserKeyedQuery(searchTerm);

    requestQueue.cancelAll(this);
    requestQueue.add(searchRequestFactory.createRequest(skyUrlProvider.searchSuggestUrl(searchTerm),
        this, this));

    return true;
  }

  /**
   * Setting query first makes the submitted text both the search term and the keyed query.
   */
  @Override
  public void onSearchSubmit(String query) {
    AnalyticsContext analyticsContext = this.analyticsContext.newContext()
        .put(AnalyticDataKey.LINK_AREA, "global_navigation"); //prepopulate LinkArea
    analyticsContext.put(AnalyticDataKey.LINK_NAME, "typed_search");
    analyticsContext.trackAction();

    // The submitted text becomes the query field used as the search term.
    this.query = query;
    startSearchActivity(null, SearchType.TYPED);
  }

  @Override
  public void onDismissSuggestions() {
    requestQueue.cancelAll(this);
    indicator.hideSuggestions();
  }

  @Override
  public void onReLayoutSuggestions(int width, int height) {
    indicator.reLayoutSuggestions(width, height);
  }

  @Override
  public void onNewSearch(String query) {
    // Delegating means a new search is tracked as "typed_search" like a submit.
    onSearchSubmit(query);
  }

  /**
   * Any click closes the dropdown the way startSearchActivity does, but without starting a search.
   */
  @Override
  public void onClick(View view) {
    getSkyActionBar().pressUpAndGetHistory();
    getActivityOverride().getFragmentManager().beginTransaction()
        .remove(this).commit();
  }
}
