/*
 * Plays an asset's trailer when asked: onTrailerClicked records an analytics action, fetches the
 * trailer's video options from locationPath through the request dispatcher, picks a stream URL
 * from them and starts the player activity with an AssetPlayable built from the programme details.
 * If the request fails, showTrailerNavigationError maps the Volley error class to a message, opens
 * an error dialog and logs the failure to Firebase. The asset model from the latest
 * onTrailerClicked call is kept in a field so that the error path, which runs later in a callback,
 * can report against it. When locationPath is null, only the analytics action is recorded.
 */
package com.welravel.skystore.presentation.pdp.controllers;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.android.volley.BadUrlError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.RequestHandler;
import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.CoreAssetDataVO;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.model.vo.server.video.ServerVideoOptionsContentOld;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.model.vo.AssetProgress;
import com.welravel.skystore.core.phenix.module.model.dispatcher.RequestDispatcherModule;
import com.welravel.skystore.core.phenix.module.model.request.RequestFactoryModule;
import com.welravel.skystore.core.util.ConverterUtils;
import com.welravel.skystore.core.util.VideoDetailUtils;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.catalog.AssetDetailModel;

public class TrailerController {

    /**
     * Value of boxsetItem meaning no boxset item; with it the player's title and slug come from
     * the programme's core data instead of assetDetailModel.
     */
    public static final int NO_BOXSET_ID = -1;

    /**
     * Used both to build the player and dialog intents and to start them, including from the
     * request callbacks after onTrailerClicked has returned.
     */
    private Activity hostActivity;
    /**
     * Overwritten on every onTrailerClicked call and read only by the error path, so with two
     * requests in flight a failure is logged against the later asset.
     */
    private AssetDetailModel assetDetailModel;

    public TrailerController(Activity hostActivity) {
        this.hostActivity = hostActivity;
    }

    public void onTrailerClicked(final ProgrammeDetailsWrapperVO detailsWrapperVO, String locationPath,
                                 final int boxsetItem, final String paramCampaign, AnalyticsContext analyticsContext, final AssetDetailModel assetDetailModel) {
        this.assetDetailModel = assetDetailModel;

        // Tracked before locationPath is checked, so a click with a null path is still counted.
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "watchtrailer")
                .put(AnalyticDataKey.ACTION, "watchtrailer")
                .put(AnalyticDataKey.CAMPAIGN, paramCampaign)
                .put(AnalyticDataKey.TITLE, detailsWrapperVO.getCoreData().getSlug())
                .trackAction();

        if (locationPath != null) {
            // isConnected yields an Optional; or(false) treats an absent value as not connected.
            boolean isChromeCast = MainChromeCastApp.isConnected().or(false);
            if (isChromeCast) {
                // Adds to any existing query, e.g. a path ending in ?a=1 becomes
                // ?a=1&targetDeviceModel=Chromecast.
                locationPath = Uri.parse(locationPath).buildUpon()
                        .appendQueryParameter("targetDeviceModel", "Chromecast")
                        .toString();
            }

            // Nothing goes out until send() at the end; exactly one of onSuccess and onError
            // handles the outcome.
            RequestDispatcherModule.requestDispatcher(RequestFactoryModule.trailerRequestFactory()).newRequestForced(locationPath)
                    .onResult(new RequestHandler.Callback<ServerVideoOptionsContentOld>() {
                        @Override
                        public void onSuccess(ServerVideoOptionsContentOld params) {
                            ServerVideoOptionsContentOld trailerOptions = params;
                            // A null campaign gives streamType "pdpstreamed"; any non-null
                            // campaign, even an empty one, gives "deeplinkstreamed".
                            String campaign = paramCampaign == null ? "pdp" : "deeplink";
                            String streamType = campaign + "streamed";
                            String trailerUrl = ConverterUtils.findTrailerVideoLinkInTrailerOptions(trailerOptions);
                            // The URL found in the options may be replaced from preferences; if
                            // the result is null, onSuccess returns without a player or an error
                            // dialog.
                            String trailerUrlOverride = VideoDetailUtils.getDeliveryFilePathOrOverride(trailerUrl, SkyPreferencesModule.skyPreferences());

                            if (trailerUrlOverride != null) {
                                // The trailer always starts at zero progress and is marked
                                // NotPurchased, whatever the user owns.
                                AssetProgress noProgressAsset = new AssetProgress(0, 0.0F);
                                CoreAssetDataVO coreAssetDataVO = detailsWrapperVO.getCoreData();

                                AssetPlayable playableAsset;
                                // For a boxset item the shown title and slug come from the
                                // captured assetDetailModel parameter, e.g. boxsetItem 3 uses the
                                // asset model's title while -1 uses the core data's; the core
                                // title is passed again separately.
                                playableAsset = new AssetPlayable(noProgressAsset, coreAssetDataVO.getId(), null, null, null, null,
                                        null, streamType, PurchaseStatus.NotPurchased, coreAssetDataVO.getCatalogSectionType(), coreAssetDataVO.getAssetTypeVal(),
                                        boxsetItem != NO_BOXSET_ID ? assetDetailModel.getTitle() : coreAssetDataVO.getTitle(),
                                        boxsetItem != NO_BOXSET_ID ? assetDetailModel.getSlug() : coreAssetDataVO.getSlug(), -1, boxsetItem, false, coreAssetDataVO.getTitle(),
                                        detailsWrapperVO.getMetaData().getGenres(), null);
                                // The player gets the possibly overridden URL, not the one found
                                // in the options.
                                playableAsset.setVideoSourceUrl(trailerUrlOverride);

                                FirebaseEventLogger.setConsumeTrailerAttempt(playableAsset);

                                // isChromeCast was read before the request, so a cast connection
                                // that changes while it is in flight is not reflected here.
                                Intent playerIntentForTrailer = NavigationController.getPlayerIntentForTrailer(hostActivity, playableAsset, coreAssetDataVO, isChromeCast);
                                hostActivity.startActivity(playerIntentForTrailer);
                            }
                        }

                        @Override
                        public void onError(VolleyError error, Request<ServerVideoOptionsContentOld> request) {
                            showTrailerNavigationError(error);
                        }
                    }).send();
        }
    }

    private void showTrailerNavigationError(VolleyError error) {
        String dialogTitle, message, cause;
        dialogTitle = MainAppModule.mainApp().getString(R.string.trailerErrorHeader);
        // In Volley NoConnectionError is a subclass of NetworkError, so any network failure lands
        // here and reports NoConnectionError's class name as the cause.
        if (error instanceof NoConnectionError || error instanceof NetworkError) {
            AnalyticsForErrorMessage.TRAILER_ERROR_NETWORK_CONNECTION.setAnalyticsMessageForErrors();
            message = AnalyticsForErrorMessage.TRAILER_ERROR_NETWORK_CONNECTION.getMessage();
            cause = NoConnectionError.class.getName();
        } else if (error instanceof ServerError) {
            AnalyticsForErrorMessage.TRAILER_ERROR_API_MANAGED_ERROR.setAnalyticsMessageForErrors();
            message = AnalyticsForErrorMessage.TRAILER_ERROR_API_MANAGED_ERROR.getMessage();
            cause = ServerError.class.getName();
        } else if (error instanceof TimeoutError) {
            AnalyticsForErrorMessage.TRAILER_ERROR_API_RESPONSE_TIMEOUT.setAnalyticsMessageForErrors();
            message = AnalyticsForErrorMessage.TRAILER_ERROR_API_RESPONSE_TIMEOUT.getMessage();
            cause = TimeoutError.class.getName();
        } else if (error instanceof ParseError) {
            AnalyticsForErrorMessage.TRAILER_ERROR_API_MALFORMED_RESPONSE_DATA.setAnalyticsMessageForErrors();
            message = AnalyticsForErrorMessage.TRAILER_ERROR_API_MALFORMED_RESPONSE_DATA.getMessage();
            cause = ParseError.class.getName();
        } else if (error instanceof BadUrlError) {
            AnalyticsForErrorMessage.TRAILER_ERROR_API_INVALID_ENDPOINT.setAnalyticsMessageForErrors();
            message = AnalyticsForErrorMessage.TRAILER_ERROR_API_INVALID_ENDPOINT.getMessage();
            cause = BadUrlError.class.getName();
        } else {
            // Any other error type falls through to the unknown message, with the error's own text
            // as the cause.
            AnalyticsForErrorMessage.TRAILER_ERROR_UNKNOWN.setAnalyticsMessageForErrors();
            message = AnalyticsForErrorMessage.TRAILER_ERROR_UNKNOWN.getMessage();
            cause = error.toString();
        }

        // The dialog is started before the Firebase log; both use the same message text.
        Intent dialogIntent = NavigationController.getSkyGenericDialogIntent(hostActivity, dialogTitle, message, AlertType.ERROR);
        hostActivity.startActivity(dialogIntent);
        FirebaseEventLogger.setConsumeTrailerErrorFirebase(assetDetailModel, cause, message);
    }
}
