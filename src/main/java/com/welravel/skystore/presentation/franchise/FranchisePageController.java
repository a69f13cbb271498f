/*
 * Drives the franchise page. It first shows the spinner, then reads the endpoint passed in its
 * launch intent and fetches asset details over Volley. On success it swaps to the franchise
 * screen. If the device is offline or the request fails, it closes the page and shows a generic
 * error. A back action from any screen also closes it.
 */
package com.welravel.skystore.presentation.franchise;

import android.content.Context;
import android.content.Intent;

import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.caching.CacheStrategy;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.headers.HeaderProvider;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.models.catalog.AssetDetailContentDto;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ScreenController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.platform.catalog.GetAssetDetail;
import com.fasterxml.jackson.databind.ObjectMapper;

public class FranchisePageController extends PageController<FranchisePage> {

    /**
     * The intent extra key. getNavigationIntent writes it and showSpinnerScreen reads it back.
     */
    public static final String PARAM_ENDPOINT = "pdpEndpoint";

    /**
     * Each collaborator is taken from its module when the controller is created.
     */
    private final RequestQueue requestQueue = RequestQueueModule.requestQueue();
    private final ObjectMapper jsonMapper = ObjectMapperModule.objectMapper();
    private final HeaderProvider headerProvider = HeaderProviderModule.authenticatedHeaderProvider();
    private final CacheStrategy cacheStrategy = CacheStrategyModule.lowPriorityCacheStrategy();
    private final Toaster skyToaster = ToasterModule.skyToaster();
    private final ConnectivityChecker connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();

    /**
     * Builds an intent whose target is this class and carries the endpoint to load.
     */
    public static Intent getNavigationIntent(String pdpEndpoint, Context ctx) {
        Intent i =
            new Intent(ctx, FranchisePageController.class);
        i.putExtra(PARAM_ENDPOINT, pdpEndpoint);
        return i;
    }

    /**
     * Because the navigation intent names this class, the platform creates it through this
     * no-argument constructor. That is why it is marked unused.
     */
    @SuppressWarnings("unused")
    public FranchisePageController() {
        this(NavigationController.getInstance(), Module.franchisePage(),
                com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    public FranchisePageController(NavigationController navigationController,
                                      FranchisePage page,
                                      ServicesProxy proxy) {
        super(navigationController, page, proxy);
    }

    @Override
    protected void onSetupCTADispatcher() {
        // The back handler ignores both the screen and its id, and always finishes the page.
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {
            @Override
            public void onNavigateBack(ScreenController<Dispatcher> controller, int screenId) {
                finish();
            }
        }));
    }

    @Override
    protected void onDisplayInitialScreen() {
        // Showing the spinner also starts the request, so the data load begins together with the
        // first screen.
        showSpinnerScreen(this);
    }

    private static void showFranchisePage(PageController<FranchisePage> controller,
                                            AssetDetailModel assetDetails) {
        controller.getPage().displayFranchiseScreen(controller, assetDetails);
    }

    private void showSpinnerScreen(PageController<FranchisePage> controller) {
        // set spinner screen.
        controller.getPage().displaySpinnerScreen(controller);

        // get the required params for dispatching the request out of the intent
        Intent intent = getIntent();
        // The endpoint is passed on as read; nothing here checks that the extra is present.
        String endpoint = intent.getStringExtra(PARAM_ENDPOINT);

        // request out for the data.
        doFranchiseRequest(endpoint);
    }

    private void doFranchiseRequest(String endpoint) {
        // check for connectivity before we even attempt doing any request
        if (!connectivityChecker.isConnected()) {
            doFranchiseRequestError();
            return;
        }

        // falling here means we can do the request.
        // obtain an instance of the service being invoked.
        GetAssetDetail getAssetDetail = new GetAssetDetail(
            endpoint,
            requestQueue,
            GetAssetDetail.getGetAssetDetailRequestFactory(jsonMapper, headerProvider, cacheStrategy)
        );

        // Both callbacks end in the page's own methods. Success unwraps the DTO's content model,
        // and any VolleyError takes the same path as being offline.
        getAssetDetail.execute(
            (AssetDetailContentDto response) -> {
                    final AssetDetailModel assetDetailModel = response.getContent();
                    doFranchiseRequestSuccess(this, assetDetailModel);
                },
            (VolleyError error) -> {
                doFranchiseRequestError();
            }
        );
    }

    private void doFranchiseRequestSuccess(PageController<FranchisePage> controller,
                                            AssetDetailModel assetDetails) {
        showFranchisePage(controller, assetDetails);
    }

    /**
     * Closes the page, then shows the generic unknown-error message from the app's toaster.
     */
    private void doFranchiseRequestError() {
        // finish the screen and display a general error
        finish();
        skyToaster.toastMessage(getString(R.string.pdpErrorUnknownError));
    }
}
