/*
 * Activity that loads the user's favourites catalog and drives the wishlist page. It first shows
 * the spinner and fetches PARAM_ENDPOINT. On success it stores the next-page link in the intent
 * and shows the list screen; a failed catalog request finishes the activity with result 79 and a
 * toast. The CTAHandler it installs turns screen events into actions: open programme details,
 * remove a favourite and then drop its row, sort by re-fetching with a sort suffix, and page by
 * fetching the stored next link. Intent extras carry URLs and the sort label between requests, and
 * nextPageItemIndex with isRequesting limits paging to one request at a time.
 */
package com.welravel.skystore.presentation.Wishlist;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.RequestCodes;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.core.view.widget.ActionBarState;
import com.welravel.skystore.models.HrefVars;
import com.welravel.skystore.models.HypermediaLink;
import com.welravel.skystore.models.RelType;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.catalog.AssetType;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.catalog.CatalogSectionType;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.platform.catalog.GetCatalogPage;
import com.welravel.skystore.services.platform.user.details.Favorite.RemoveFavoriteInfo;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.fasterxml.jackson.databind.ObjectMapper;

public class WishlistPageController extends PageController<WishlistPage> {

    /**
     * Intent extra holding the base favourites URL, set by getNavigationIntent and reused by the
     * first, sort and fallback paging requests.
     */
    public static final String PARAM_ENDPOINT = "favoriteEndpoint";
    /**
     * This endpoint is read from the response paging information and saved in the intent extra
     * overriding the old one at each new page download
     */
    public static final String PARAM_NEXT_ENDPOINT = "nextEndpoint";
    /**
     * Intent extra holding the last chosen sort label, appended to the base URL for SORT requests.
     */
    public static final String PARAM_LABEL = "label";
    /**
     * Prefix for the sort label: a label "price" turns base into base + "&sort=price".
     */
    public static final String PARAM_SORT_STRIP_ENDPOINT = "&sort=";
    public static final String PARAM_HREF_VARS = "hrefVars";
    //region Member Variables
    int nextPageItemIndex = PARAM_DEFAULT_NEXT_PAGE_INDEX;
    public static final int PARAM_DEFAULT_NEXT_PAGE_INDEX = 100;
    /**
     * Set when a paging request starts and cleared in callbackWishlistRequestSuccess; while set,
     * getNextPage sends nothing.
     */
    boolean isRequesting = false;
    private final RequestQueue requestQueue;
    private final ObjectMapper jsonMapper;
    private final HeaderProvider headerProvider;
    private final CacheStrategy cacheStrategy;
    private final Toaster skyToaster;

    //endregion

    public WishlistPageController(NavigationController navigationController, WishlistPage wishlistPage, ServicesProxy servicesProxy) {
        super(navigationController, wishlistPage, servicesProxy);
        this.requestQueue = RequestQueueModule.requestQueue();
        this.jsonMapper = ObjectMapperModule.objectMapper();
        this.headerProvider = HeaderProviderModule.authenticatedHeaderProvider();
        this.cacheStrategy = CacheStrategyModule.lowPriorityCacheStrategy();
        this.skyToaster = ToasterModule.skyToaster();
    }

    /**
     * The endpoint and href vars become the extras that showSpinnerScreen and showWishlistPage
     * read back.
     */
    public static Intent getNavigationIntent(String favoriteEndpoint, Context context, HrefVars hrefVars) {
        Intent intent = new Intent(context, WishlistPageController.class);
        intent.putExtra(PARAM_ENDPOINT, favoriteEndpoint);
        intent.putExtra(PARAM_HREF_VARS, hrefVars);
        return intent;
    }

    //region Start from browse menu
    public WishlistPageController() {
        // Default wiring: shared navigation controller, a new WishlistPage and the platform proxy.
        this(NavigationController.getInstance(),
                Module.wishlistPage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }
    //endregion

    //region Lifecycle
    @Override
    protected void onDisplayInitialScreen() {
        // The spinner is shown first, then the first request is sent from showSpinnerScreen.
        showSpinnerScreen(this);
    }

    @Override
    protected void onSetupCTADispatcher() {
        // Every screen event from this page ends up in this handler.
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {

            @Override
            public void programmeDetailClicked(AssetDetailModel assetDetailModel) {
                // The asset type is expected to be present.
                AssetType assetType = assetDetailModel.getAssetType().get();

                String href = null;

                CatalogSectionType itemCatalogSection = assetDetailModel.getCatalogSection().orNull();

                // Prefer the self link, fall back to the asset link
                if (assetDetailModel.getSelfLink().isPresent()) {
                    href = assetDetailModel.getSelfLink().get().getHRef();
                } else if (assetDetailModel.getAssetLink().isPresent()) {
                    href = assetDetailModel.getAssetLink().get().getHRef();
                }

                // A blank href shows an error toast; a Franchise asset with an href does nothing.
                if (!Strings.isBlank(href)) {
                    if (assetType != AssetType.Franchise) {
                        Intent intent = NavigationController.getInstance()
                                .getProgrammeDetailsIntent(getApplicationContext(), href, null, null, null,
                                        null, ActionBarState.PDP, assetType, itemCatalogSection);
                        // Returning from details with this request code reloads the list in
                        // onActivityResult.
                        startActivityForResult(intent, RequestCodes.WISHLIST_REQUEST_CODE);
                    }
                } else {
                    Toast.makeText(getPageController(), getPageController().getString(R.string.pdp_favorite_error_label), Toast.LENGTH_LONG).show();
                }

            }

            @Override
            public void favoriteClickableAreaClicked(String favoriteHref, int position) {
                String favHref = favoriteHref;

                // On success the tapped row is removed from the list; on failure a toast is shown
                // and the row stays.
                new RemoveFavoriteInfo(favHref, RequestQueueModule.requestQueue(),
                        RemoveFavoriteInfo.getRemoveFavoriteRequestFactory(ObjectMapperModule.objectMapper(),
                                HeaderProviderModule.authenticatedHeaderProvider()))
                        .execute(removeFavorite -> refreshFavorite(position),
                                volleyError -> callbackRemoveFavorite());
            }

            @Override
            public void goBack() {
                // Back goes to browse rather than to the previous activity.
                fireOnBackPressed();
            }

            @Override
            public void onSortSelected(String sortSelection) {
                // The label is kept in the intent so composeUrl and later reloads from
                // onActivityResult reuse it.
                WishlistPageController.this.getIntent().putExtra(PARAM_LABEL, sortSelection);
                doWishlistRequest(WishlistState.SORT);
            }

            @Override
            public void nextPage(CatalogContentDto catalogContentDto, int lastItemPosition) {
                WishlistPageController.this.getNextPage(catalogContentDto, lastItemPosition);
            }
        }));
    }
    //#endregion

    @Override
    public void onBackPressed() {
        // fireOnBackPressed already finishes this activity; the default back handling still runs
        // afterward.
        fireOnBackPressed();
        super.onBackPressed();
    }

    //region Private Supporting Methods
    private void fireOnBackPressed() {
        // Opens browse, finishes this activity, then replaces the exit animation with a slide-out.
        Intent intent = NavigationController.getInstance().getBrowseIntent(getPageController());
        startActivity(intent);
        finish();
        WishlistPageController.this.overridePendingTransition(R.anim.stay, R.anim.search_slide_out);
    }

    /**
     * Builds the request URL for a state. SORT uses the base endpoint plus "&sort=" and the label,
     * or the bare endpoint if no label is stored. PAGING uses the stored next link when it is
     * non-empty, otherwise the base endpoint, with no suffix.
     */
    private String composeUrl(WishlistState state) {
        String url = null;

        String nextEndpoint = getIntent().getStringExtra(PARAM_NEXT_ENDPOINT);
        String label = getIntent().getStringExtra(PARAM_LABEL);
        String suffix = "";

        switch (state) {
            case SORT:
                url = getIntent().getStringExtra(PARAM_ENDPOINT);
                suffix = label != null ? PARAM_SORT_STRIP_ENDPOINT + label : "";
                break;
            case PAGING:
                if (nextEndpoint != null && !nextEndpoint.isEmpty()) {
                    //using next page endpoint for paging
                    url = nextEndpoint;
                } else {
                    //using main endpoint for paging getting
                    url = getIntent().getStringExtra(PARAM_ENDPOINT);
                }
                break;
            default:
                url = getIntent().getStringExtra(PARAM_ENDPOINT);
                break;
        }

        url += suffix;
        return url;
    }

    protected enum WishlistState {
        SORT,
        PAGING
    }

    //#region CallBacks

    private void callbackRemoveFavorite() {
        skyToaster.toastMessage(getString(R.string.pdp_favorite_error_label));
    }

    //endregion Callbacks
    //region Supporting Methods
    private void showSpinnerScreen(PageController<WishlistPage> pageController) {
        pageController.getPage().displaySpinnerScreen(pageController);
        // The first request always uses the bare base endpoint, with no sort label.
        firstWishlistRequest(getIntent().getStringExtra(PARAM_ENDPOINT));
    }

    private void refreshFavorite(int adapterPosition) {
        ((WishlistScreen) getPageController().getPage().getCurrentScreen()).removeEntryFromAdapter(adapterPosition);
    }
    //endregion

    //region Network Methods
    private static void showWishlistPage(PageController<WishlistPage> pageController,
                                         CatalogContentDto catalogContentDto) {
        // HrefVars come from the launching intent and are passed on to the list screen.
        HrefVars hrefVars = pageController.getIntent().getParcelableExtra(PARAM_HREF_VARS);
        pageController.getPage().displayWishListScreen(pageController, catalogContentDto, hrefVars);
    }

    //region first Request
    private void firstWishlistRequest(String url) {
        new GetCatalogPage(url, requestQueue, GetCatalogPage.getGetCatalogPageRequestFactory(jsonMapper, headerProvider, cacheStrategy))
                .execute(catalogContentDto -> firstCallbackWishlistRequestSuccess(this, catalogContentDto),
                        error -> callbackWishlistRequestError());
    }

    private void firstCallbackWishlistRequestSuccess(PageController<WishlistPage> pageController,
                                                     CatalogContentDto catalogContentDto) {
        String nextEndpoint = getEndpoint(catalogContentDto);
        // The stored next link may be null on a last page, and composeUrl then falls back to the
        // base endpoint.
        this.getIntent().putExtra(PARAM_NEXT_ENDPOINT, nextEndpoint);
        showWishlistPage(pageController, catalogContentDto);
    }
    //endregion

    private void doWishlistRequest(WishlistState state) {

        String url = composeUrl(state);

        new GetCatalogPage(url, requestQueue, GetCatalogPage.getGetCatalogPageRequestFactory(jsonMapper, headerProvider, cacheStrategy))
                .execute(catalogContentDto -> callbackWishlistRequestSuccess(this, catalogContentDto, state),
                        error -> callbackWishlistRequestError());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == RequestCodes.WISHLIST_REQUEST_CODE) {
            // Coming back from programme details reloads the list with the current sort label,
            // which also resets the paging threshold.
            doWishlistRequest(WishlistState.SORT);
        }

    }

    private void callbackWishlistRequestSuccess(PageController<WishlistPage> pageController,
                                                CatalogContentDto catalogContentDto, WishlistState state) {
        // Cleared for both states, so a sort response also unblocks paging.
        isRequesting = false;
        String nextEndpoint = getEndpoint(catalogContentDto);
        this.getIntent().putExtra(PARAM_NEXT_ENDPOINT, nextEndpoint);

        WishlistScreen wishlistScreen = (WishlistScreen) pageController
                .getPage().getCurrentScreen();
        switch (state) {
            case SORT:
                // A sort response starts again from the first page, so the threshold goes back to
                // 100.
                nextPageItemIndex = PARAM_DEFAULT_NEXT_PAGE_INDEX;
                wishlistScreen.updateDataAfterSortSelected(pageController, catalogContentDto);
                break;
            case PAGING:
                wishlistScreen.updateDataAfterPaging(pageController, catalogContentDto);
                break;
        }
    }

    private void callbackWishlistRequestError() {
        // 79 is the result code returned to the caller on a failed request.
        setResult(79);
        finish();
        skyToaster.toastMessage(getString(R.string.pdpErrorUnknownError));
    }

    //region Paging Management
    private String getEndpoint(CatalogContentDto catalogContentDto) {
        String endpoint = null;
        if (catalogContentDto != null && catalogContentDto.getMeta() != null
                && catalogContentDto.getMeta().getPaging().isPresent()) {
            Optional<HypermediaLink> hypermediaLinkOptional = HypermediaLink
                    .findWithRelType(catalogContentDto.getMeta().getPaging().get().getLinks(), RelType.Next);

            if (hypermediaLinkOptional.isPresent() && !TextUtils.isEmpty(hypermediaLinkOptional.get().getHRef())) {
                endpoint = hypermediaLinkOptional.get().getHRef();
            }
        }
        return endpoint;
    }

    /**
     * Worked example: threshold 100; a call with position 99 sends nothing, and a call with 100
     * sets isRequesting, raises the threshold to 200 and sends a PAGING request. Later calls do
     * nothing until the response clears isRequesting. Nothing is sent when the given page has no
     * Next link, and the method always returns false.
     */
    public boolean getNextPage(CatalogContentDto catalogContentDto, int lastItemPosition) {
        if (getEndpoint(catalogContentDto) != null) {
            if (lastItemPosition >= nextPageItemIndex) {
                if (!isRequesting) {
                    isRequesting = true;
                    // Advances by one page for each page fetched. A sort resets it.
                    nextPageItemIndex += PARAM_DEFAULT_NEXT_PAGE_INDEX;
                    doWishlistRequest(WishlistState.PAGING);
                }

            }
        }

        return false;
    }
    //endregion
    //endregion
}
