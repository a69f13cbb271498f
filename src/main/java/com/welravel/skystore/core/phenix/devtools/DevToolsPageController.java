/*
 * Controller for the developer tools page. It shows the info screen at once without a user
 * profile, then fetches the user session asynchronously and redraws the screen with the result.
 * The close-page action is routed to back navigation.
 */
package com.welravel.skystore.core.phenix.devtools;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.user.authentication.UserSessionDto;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.platform.user.authentication.GetUserSessionInfo;

public class DevToolsPageController extends PageController<DevToolsPage> {

    private static final String TAG = DevToolsPageController.class.getSimpleName();

    /**
     * Explicit Intent that targets this class, for callers that navigate here.
     */
    public static Intent getNavigationIntent(final Context c) {
        return new Intent(c, DevToolsPageController.class);
    }

    private SkyUrlProvider skyUrlProvider;

    /**
     * Takes all collaborators directly; the request queue and factory are used only when the
     * initial screen is displayed.
     */
    public DevToolsPageController(final NavigationController navigationController,
                                  final DevToolsPage page,
                                  final ServicesProxy servicesProxy,
                                  final SkyUrlProvider skyUrlProvider,
                                  final RequestQueue requestQueue,
                                  final GetRequestFactory<UserSessionDto> getUserInfoRequestFactory) {
        super(navigationController, page, servicesProxy);
        this.skyUrlProvider = skyUrlProvider;
        this.requestQueue = requestQueue;
        this.getUserInfoRequestFactory = getUserInfoRequestFactory;
    }

    // Operational constructor
    @SuppressWarnings("unused")
    public DevToolsPageController() {
        // Builds each dependency from its module factory; the fully qualified Module call is
        // needed because this package has its own Module class.
        this(NavigationController.getInstance(),
                Module.devToolsPage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy(),
                SkyUrlProviderModule.skyUrlProvider(),
                RequestQueueModule.requestQueue(),
                GetUserSessionInfo.getGetUserSessionInfoRequestFactory(
                        ObjectMapperModule.objectMapper(),
                        HeaderProviderModule.authenticatedHeaderProvider(),
                        CacheStrategyModule.lowPriorityCacheStrategy())
        );
    }

    private GetRequestFactory<UserSessionDto> getUserInfoRequestFactory;
    private RequestQueue requestQueue;

    @Override
    protected void onDisplayInitialScreen() {
        // Draws the screen immediately with a null profile so the page has content while the
        // session request runs.
        getPage().displayInfo(getPageController(), null);

        // A new transaction is built on every display, using the session URL from the URL
        // provider.
        final GetUserSessionInfo userSessionInfo = new GetUserSessionInfo(skyUrlProvider.skyUserSession(),
                                                                          requestQueue,
                                                                          getUserInfoRequestFactory);

        // On success the page is redrawn with the loaded profile; on failure nothing happens, so
        // the screen keeps the profile-less version.
        getServicesProxy().doAsyncTransaction(
                userSessionInfo,
                (controller, userProfile) -> ((DevToolsPage) controller.getPage()).displayInfo(getPageController(), userProfile),
                (controller, error) -> {
                    // Do nothing
                }
        );
    }

    @Override
    protected void onSetupCTADispatcher() {
        // Closing the page is mapped to onBackPressed, so it behaves like the back key.
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(this::onBackPressed));
    }
}
