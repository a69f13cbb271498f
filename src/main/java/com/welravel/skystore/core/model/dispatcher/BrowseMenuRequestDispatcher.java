/*
 * Loads the browse menu and the data the browse screen needs with it, as a chain of network calls.
 * The menu arrives first; its arrival starts both the A-to-Z catalog fetch and the filter template
 * fetches, and the A-to-Z step then fetches user info when a signed-in user's profile preferences
 * are missing. Results are cached in menuItems, aToZresponse and filteringResponses, so a later
 * dispatch reuses them and skips the network. notifyListener hands the current state of all three
 * to the active listener whenever a stage completes, so the listener can be called more than once
 * per dispatch. Every stage runs through the shared GetRequestSynchronizer, which cancelRequests
 * stops as a whole.
 */
package com.welravel.skystore.core.model.dispatcher;

import android.os.Handler;
import android.text.TextUtils;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.dispatcher.listener.BrowseMenuDispatcherListener;
import com.welravel.skystore.core.model.dispatcher.listener.TemplateRequestListener;
import com.welravel.skystore.core.model.filter.Filter;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.CatalogVO;
import com.welravel.skystore.core.model.vo.client.MenuContentVO;
import com.welravel.skystore.core.model.vo.client.MenuItemLinkVO;
import com.welravel.skystore.core.model.vo.client.MenuItemVO;
import com.welravel.skystore.core.model.vo.client.UserInfoVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.HandlerModule;
import com.welravel.skystore.core.phenix.model.request.TemplateRequest;
import com.welravel.skystore.core.phenix.model.request.TemplateRequestFactory;
import com.welravel.skystore.core.phenix.model.vo.ServerTemplateObject;
import com.welravel.skystore.core.phenix.model.vo.Template;
import com.welravel.skystore.models.ListHelper;
import com.welravel.skystore.models.Option;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BrowseMenuRequestDispatcher {

    private String TAG = BrowseMenuRequestDispatcher.class.getName();

    /**
     * Caching the response here lets later dispatch calls skip the network. cancelRequests passes
     * this same instance to requestQueue.cancelAll as the tag.
     */
    private final Response.Listener<MenuContentVO> menuListener = new Response.Listener<MenuContentVO>() {
        @Override
        public void onResponse(MenuContentVO response) {
            menuItems = response;
            onMenuLoaded();
        }
    };

    /**
     * A failed menu load cancels all outstanding work and always reports the error. Unlike the
     * A-to-Z and template stages, it does not check connectivity first.
     */
    private final Response.ErrorListener menuErrorListener = error -> {
        cancelRequests();
        this.listener.onDispatchError(error);
    };

    /**
     * Maps each A-to-Z menu item to the sub-items of its catalog. It stays null until the catalogs
     * arrive, and it stays null for good when the menu has no A-to-Z entries, so the listener can
     * receive null here.
     */
    private volatile Map<MenuItemVO, List<MenuItemVO>> aToZresponse;

    /**
     * Holds one template per discovery-and-browse entry, with its base URL set. If the list is
     * non-empty, loadFilters fetches nothing, and updateFilter looks templates up here by base
     * URL.
     */
    private List<Template> filteringResponses = new ArrayList<>();

    /**
     * The no-op default means callbacks that fire before dispatch, or after cancelAll, are
     * dropped.
     */
    private BrowseMenuDispatcherListener listener = BrowseMenuDispatcherListener.NO_OP;

    /**
     * This is null until the first menu response arrives, and notifyListener reports nothing while
     * it is null.
     */
    private MenuContentVO menuItems;

    private final RequestQueue requestQueue;
    private final LegacyGetRequestFactory<MenuContentVO> menuRequestFactory;
    private final LegacyGetRequestFactory<CatalogVO> hardCatalogRequestFactory;
    private final TemplateRequestFactory templateFactory;
    private final LegacyGetRequestFactory<UserInfoVO> userInfoRequestFactory;
    /**
     * One synchronizer serves the A-to-Z, user-info and template requests, so a single cancelAll
     * on it stops all of them.
     */
    private GetRequestSynchronizer requestSynchronizer;

    private final SkyPreferences skyPreferences;
    private final SkyUrlProvider skyUrlProvider;
    private final SkyAccountManager skyAccountManager;
    private final Filter<MenuItemVO> signedInMenuFilter;
    private final ConnectivityChecker connectivityChecker;

    /**
     * Main-thread handler, used so that the cached path of dispatch also reports asynchronously.
     */
    private Handler handler = HandlerModule.mainThreadHandler();

    public BrowseMenuRequestDispatcher(RequestQueue requestQueue, LegacyGetRequestFactory<MenuContentVO> menuRequestFactory,
                                       LegacyGetRequestFactory<CatalogVO> hardCatalogRequestFactory,
                                       TemplateRequestFactory templateFactory,
                                       LegacyGetRequestFactory<UserInfoVO> userInfoRequestFactory,
                                       SkyPreferences skyPreferences,
                                       SkyUrlProvider skyUrlProvider,
                                       SkyAccountManager skyAccountManager,
                                       Filter<MenuItemVO> signedInMenuFilter,
                                       ConnectivityChecker connectivityChecker,
                                       GetRequestSynchronizer requestSynchronizer) {
        this.requestQueue = requestQueue;
        this.menuRequestFactory = menuRequestFactory;
        this.hardCatalogRequestFactory = hardCatalogRequestFactory;
        this.templateFactory = templateFactory;
        this.userInfoRequestFactory = userInfoRequestFactory;
        this.skyPreferences = skyPreferences;
        this.skyUrlProvider = skyUrlProvider;
        this.skyAccountManager = skyAccountManager;
        this.signedInMenuFilter = signedInMenuFilter;
        this.connectivityChecker = connectivityChecker;
        this.requestSynchronizer = requestSynchronizer;
    }

    /**
     * Replaces the listener on every call, so only the latest caller receives results.
     */
    public void dispatch(BrowseMenuDispatcherListener listener) {
        Log.i(TAG, "dispatch");
        this.listener = listener;
        if (menuItems == null) {
            String url = skyUrlProvider.menuUrl();
            // A null menu URL ends the dispatch silently, with no request and no callback to the
            // listener.
            if (url != null) {
                Log.i(TAG, String.format("dispatch [url:%s]", url));
                requestQueue.add(menuRequestFactory.createRequest(url, menuListener, menuErrorListener));
            }
        } else {
            // When the menu is cached, this still runs the A-to-Z, user-info and filter steps.
            // Each of those steps returns early if its own data is already cached.
            handler.post(() -> onMenuLoaded());
        }
    }

    /**
     * The listener is swapped to NO_OP before cancelling, so any response that still arrives is
     * discarded.
     */
    public void cancelAll() {
        this.listener = BrowseMenuDispatcherListener.NO_OP;
        cancelRequests();
    }

    private void cancelRequests() {
        requestQueue.cancelAll(menuListener);
        requestSynchronizer.cancelAll();
    }

    /**
     * Starts the A-to-Z chain and the template loading back to back. Their callbacks each end in
     * notifyListener independently.
     */
    private void onMenuLoaded() {
        Log.i(TAG, "onMenuLoaded");
        loadAzMenu();
        loadFilters(null);
    }

    private final GetRequestSynchronizer.Listener aToZSynchronizerListener = new GetRequestSynchronizer.Listener() {

        // Rebuilds the same A-to-Z item list that loadAzMenu used and pairs result[i] with item i,
        // so it relies on results arriving in request order. For example, three A-to-Z items with
        // two results map only the first two items.
        public void dispatchSuccess(Object... result) {
            Log.i(TAG, "aToZSynchronizerListener.dispatchSuccess");

            List<MenuItemVO> responses = MenuItemVO.getDrillDownChildren(menuItems.getMenu(), item -> ContentType.AToZ.equals(item.getContentType()));

            Map<MenuItemVO, List<MenuItemVO>> azSubMenus = new HashMap(responses.size());

            for (int i = 0; i < responses.size(); i++) {
                if (result.length > i) {
                    azSubMenus.put(responses.get(i), ((CatalogVO) result[i]).getSubMenuItems());
                }
            }

            aToZresponse = azSubMenus;
            onAzMenuLoaded();
        }

        // When offline, the failure is not reported as an error. The listener gets whatever is
        // cached, and aToZresponse may still be null.
        public void dispatchError(VolleyError error) {
            Log.e(TAG, "aToZSynchronizerListener.dispatchError");

            cancelRequests();
            if (connectivityChecker.isConnected()) {
                listener.onDispatchError(error);
            } else {
                notifyListener();
            }
        }
    };

    /**
     * Requests one catalog per A-to-Z item found anywhere in the menu tree. If the map is already
     * cached, or there are no such items, it moves straight on to the user-info step.
     */
    private void loadAzMenu() {
        Log.i(TAG, "loadAzMenu");
        if (aToZresponse == null) {
            List<MenuItemVO> requestedABCsMenus = MenuItemVO.getDrillDownChildren(menuItems.getMenu(), menuItem -> ContentType.AToZ.equals(menuItem.getContentType()));
            List<Request> requests = new ArrayList<Request>(requestedABCsMenus.size());
            for (MenuItemVO menuItem : requestedABCsMenus) {
                Request request = new CatalogRequest(hardCatalogRequestFactory, menuItem.getEndpoint());
                requests.add(request);
            }
            if (!requests.isEmpty()) {
                // The early return defers onAzMenuLoaded until the catalogs arrive;
                // aToZSynchronizerListener then calls it.
                requestSynchronizer.doRequests(true, aToZSynchronizerListener, requests.toArray(new CatalogRequest[requests.size()]));
                return;
            }
        }
        onAzMenuLoaded();
    }

    /**
     * Finds the cached template by case-insensitive base URL and applies the new sorting to that
     * template in place. An unknown URL reports an error at once, without any request.
     */
    public void updateFilter(String url, String sorting, final TemplateRequestListener listener) {
        Template template = ListHelper.find(filteringResponses, template1 -> template1.getBaseUrl().equalsIgnoreCase(url));
        if (template != null) {
            template.updateSelectedFilters(sorting);
            requestNewFilters(template, template.getSelectedFilters(), listener);
        } else {
            listener.onTemplateUpdatedError();
        }
    }

    /**
     * Builds the template link with the chosen options. A null template, or an empty link, returns
     * silently and the listener is never called. The fetched template goes to the caller and is
     * not added to filteringResponses.
     */
    public void requestNewFilters(Template template, ArrayList<Option> selectedFilters, final TemplateRequestListener listener) {
        if (template == null)
            return;
        String url = template.getLinkWithOptions(MenuItemLinkVO.REL.TEMPLATE, selectedFilters);
        if (!TextUtils.isEmpty(url)) {
            String baseUrl = template.getBaseUrl();
            TemplateSynchronizerListener synchronizerListener = new TemplateUpdateListener(baseUrl,
                    template.getSortingOption().getValue(), listener, selectedFilters);
            Request request = new TemplateRequest(templateFactory, url);
            requestSynchronizer.doRequests(true, synchronizerListener, request);
        }
    }

    /**
     * Refetches one template with new filter options and hands the result straight to the caller's
     * TemplateRequestListener.
     */
    private class TemplateUpdateListener extends TemplateSynchronizerListener {

        private ArrayList<Option> selectedFilters;

        TemplateUpdateListener(String baseUrl, String sort, TemplateRequestListener templateRequestListener,
                                      ArrayList<Option> selectedFilters) {
            super(baseUrl, sort);
            this.selectedFilters = selectedFilters;
            addTemplateListener(templateRequestListener);
        }

        @Override
        public void dispatchSuccess(Object... result) {
            Log.i(TAG, "TemplateUpdateListener.dispatchSuccess");

            // Starting from an empty Template means a call with no results still delivers a
            // non-null object. With several results the last one wins, and a result whose content
            // is null leaves the listener receiving null.
            Template template = new Template();
            for (Object object : result) {
                ServerTemplateObject filteringsObject = (ServerTemplateObject) object;
                template = (filteringsObject.getContent());
            }
            if (template != null) {
                template.setBaseUrl(baseUrl);
                template.setSort(sort);
                template.setSelectedFilters(selectedFilters);
            }
            templateRequestListener.onTemplateUpdated(template);
        }

        @Override
        public void dispatchError(VolleyError error) {
            Log.e(TAG, "TemplateUpdateListener.dispatchError");

            // Reports to both the caller and the dispatcher's listener, and it does so whatever
            // the connectivity state.
            cancelRequests();
            templateRequestListener.onTemplateUpdatedError();
            listener.onDispatchError(error);
        }
    }

    /**
     * Runs only while no templates are cached. Each menu entry with a template link gets its own
     * synchronizer call, so every template arrives, and notifies, on its own. Entries with an
     * empty link are skipped.
     */
    private void loadFilters(final TemplateRequestListener listener) {
        Log.i(TAG, "loadFilters");
        if (filteringResponses.isEmpty()) {
            List<MenuItemVO> requestedFilters = MenuItemVO.getDrillDownChildren(menuItems.getMenu(),
                    item -> item.isDiscoveryAndBrowse());
            for (MenuItemVO menuItemVO : requestedFilters) {
                String filteringsUrl = menuItemVO.getLinkByRel(MenuItemLinkVO.REL.TEMPLATE);
                if (!TextUtils.isEmpty(filteringsUrl)) {
                    TemplateSynchronizerListener synchronizerListener = new TemplateSynchronizerListener(filteringsUrl, null);
                    synchronizerListener.addTemplateListener(listener);
                    Request request = new TemplateRequest(templateFactory, filteringsUrl);
                    requestSynchronizer.doRequests(true, new TemplateSynchronizerListener(filteringsUrl, null), request);
                }
            }
        }
    }

    /**
     * Records the template's base URL, which is what updateFilter later matches on. The initial
     * loads pass a null sort.
     */
    private class TemplateSynchronizerListener implements GetRequestSynchronizer.Listener {

        protected String baseUrl;
        protected String sort;

        TemplateRequestListener templateRequestListener;

        TemplateSynchronizerListener(String baseUrl, String sort) {
            this.baseUrl = baseUrl;
            this.sort = sort;
        }

        void addTemplateListener(final TemplateRequestListener listener) {
            this.templateRequestListener = listener;
        }

        /**
         * The template listener receives null, not the template. The stored templates reach
         * callers through onMenuLoaded.
         */
        public void dispatchSuccess(Object... result) {
            Log.i(TAG, "TemplateSynchronizerListener.dispatchSuccess");

            updateFiltersResponse(baseUrl, sort, result);
            if (templateRequestListener != null) {
                templateRequestListener.onTemplateUpdated(null);
            }
        }

        /**
         * Offline, this behaves like the A-to-Z stage: the listener gets the cached state instead
         * of an error.
         */
        public void dispatchError(VolleyError error) {
            Log.e(TAG, "TemplateSynchronizerListener.dispatchError");

            cancelRequests();
            if (connectivityChecker.isConnected()) {
                BrowseMenuRequestDispatcher.this.listener.onDispatchError(error);
            } else {
                notifyListener();
            }
            if (templateRequestListener != null) {
                templateRequestListener.onTemplateUpdatedError();
            }
        }
    }


    /**
     * User info is fetched only when the user is signed in and either preference key is missing.
     * For example, a signed-in user with profileId stored but no user_family_name triggers the
     * fetch; a signed-out user never does.
     */
    private void onAzMenuLoaded() {
        Log.i(TAG, "onAzMenuLoaded");

        //if the user is signed in & the user info needs to be downloaded
        if (skyAccountManager.isSignedIn() &&
                (!skyPreferences.contains("profileId") ||
                        !skyPreferences.contains("user_family_name"))) {
            requestCatalog();
        } else {
            notifyListener();
        }
    }

    /**
     * A single user-info request, whose result is handled by signedInInfoListener.
     */
    private void requestCatalog() {
        Log.i(TAG, "requestCatalog");
        List<Request> requests = new ArrayList<Request>(2);
        requests.add(new CatalogRequest(userInfoRequestFactory, skyUrlProvider.skyUserInfoUrl()));
        requestSynchronizer.doRequests(true, signedInInfoListener, requests.toArray(new CatalogRequest[requests.size()]));
    }

    private final GetRequestSynchronizer.Listener signedInInfoListener = new GetRequestSynchronizer.Listener() {

        // Writes the preferences before notifying, so the next onAzMenuLoaded finds both keys and
        // skips the fetch.
        public void dispatchSuccess(Object... result) {
            Log.e(TAG, "signedInInfoListener.dispatchSuccess");
            onUserInfoLoaded((UserInfoVO) result[0]);
            notifyListener();
        }

        public void dispatchError(VolleyError error) {
            Log.e(TAG, "signedInInfoListener.dispatchError");
            cancelRequests();
            listener.onDispatchError(error);
        }
    };

    /**
     * Copies the menu content, passing the menu list through signedInMenuFilter with the
     * application context. Settings, structured settings and configs are carried over unchanged.
     */
    private MenuContentVO getFilteredMenuItems(MenuContentVO result) {
        return MenuContentVO.Builder.aMenuContentVO()
                .menu(signedInMenuFilter.filter(result.getMenu(), MainAppModule.mainAppContext()))
                .settings(result.getSettings())
                .settingsStructured(result.getSettingsStructured())
                .configs(result.getConfigs())
                .build();
    }

    /**
     * Both profileId and user_family_name are written here, which are the two keys onAzMenuLoaded
     * checks. The profile id is stored twice, once as the current profile and once as the last
     * profile.
     */
    private void onUserInfoLoaded(UserInfoVO response) {
        skyPreferences.addOrUpdateString("accountid", response.getAccountId());
        skyPreferences.addOrUpdateString("profileId", response.getProfileId());
        skyPreferences.addOrUpdateString("lastProfileId", response.getProfileId());
        skyPreferences.addOrUpdateString("username", response.getFirstName());
        skyPreferences.addOrUpdateString("user_family_name", response.getFamilyName());
        skyPreferences.addOrUpdateString("user_email", response.getEmail());
        skyPreferences.addOrUpdateString("account_type", response.getUserAccountType().toString());
    }

    /**
     * Appends each non-null template with its base URL and sort to the cache, then notifies once
     * for the whole batch.
     */
    private void updateFiltersResponse(String baseUrl, String sort, Object... result) {
        Log.i(TAG, "updateFiltersResponse");

        for (Object object : result) {
            ServerTemplateObject filteringsTemplate = (ServerTemplateObject) object;
            Template template = filteringsTemplate.getContent();
            if (template != null) {
                template.setBaseUrl(baseUrl);
                template.setSort(sort);
                filteringResponses.add(template);
            }
        }
        notifyListener();
    }

    /**
     * Passes the live fields, not copies, so later in-place changes such as updateFilter's are
     * visible to the listener.
     */
    private void notifyListener() {
        Log.i(TAG, String.format("notifyListener(menuItems.IsNull:%s)", Boolean.toString(menuItems == null)));
        if (menuItems != null) {
            listener.onMenuLoaded(menuItems, aToZresponse, filteringResponses);
        }
    }

}
