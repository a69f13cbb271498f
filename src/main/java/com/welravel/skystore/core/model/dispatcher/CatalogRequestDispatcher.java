/*
 * Turns menu items, templates, page URLs and library endpoints into batches of GET requests, runs
 * each batch through the GetRequestSynchronizer given to the constructor, and hands the combined
 * results to a CatalogDispatcherListener. initialize must run before any request method: it builds
 * the single synchronizer listener that every batch reuses, and until then that field is null,
 * which the synchronizer replaces with a no-op so results are dropped. When a batch fails, a
 * maintenance-info request is sent next, and its outcome decides whether the listener hears about
 * a maintenance page or the original catalog error.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.text.TextUtils;

import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.model.dispatcher.listener.CatalogDispatcherListener;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.request.get.MaintenanceRequestFactory;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.server.MaintenanceInfo;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.catalog.CatalogContentDto;
import com.welravel.skystore.models.platform.content.BannerListDto;
import com.welravel.skystore.services.platform.catalog.GetCatalogPage;
import com.welravel.skystore.services.platform.platform.GetBannerList;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class CatalogRequestDispatcher {
    private final GetRequestSynchronizer requestSynchronizer;
    private final LegacyGetRequestFactory<CatalogVO> myLibraryRequestFactory;
    private final LegacyGetRequestFactory<MaintenanceInfo> maintenanceRequestFactory;
    private final String maintenanceUrl;
    /**
     * Set by initialize and reused by every batch; there is only one such object, so results from
     * overlapping batches all reach the same CatalogDispatcherListener.
     */
    private GetRequestSynchronizer.Listener synchronizerListener;

    public CatalogRequestDispatcher(LegacyGetRequestFactory<CatalogVO> myLibraryRequestFactory,
            MaintenanceRequestFactory maintenanceRequestFactory,
            String maintenanceUrl,
            GetRequestSynchronizer requestSynchronizer) {
        this.myLibraryRequestFactory = myLibraryRequestFactory;
        this.requestSynchronizer = requestSynchronizer;
        this.maintenanceRequestFactory = maintenanceRequestFactory;
        this.maintenanceUrl = maintenanceUrl;
    }

    public void initialize(final CatalogDispatcherListener catalogDispatcherListener) {
        this.synchronizerListener = new GetRequestSynchronizer.Listener() {
            @Override
            public void dispatchSuccess(Object... results) {
                // Results arrive in the order the requests were added to the batch, so position
                // decides which banner slot a BannerListDto fills.
                List<CatalogVO> catalogVOs = new ArrayList<>();
                CatalogContentDto catalogContentDto = null;
                BannerListDto bannerListDto = null, bannerListDto2 = null;
                boolean isFirstBannerDto = true;

                for (int i = 0; i < results.length; i++) {
                    // Compared by identity: when the first result is the shared
                    // Collections.EMPTY_LIST instance, every result is skipped and the listener
                    // gets an empty list with null DTOs.
                    if (results[0] != Collections.EMPTY_LIST) {
                        CatalogVO catalog = null;
                        if (results[i] instanceof CatalogContentDto) {
                            // A later CatalogContentDto replaces an earlier one, so with several
                            // catalog page requests only the last page's DTO is passed on.
                            catalogContentDto = (CatalogContentDto) results[i];
                        } else {
                            if (results[i] instanceof BannerListDto) {
                                // The first banner result goes to bannerListDto and any later one
                                // to bannerListDto2; catalogRequest(MenuItemVO) adds hero before
                                // promo, so with both links hero fills the first slot, but with
                                // only a promo link the promo list lands in the first slot.
                                if (isFirstBannerDto) {
                                    bannerListDto = (BannerListDto) results[i];
                                    isFirstBannerDto = false;
                                } else {
                                    bannerListDto2 = (BannerListDto) results[i];
                                }
                            }
                            if (results[i] instanceof CatalogVO) {
                                catalog = (CatalogVO) results[i];
                            }
                        }
                        if (catalog != null) {
                            catalogVOs.add(catalog);
                        }
                    }
                }

                // Called once per completed batch, even when no CatalogVO was found.
                catalogDispatcherListener.onDispatchFinished(catalogVOs, catalogContentDto, bannerListDto, bannerListDto2);
            }

            @Override
            public void dispatchError(VolleyError cause) {
                // A failed batch is not reported directly; the maintenance check below decides
                // what the listener sees.
                doMaintenanceRequest(cause);
            }

            private void doMaintenanceRequest(final VolleyError catalogError) {
                // Runs through the same synchronizer without ignoreErrorsAfterSuccess, so
                // cancelAll also cancels this follow-up request.
                CatalogRequest<MaintenanceInfo> catalogRequest = new CatalogRequest<>(maintenanceRequestFactory, maintenanceUrl);
                requestSynchronizer.doRequests(new GetRequestSynchronizer.Listener() {
                    @Override
                    public void dispatchSuccess(Object... results) {
                        // The batch holds one request, so results[0] is its MaintenanceInfo.
                        catalogDispatcherListener.onMaintenancePage((MaintenanceInfo) results[0]);
                    }

                    @Override
                    public void dispatchError(VolleyError  cause) {
                        // Reports the catalog failure, not the maintenance one, and passes no
                        // retry request.
                        catalogDispatcherListener.onDispatchError(catalogError, null);
                    }
                }, catalogRequest);
            }
        };
    }

    /**
     * Cancels every request tagged with the synchronizer, whichever method of this class sent it.
     */
    public void cancelAll() {
        requestSynchronizer.cancelAll();
    }

    @SuppressWarnings("unchecked")
    private <T> List<Request> prepareLegacyRequests(LegacyGetRequestFactory requestFactory, String... endpointUrls) {
        List<Request> preparedRequests = new ArrayList<>();

        for (String endpointUrl : endpointUrls) {
            preparedRequests.add(new CatalogRequest(requestFactory, endpointUrl));
        }
        return preparedRequests;
    }

    /**
     * Builds one CatalogRequestAdapter per URL, each with a fresh catalog page factory using the
     * authenticated header provider and the medium priority cache strategy.
     */
    private List<Request> prepareRequests(String... endpointUrls) {
        List<Request> preparedRequests = new ArrayList<>();

        for (String endpointUrl : endpointUrls) {
            preparedRequests.add(new CatalogRequestAdapter(
                    GetCatalogPage.getGetCatalogPageRequestFactory(
                            ObjectMapperModule.objectMapper(),
                            HeaderProviderModule.authenticatedHeaderProvider(),
                            CacheStrategyModule.mediumPriorityCacheStrategy()),
                    endpointUrl
            ));
        }

        return preparedRequests;
    }

    /**
     * Same set-up as prepareRequests, but for a banner list response.
     */
    private Request prepareBannerListRequest(String endpointUrl) {
        return new BannerListRequestAdapter(GetBannerList.getGetBannerListRequestFactory(
                ObjectMapperModule.objectMapper(),
                HeaderProviderModule.authenticatedHeaderProvider(),
                CacheStrategyModule.mediumPriorityCacheStrategy()
                ),
                endpointUrl
        );
    }

    /**
     * Returns whether any request was sent; for example, a menu item with three children of which
     * two have endpoints, plus a hero banner link, gives three requests, with results[0] and
     * results[1] for the pages and results[2] for the hero banner.
     */
    public boolean catalogRequest(MenuItemVO catalogMenuItemVO) {
        List<String> catalogUrls = new ArrayList<>();

        // A leaf item uses its own endpoint; an item with children uses only the children's
        // endpoints and ignores its own, and null or empty endpoints are skipped either way.
        if (catalogMenuItemVO.getItems().isEmpty()) {
            final String catalogEndpoint = catalogMenuItemVO.getEndpoint();
            if (!Strings.isNullOrEmpty(catalogEndpoint)) {
                catalogUrls.add(catalogEndpoint);
            }
        } else {
            for (MenuItemVO childMenuItemVO : catalogMenuItemVO.getItems()) {
                final String catalogEndpoint = childMenuItemVO.getEndpoint();
                if (!Strings.isNullOrEmpty(catalogEndpoint)) {
                    catalogUrls.add(catalogEndpoint);
                }
            }
        }

        String[] finalCatalogUrls = catalogUrls.toArray(new String[catalogUrls.size()]);
        List<Request> catalogRequests = prepareRequests(finalCatalogUrls);

        String bannerHeroUrl = catalogMenuItemVO.getLinkByRelByNavId(MenuItemLinkVO.REL.BANNER, MenuItemLinkVO.ID.HERO);
        String bannerPromoUrl = catalogMenuItemVO.getLinkByRelByNavId(MenuItemLinkVO.REL.BANNER, MenuItemLinkVO.ID.PROMO);

        // Banner requests go after the page requests, hero before promo, which fixes their
        // positions in the results.
        if (!TextUtils.isEmpty(bannerHeroUrl)) {
            catalogRequests.add(prepareBannerListRequest(bannerHeroUrl));
        }

        if (!TextUtils.isEmpty(bannerPromoUrl)) {
            catalogRequests.add(prepareBannerListRequest(bannerPromoUrl));
        }

        // With no URLs at all nothing is sent and the listener is never called.
        if (catalogRequests.size() > 0) {
            requestSynchronizer.doRequests(true, synchronizerListener, catalogRequests.toArray(new Request[catalogRequests.size()]));
        }

        return catalogRequests.size() > 0;
    }

    /**
     * Uses each filter link's href as a catalog page URL, skipping null or empty ones; no banner
     * requests are added on this path.
     */
    public boolean catalogRequest(Template templateVO) {
        List<String> catalogUrls = new ArrayList<>();

        for (MenuItemLinkVO filterLink : templateVO.getFilterLinks()) {
            final String catalogEndpoint = filterLink.getHref();
            if (!Strings.isNullOrEmpty(catalogEndpoint)) {
                catalogUrls.add(catalogEndpoint);
            }
        }

        String[] finalCatalogUrls = catalogUrls.toArray(new String[catalogUrls.size()]);
        List<Request> catalogRequests = prepareRequests(finalCatalogUrls);

        if (catalogRequests.size() > 0) {
            requestSynchronizer.doRequests(true, synchronizerListener, catalogRequests.toArray(new Request[catalogRequests.size()]));
        }

        return catalogRequests.size() > 0;
    }

    /**
     * The URL is passed on unchecked, so exactly one request is sent and the result is true.
     */
    public boolean catalogNextPageRequest(String nextPageUrl) {
        List<Request> catalogRequests = prepareRequests(nextPageUrl);
        requestSynchronizer.doRequests(true, synchronizerListener, catalogRequests.toArray(new Request[catalogRequests.size()]));
        return catalogRequests.size() > 0;
    }

    /**
     * Uses the franchise request factory instead of the page adapter; one request is sent, so it
     * returns true.
     */
    public boolean catalogFranchiseRequest(String nextPageUrl) {
        List<Request> catalogRequests = new ArrayList<>();
        catalogRequests.add(new CatalogRequest(GetRequestFactoryModule.catalogFranchiseRequestFactory(), nextPageUrl));
        requestSynchronizer.doRequests(true, synchronizerListener, catalogRequests.toArray(new Request[catalogRequests.size()]));
        return catalogRequests.size() > 0;
    }

    /**
     * Copies every item's endpoint without filtering, so each item gives one request even if its
     * endpoint is null.
     */
    public boolean myLibraryRequest(List<MenuItemVO> library) {
        List<String> catalogUrls = new ArrayList<>(library.size());

        for (MenuItemVO menuItemVO : library) {
            catalogUrls.add(menuItemVO.getEndpoint());
        }

        return myLibraryRequest(catalogUrls.toArray(new String[catalogUrls.size()]));
    }

    /**
     * Uses the legacy factory from the constructor; an empty array sends nothing, returns false
     * and never calls the listener.
     */
    public boolean myLibraryRequest(String[] catalogEndpointStrings) {
        List<Request> catalogRequests = prepareLegacyRequests(myLibraryRequestFactory, catalogEndpointStrings);
        requestSynchronizer.doRequests(true, synchronizerListener, catalogRequests.toArray(new Request[catalogRequests.size()]));
        return catalogRequests.size() > 0;
    }
}
