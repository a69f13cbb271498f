/*
 * Holds the collaborators that consume-preparation controllers share and builds the Block steps
 * those controllers chain together. Each instance pulls its checkers, request factories,
 * preferences, DRM agent and other services from static module accessors when it is created. Each
 * factory method then wires a fresh Block from those fields plus its per-call arguments, so a
 * subclass only supplies what differs between calls. The class also holds the error paths that
 * subclasses reach from their failure handlers: a device-management popup for a failed
 * DeviceStatus, a connection-error dialog that can relaunch the preparation screen, and a plain
 * error dialog; the latter two finish the calling activity.
 */
package com.welravel.skystore.core.phenix.consume;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.android.volley.RequestQueue;
import com.welravel.skystore.comms.caching.CacheStrategyModule;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.checker.ExpiredChecker;
import com.welravel.skystore.core.model.checker.InstalledAppChecker;
import com.welravel.skystore.core.model.checker.MemoryChecker;
import com.welravel.skystore.core.model.checker.ParentalPinChecker;
import com.welravel.skystore.core.model.checker.ScreenMirroringChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.request.get.LegacyGetRequestFactory;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.ProgrammeDetailsWrapperVO;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.model.vo.server.signin.ServerCreateDeviceContent;
import com.welravel.skystore.core.model.vo.server.signin.ServerCreateDeviceRequest;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.ToasterModule;
import com.welravel.skystore.core.module.model.AuthenticationErrorHandlerModule;
import com.welravel.skystore.core.module.model.ObjectMapperModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.checker.ExpiredCheckerModule;
import com.welravel.skystore.core.module.model.checker.InstalledAppCheckerModule;
import com.welravel.skystore.core.module.model.checker.MemoryCheckerModule;
import com.welravel.skystore.core.module.model.checker.ParentalPinCheckerModule;
import com.welravel.skystore.core.module.model.checker.ScreenMirroringCheckerModule;
import com.welravel.skystore.core.module.model.checker.SecureDeviceCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.GetRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.PostRequestFactoryModule;
import com.welravel.skystore.core.module.model.request.RequestQueueModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.consume.Blocks.AdultPin;
import com.welravel.skystore.core.phenix.consume.Blocks.AssetDetailsBlock;
import com.welravel.skystore.core.phenix.consume.Blocks.Block;
import com.welravel.skystore.core.phenix.consume.Blocks.CastingChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceLockChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceStatus;
import com.welravel.skystore.core.phenix.consume.Blocks.DownloadChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.LicenceAcquisition;
import com.welravel.skystore.core.phenix.consume.Blocks.MPPinIsSet;
import com.welravel.skystore.core.phenix.consume.Blocks.PinCheck;
import com.welravel.skystore.core.phenix.consume.Blocks.StartDownloadChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.StreamingChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoData;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoDataOffline;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoOptions;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.phenix.module.model.request.HeaderProviderModule;
import com.welravel.skystore.core.util.SkyGenericDialogActivity;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.player.drm.DrmAgentWrapper;
import com.welravel.skystore.player.module.DrmAgentWrapperModule;
import com.welravel.skystore.services.platform.user.video.GetVideoDetails;
import com.welravel.skystore.support.preferences.SkyPreferences;

public class ConsumeControllerBase {

    /**
     * These fields are resolved once per instance from module accessors; subclasses read them
     * directly, and the factory methods below pass them into each new Block.
     */
    protected final RequestQueue requestQueue = RequestQueueModule.requestQueue();
    protected final ConnectivityChecker connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
    protected final PostRequestFactory<ServerCreateDeviceRequest, ServerCreateDeviceContent> createDeviceRequestFactory = PostRequestFactoryModule.createDeviceRequestFactory();
    protected final LegacyGetRequestFactory<VideoOptionsWrapperVO> videoOptionsRequestFactory = GetRequestFactoryModule.videoOptionsRequestFactory();
    protected final LegacyGetRequestFactory<ProgrammeDetailsWrapperVO> seasonDetailsRequestFactory = GetRequestFactoryModule.boxSetSeasonDetailsRequestFactory();
    protected final Resources resources = MainAppModule.resources();
    protected final Context context = MainAppModule.mainAppContext();
    protected final SkyUrlProvider skyUrlProvider = SkyUrlProviderModule.skyUrlProvider();
    protected final SkyPreferences skyPreferences = SkyPreferencesModule.skyPreferences();
    protected final DownloadsRepository downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
    protected final DrmAgentWrapper drmAgent = DrmAgentWrapperModule.drmAgentWrapper();
    protected final ParentalPinChecker pinChecker = ParentalPinCheckerModule.parentalPinChecker();
    /**
     * Built here rather than taken from a module accessor, combining the shared object mapper, the
     * authenticated header provider and the low-priority cache strategy; getVideoData is the only
     * place it is handed on.
     */
    protected final GetRequestFactory<VideoDetailDto> videoDataRequestFactory = GetVideoDetails.getVideoDetailsRequestFactory(ObjectMapperModule.objectMapper(),
            HeaderProviderModule.authenticatedHeaderProvider(), CacheStrategyModule.lowPriorityCacheStrategy());

    protected final MemoryChecker memoryChecker = MemoryCheckerModule.androidMemoryChecker();
    protected final Toaster skyToaster = ToasterModule.skyToaster();
    protected final AuthenticationErrorHandler errorHandler = AuthenticationErrorHandlerModule.authenticationErrorHandler();
    protected final SecureDeviceChecker secureDeviceChecker = SecureDeviceCheckerModule.secureDeviceChecker();
    protected final ScreenMirroringChecker screenMirroringChecker = ScreenMirroringCheckerModule.screenMirroringChecker();
    protected final InstalledAppChecker installedAppChecker = InstalledAppCheckerModule.installedAppChecker();
    protected final TimeFormatter timeFormatter = TimeFormatterModule.timeFormatter();
    protected final ExpiredChecker licenseExpiredChecker = ExpiredCheckerModule.licenseExpiredChecker();

    /**
     * The only collaborator supplied by the caller rather than a module; it goes to the streaming
     * and casting checkers.
     */
    protected final AnalyticsContext analyticsContext;

    /**
     * Flag for subclasses. It is set when an error is first shown so later failures of the same
     * run add nothing more, and the casting controller clears it once the alert dialog result
     * comes back.
     */
    protected boolean showingError;

    public ConsumeControllerBase(AnalyticsContext analyticsContext) {
        this.analyticsContext = analyticsContext;
    }

    /**
     * The playable's starting-download flag is handed to DeviceStatus together with the shared
     * request, preference and error-handling services.
     */
    protected DeviceStatus getDeviceStatus(AssetPlayable playable) {
        return new DeviceStatus(requestQueue, createDeviceRequestFactory, skyUrlProvider, skyPreferences, resources, context, errorHandler, licenseExpiredChecker, playable.getForStartingDownload());
    }

    /**
     * proceedWithEmptyURL is forwarded unchanged; the casting controller passes true.
     */
    protected VideoOptions getVideoOptions(AssetPlayable playable, boolean proceedWithEmptyURL) {
        return new VideoOptions(errorHandler, requestQueue, videoOptionsRequestFactory, playable.getVideoOptionsUrl(), proceedWithEmptyURL);
    }

    protected AssetDetailsBlock getAssetDetails(AssetPlayable playable) {
        return new AssetDetailsBlock(requestQueue, playable);
    }

    protected AdultPin getAdultPin(AdultPinSyncBody adultPinSyncBody) {
        return new AdultPin(adultPinSyncBody);
    }

    /**
     * The rating and isForShowPin come from the caller, while the trailing false is the same for
     * every use of this helper.
     */
    protected PinCheck getPinCheck(String parentlRating, boolean isForShowPin, Activity activity) {
        return new PinCheck(pinChecker, parentlRating, isForShowPin, activity,false);
    }

    /**
     * isDownload and isForCasting select the mode of the block; the casting controller calls this
     * with false and true.
     */
    protected VideoData getVideoData(Activity activity, AssetPlayable assetPlayable, VideoOptionsWrapperVO videoOptionsResponse, PreparationListener listener, Boolean isDownload, boolean isForCasting) {
        return new VideoData(activity, errorHandler, requestQueue, memoryChecker, skyToaster, videoDataRequestFactory, downloadsRepository, skyPreferences, assetPlayable, videoOptionsResponse, listener, isDownload, isForCasting);
    }

    protected LicenceAcquisition getLicenceAcquisition(VideoDetailDto videoDetail, boolean isOffline) {
        return new LicenceAcquisition(drmAgent, skyPreferences, videoDetail, isOffline);
    }

    protected DeviceLockChecker getDeviceLockChecker() {
        return new DeviceLockChecker(skyPreferences, connectivityChecker);
    }

    protected VideoDataOffline getVideoDataOffline(DrmDownload drmDownload) {
        return new VideoDataOffline(drmDownload);
    }

    /**
     * campaign and isGoingToStartDownload are the per-call inputs; everything else is a shared
     * checker or repository.
     */
    protected DownloadChecker getDownloadChecker(Activity activity, String campaign, boolean isGoingToStartDownload) {
        return new DownloadChecker(activity, downloadsRepository, installedAppChecker, secureDeviceChecker, screenMirroringChecker, timeFormatter, campaign, isGoingToStartDownload);
    }

    /**
     * The streaming checker receives more shared services than the casting checker (preferences,
     * connectivity and downloads), plus the binge-viewing flag.
     */
    protected StreamingChecker getStreamingChecker(Activity activity, AssetPlayable assetPlayable, Entitlement entitlement, boolean fromBingeViewing, String campaign) {
        return new StreamingChecker(activity, secureDeviceChecker, screenMirroringChecker, skyPreferences, connectivityChecker, downloadsRepository, analyticsContext, assetPlayable, entitlement, fromBingeViewing, campaign);
    }

    protected CastingChecker getCastingChecker(Activity activity, AssetPlayable assetPlayable, Entitlement entitlement, String campaign) {
        return new CastingChecker(activity, secureDeviceChecker, screenMirroringChecker, analyticsContext, assetPlayable, entitlement, campaign);
    }

    protected StartDownloadChecker getStartDownloadChecker(Activity activity, PreparationListener listener) {
        return new StartDownloadChecker(activity, installedAppChecker, secureDeviceChecker, connectivityChecker, listener);
    }

    /**
     * adultPinSet is the value a subclass reads from the finished VideoOptions block.
     */
    protected MPPinIsSet getMPPInIsSet(Activity activity, String adultPinSet) {
        return new MPPinIsSet(activity, adultPinSet);
    }

    /**
     * Process a DeviceStatus fail scenario, look if there is a dialog and show it, if not show the generic one
     *
     * @param block    DeviceStatus block
     * @param activity Activity
     */
    protected void handleDeviceStatusFailed(Block block, Activity activity) {
        // The caller must pass the DeviceStatus block that failed; any other Block type throws
        // ClassCastException on this cast.
        DeviceStatus deviceStatus = (DeviceStatus) block;

        // look for possible errors
        if (deviceStatus.getResponse() != null) {
            // The popup is built from the response of the device check. Without one, the failure
            // falls back to the connection-error dialog.
            int requestCode;

            // request codes of the device limit dialog for download and for playback
            if (deviceStatus.isDownload()) {
                requestCode = 17;
            } else {
                // 17 marks the download case and 15 playback; the casting controller's
                // onAlertDialogResult treats only 15 as the device-limit case.
                requestCode = 15;
            }

            DialogHelper dialogHelper = DialogHelperModule.skyDialogHelper();
            // The helper is initialized with the activity before it is asked to show the popup.
            dialogHelper.initialize(activity);
            dialogHelper.showDeviceManagementPopup(deviceStatus.getResponse(), requestCode);

        } else {
            showGenericConnectionError(activity);
        }
    }

    /**
     * Rebuilds the preparation intent from the current activity's extras and passes it to the
     * error dialog as its target, so the dialog can relaunch preparation with the same asset,
     * action, entitlement, campaign and binge flag.
     */
    protected void showGenericConnectionError(Activity activity) {

        Intent deviceActivatedIntent = activity.getIntent();
        // A missing extra yields null here, and false for fromBingeViewing, and those values go
        // into the rebuilt intent as they are.
        ConsumePreparationActivity.InitialAction originalAction = (ConsumePreparationActivity.InitialAction) deviceActivatedIntent.getSerializableExtra("initialAction");

        Intent targetIntent = ConsumePreparationActivity.getConsumePreparationIntent(
                activity,
                (AssetPlayable) deviceActivatedIntent.getParcelableExtra("playableAsset"),
                originalAction,
                (Entitlement) deviceActivatedIntent.getParcelableExtra("entitlement"),
                deviceActivatedIntent.getStringExtra("campaign"),
                deviceActivatedIntent.getBooleanExtra("fromBingeViewing", false)
        );

        // Title, message and button label are string resource ids, and the rebuilt intent is
        // handed over as the dialog's target.
        activity.startActivity(NavigationController.getSkyGenericDialogIntent(
                activity,
                R.string.errorCannotConnectToSkystore,
                R.string.genericANetworkConnectionIsRequired,
                R.string.errorRetry,
                targetIntent,
                SkyGenericDialogActivity.DIALOG_EXIT_STRATEGY.CLOSE_ON_OK_AND_CANCEL,
                AlertType.ERROR
        ));

        // Finished right after the dialog is launched, so the current screen does not remain
        // beneath it in the back stack.
        activity.finish();
    }

    /**
     * Dispatch a generic dialog error
     */
    protected void dispatchDialogError(Activity activity, int title, int messageId) {
        // Unlike the connection error, no target intent is passed; the activity is finished in the
        // same way afterwards.
        activity.startActivity(NavigationController.getSkyGenericDialogIntent(activity, title, messageId, AlertType.ERROR));
        activity.finish();
    }
}
