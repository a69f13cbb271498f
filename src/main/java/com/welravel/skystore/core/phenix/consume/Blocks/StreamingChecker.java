package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;
import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.checker.ObmeLiaDeviceChecker;
import com.welravel.skystore.core.model.checker.InstalledAppChecker;
import com.welravel.skystore.core.model.checker.ScreenMirroringChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceVO;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.checker.InstalledAppCheckerModule;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

/**
 * This class is responsible of checking in case that streaming is not possible at that time for
 * some device, instance or internet conectivity
 * <p>
 * The first restriction that applies stops the flow:
 * <p>
 * 1. Restricted Apps Installed
 * 2. Secure Device check fails
 * 3. HDMI Screen Mirroring is connected
 * 4. There is any pending downloading in progress and it needs to be warned
 * 5. Is on mobile network and it needs to be warned
 * 6. There is an entitlement without an id
 */
public class StreamingChecker extends BaseBlock {

    /**
     * Log tag for this block.
     */
    private static String TAG = StreamingChecker.class.getCanonicalName();

    private final AnalyticsContext analyticsContext;
    private final Activity activity;
    private final boolean isDownloadAndStreamOverridden;
    /**
     * Copied once from the asset at construction, so a later change to the asset's flag does not
     * affect a run already built.
     */
    private final boolean is3GOverridden;

    private final Entitlement entitlement;
    private final AssetPlayable playableAsset;
    private final InstalledAppChecker installedAppChecker;
    private final SecureDeviceChecker secureDeviceChecker;

    private final ScreenMirroringChecker screenMirroringChecker;

    private final SkyPreferences skyPreferences;

    private final ConnectivityChecker connectivityChecker;

    private final DownloadsRepository downloadsRepository;
    private final String campaign;

    private DialogHelper dialogHelper;


    /**
     * @param activity                    Activity to attach the dialogs that will be shown
     * @param secureDeviceChecker         secureDeviceChecker is the checker responsible to get
     *                                    if there is any special case for one device
     * @param screenMirroringChecker      screenMirroringChecker is the checker for screen mirroring
     * @param skyPreferences              skyPreferences holds the user's notification settings
     * @param connectivityChecker         connectivityChecker to check if there is Wifi, Mobile connection
     * @param downloadsRepository         downloadsRepository it will be used to check if there is any
     *                                    downloading in progress
     * @param analyticsContext            analyticsContext is for analytics
     * @param playableAsset               playableAsset will be used to get some information related with the
     *                                    streaming context
     * @param entitlement                 entitlement represent the user information in regards with this
     *                                    movie/episode
     * @param isDownloadAndStreamOverride isDownloadAndStreamOverride it will be used to not show
     *                                    the user the download and stream warning dialog
     * @param campaign                    campaign represent the campaign in which is involved this consume flow
     */
    public StreamingChecker(final Activity activity,
                            final SecureDeviceChecker secureDeviceChecker,
                            final ScreenMirroringChecker screenMirroringChecker,
                            final SkyPreferences skyPreferences,
                            final ConnectivityChecker connectivityChecker,
                            final DownloadsRepository downloadsRepository,
                            final AnalyticsContext analyticsContext,
                            final AssetPlayable playableAsset,
                            final Entitlement entitlement,
                            final boolean isDownloadAndStreamOverride,
                            final String campaign) {
        this.activity = activity;
        this.secureDeviceChecker = secureDeviceChecker;
        this.screenMirroringChecker = screenMirroringChecker;
        this.skyPreferences = skyPreferences;
        this.connectivityChecker = connectivityChecker;
        this.downloadsRepository = downloadsRepository;
        this.analyticsContext = analyticsContext;
        this.playableAsset = playableAsset;
        this.entitlement = entitlement;
        this.isDownloadAndStreamOverridden = isDownloadAndStreamOverride;
        // True once the user has already seen the mobile data dialog for this asset, which turns
        // off restriction 5.
        this.is3GOverridden = playableAsset.getUserShown3gDialog();
        this.campaign = campaign;
        // Taken from the module rather than the constructor, so it cannot be replaced through the
        // parameters.
        this.installedAppChecker = InstalledAppCheckerModule.installedAppChecker();

        this.dialogHelper = DialogHelperModule.skyDialogHelper();
        // The helper must be bound to the activity before any popup in check() can be shown.
        this.dialogHelper.initialize(activity);
    }

    @Override
    public void run() {
        Log.i(TAG, "Start");
        // check() runs as the callback of the secure device lookup, not directly inside run().
        secureDeviceChecker.isSecureDevice(this::check);
    }


    /**
     * This method will check every restriction and in case that everything pass then will continue
     * to the next block
     * @param info info coming from Secure Device checker
     */
    private void check(final SecureDeviceVO info) {
        Resources resources = MainAppModule.mainApp().getResources();
        boolean trackError = true;
        boolean showDialog = false;
        // -1 means no restriction matched. Resource ids are positive, so the > 0 test below tells
        // whether any branch set them.
        int errorBody = -1;
        int errorTitle = -1;

        // The order of this chain is the priority order in the class comment. Only the first
        // matching restriction is reported.
        if (installedAppChecker.hasRestrictedAppsInstalled()) {
            errorTitle = R.string.errorRestrictedAppsInstalledTitle;
            errorBody = R.string.errorRestrictedAppsInstalledBody;
            showDialog = true;
            AnalyticsForErrorMessage.RESTRICTED_APP_INSTALLED_ERROR.setAnalyticsMessageForErrors();
        } else if (!ObmeLiaDeviceChecker.handleSecureDeviceCheck(info, activity)) {
            errorTitle = R.string.errorRootedRestrictionTitle;
            errorBody = R.string.errorRootedRestrictionBody;
        } else if (screenMirroringChecker.isConnected()) {
            errorTitle = R.string.errorHdmiRestrictionTitle;
            errorBody = R.string.errorHdmiRestrictionBody;
            showDialog = true;
            AnalyticsForErrorMessage.HDMI_CABLE_DISCONECTED_ERROR.setAnalyticsMessageForErrors();
        } else if (!isDownloadAndStreamOverridden
                && skyPreferences.getBoolean("settingsNotifyDownloadsAndStreaming", true)
                && downloadsRepository.hasInProgressDownloads()) {
            errorTitle = R.string.warningTitleGeneric;
            errorBody = R.string.streamingWhileDownloading;
            // Warnings show their own popup, so showDialog stays false. They are also kept out of
            // error tracking.
            dialogHelper.showDownloadAndStreamPopup();
            AnalyticsForErrorMessage.DOWNLOAD_STREAM_ON_MOBILE_WIFI_WARNING.setAnalyticsMessageForErrors();
            trackError = false;
        } else if (!is3GOverridden
                && skyPreferences.getBoolean("SETTINGS_NOTIFY_USING_3G", true)
                && connectivityChecker.isConnectedMobileData()) {
            errorTitle = R.string.streamOver3g;
            errorBody = R.string.youAreCurrentlyOn3g;
            dialogHelper.show3gConnectionWarningPopup(59, 1);
            AnalyticsForErrorMessage.MOBILE_DATA_WARNING.setAnalyticsMessageForErrors();
            trackError = false;
        } else if (entitlement != null && Strings.isNullOrEmpty(entitlement.getId())) {
            errorTitle = R.string.deeplinkErrorNoEntitlementPlayTitle;
            errorBody = R.string.deeplinkErrorNoEntitlementPlayDetail;
            showDialog = true;
            AnalyticsForErrorMessage.NO_ENTITLMENT_ERROR.setAnalyticsMessageForErrors();
        }

        // When a restriction matched, this block never calls endOnSuccess, so the flow stops here.
        if (errorTitle > 0 && errorBody > 0) {
            if (showDialog) {
                dispatchDialogError(activity, errorTitle, errorBody);
            }

            // Only hard errors reach Firebase, logged with the asset id and the resolved title and
            // body text.
            if (trackError) {
                String errorTitleString = resources.getString(errorTitle);
                String errorBodyString = resources.getString(errorBody);
                String videoId = playableAsset.getAssetId();
                FirebaseEventLogger.setConsumeStreamingErrorFirebase(videoId, errorTitleString, errorBodyString);
            }
        } else {
            // Reached only when no restriction matched.
            endOnSuccess();
        }
    }

    /**
     * Tracks the play or resume action and finishes the block successfully.
     */
    private void endOnSuccess() {
        String mLinkName, action;

        // Any saved position other than zero counts as a resume. For example, 0 s is tracked as
        // "play"/"playlink" and 120 s as "resume"/"resume".
        if (playableAsset.getProgress().getProgressSeconds() != 0) {
            mLinkName = "resume";
            action = "resume";
        } else {
            mLinkName = "play";
            action = "playlink";
        }

        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, mLinkName)
                .put(AnalyticDataKey.ACTION, action)
                .put(AnalyticDataKey.CAMPAIGN, campaign)
                .addAttributes(playableAsset.getBoxSetItemNumber(),
                        playableAsset.getEpisodeItemNumber(),
                        playableAsset.getBoxsetSlug(),
                        playableAsset.getSlug())
                .trackAction();


        endOnSuccess(this);
    }
}
