/*
 * Runs the remote download page. It reads an option list and a title from the launching Intent,
 * shows the options screen, and installs a CTAHandler that reacts to the screens' actions. Picking
 * an option shows the spinner screen and sends the request asynchronously. On success the page
 * shows the requested screen; on error it finishes. Both outcomes log an analytics event. Find out
 * more loads navigation data before opening the FAQ settings, and close finishes the page.
 * getNavigationIntent builds the Intent those reads expect.
 */
package com.welravel.skystore.presentation.remotedownload;

import android.content.Context;
import android.content.Intent;

import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsLogger;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.models.user.remotedownload.RemoteDownloadOption;
import com.welravel.skystore.presentation.common.controller.PageController;
import com.welravel.skystore.presentation.common.controller.ServicesProxy;
import com.welravel.skystore.services.platform.platform.GetNavigationInfo;
import com.welravel.skystore.services.platform.user.remotedownload.RequestRemoteDownload;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.List;

public class RemoteDownloadPageController extends PageController<RemoteDownloadPage> {

    private static final String TAG = "RemoteDownloadPageController";

    private static final String PARAM_REMOTE_DOWNLOAD_OPTIONS = "paramsOptions";
    private static final String PARAM_ANALYTICS_MOVIE_TITLE = "movieTitle";
    private static final String PARAM_ANALYTICS_FIND_OUT_MORE = "rrd-Find-out-more";


    /**
     * Copies options into an ArrayList for the Parcelable extra. REORDER_TO_FRONT brings an
     * existing instance of this activity forward instead of starting another.
     */
    public static Intent getNavigationIntent(Context context, List<RemoteDownloadOption> options, final String movieTitle) {
        Intent intent = new Intent(context, RemoteDownloadPageController.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        ArrayList<RemoteDownloadOption> tmpOptions = new ArrayList<>(options);
        intent.putParcelableArrayListExtra(PARAM_REMOTE_DOWNLOAD_OPTIONS, tmpOptions);
        intent.putExtra(PARAM_ANALYTICS_MOVIE_TITLE, movieTitle);
        return intent;
    }

    public RemoteDownloadPageController(NavigationController navigationController,
                                        RemoteDownloadPage page,
                                        ServicesProxy servicesProxy) {
        super(navigationController, page, servicesProxy);
    }

    /**
     * Uses module defaults for the navigation controller, the page and the services proxy.
     */
    public RemoteDownloadPageController() {
        this(NavigationController.getInstance(), com.welravel.skystore.presentation.remotedownload.Module.remoteDownloadPage(), com.welravel.skystore.presentation.common.controller.Module.platformProxy());
    }

    @Override
    protected void onSetupCTADispatcher() {
        // newInstance rejects null, and this handler is the dispatcher's target. The screens reach
        // these methods only through that dispatcher.
        getPage().setCTADispatcher(CTAHandler.Dispatcher.newInstance(new CTAHandler() {
            @Override
            public void onPerformRemoteDownload(final RemoteDownloadOption requiredOption) {
                // The spinner is shown before the request is sent, and its action bar items do
                // nothing while the request runs.
                getPage().displayRemoteDownloadRequestInProgress(getPageController());
                RequestRemoteDownload requestRemoteDownload = new RequestRemoteDownload(requiredOption,
                        RequestQueueModule.requestQueue(),
                        RequestRemoteDownload.getRemoteDownloadRequestFactory(ObjectMapperModule.objectMapper(),
                                HeaderProviderModule.signedHeaderProvider()));
                // The success callback takes the page from the controller it receives, not from
                // this one's getPage(), and shows the requested screen on it.
                getServicesProxy().doAsyncTransaction(requestRemoteDownload, (onSuccessDonorController, onSuccessResponse) -> {
                    setAnalyticsTrack(true, requiredOption.getContent().getVideo().toString());
                    ((RemoteDownloadPage) onSuccessDonorController.getPage()).displayRemoteDownloadRequested(onSuccessDonorController);
                }, (onErrorDonorController, onErrorResponse) -> {
                            Log.e(TAG, "Error while submitting rental remote download request.");
                            setAnalyticsTrack(false, requiredOption.getContent().getVideo().toString());
                            // On error the page closes instead of going back to the options
                            // screen.
                            finish();
                        }
                );
            }

            @Override
            public void onClosePage() {
                finish();
            }

            @Override
            public void onFindOutMore() {
                // The navigation response itself is never read; the request only has to succeed
                // before the FAQ settings open and the analytics event fires. On failure only a
                // log line is written and the page stays open.
                new GetNavigationInfo(
                        SkyUrlProviderModule.skyUrlProvider().menuUrl(),
                        RequestQueueModule.requestQueue(),
                        GetNavigationInfo.getGetNavigationInfoRequestFactory(ObjectMapperModule.objectMapper(),
                                HeaderProviderModule.signedHeaderProvider(),
                                CacheStrategyModule.lowPriorityCacheStrategy())
                        )
                        .execute(response -> {
                            getPageController().startActivity(NavigationController.getSettingsIntent(getPageController(), ContentType.SettingsFAQ));
                            setAnalyticsFindOutMore();
                        }, e -> {
                            Log.e(TAG, "Error while requesting navigation.");
                        });
            }
        }));
    }

    @Override
    protected void onDisplayInitialScreen() {
        // Reads the extra written by getNavigationIntent; an Intent without it yields null.
        ArrayList<RemoteDownloadOption> options = getIntent().getParcelableArrayListExtra(PARAM_REMOTE_DOWNLOAD_OPTIONS);
        getPage().displayRemoteDownloadOptions(getPageController(), options);
    }

    private void setAnalyticsFindOutMore() {
        String movieTitle = getIntent().getStringExtra(PARAM_ANALYTICS_MOVIE_TITLE);
        new AnalyticsLogger().fireAnalyticsRRDFindOutMoreClick(movieTitle, PARAM_ANALYTICS_FIND_OUT_MORE);
    }

    private void setAnalyticsTrack(final boolean status, final String downloadOptions) {

        String movieTitle = getIntent().getStringExtra(PARAM_ANALYTICS_MOVIE_TITLE);
        // Joins the video text and the outcome; for example, video text V with success gives
        // "V:true".
        String rentalInfoResponse = downloadOptions + ":" + String.valueOf(status);
        new AnalyticsLogger().fireAnalyticsRRDResponse(movieTitle, status, rentalInfoResponse);
    }
}
