/*
 * Decides whether cast playback may start, once an asynchronous secure-device check has delivered
 * its result. The checks run in a fixed order, and the first failing one picks the error title and
 * body: restricted apps installed, the secure-device result, a connected screen mirror, then an
 * entitlement whose id is null or empty. An error is logged to Firebase with its resolved strings
 * and, except in the secure-device case, shown as a dialog that finishes the activity. Passing
 * every check tracks a play or resume analytics action and completes the block; errors go to the
 * dialog and logging, not to the fail listener.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;
import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.checker.ObmeLiaDeviceChecker;
import com.welravel.skystore.core.model.checker.InstalledAppChecker;
import com.welravel.skystore.core.model.checker.ScreenMirroringChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.checker.InstalledAppCheckerModule;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;

public class CastingChecker extends BaseBlock {
    private static String TAG = CastingChecker.class.getCanonicalName();

    private final Activity activity;
    private final SecureDeviceChecker secureDeviceChecker;
    private final ScreenMirroringChecker screenMirroringChecker;
    private final AnalyticsContext analyticsContext;
    private final String campaign;
    private final AssetPlayable playableAsset;
    private final Entitlement entitlement;
    private final InstalledAppChecker installedAppChecker;

    public CastingChecker(
        Activity activity,
        SecureDeviceChecker secureDeviceChecker,
        ScreenMirroringChecker screenMirroringChecker,
        AnalyticsContext analyticsContext,
        AssetPlayable playableAsset,
        Entitlement entitlement,
        String campaign) {
        this.activity = activity;
        this.secureDeviceChecker = secureDeviceChecker;
        this.screenMirroringChecker = screenMirroringChecker;
        this.analyticsContext = analyticsContext;
        this.playableAsset = playableAsset;
        this.entitlement = entitlement;
        this.campaign = campaign;
        this.installedAppChecker = InstalledAppCheckerModule.installedAppChecker();
    }

    @Override
    public void run() {
        Log.i(TAG, "Start");
        // The checks run in the callback, so the block ends only when the secure-device checker
        // answers.
        secureDeviceChecker.isSecureDevice(this::check);
    }

    private void check(SecureDeviceVO secureDeviceVO) {
        boolean success = false;
        // Decides whether the error dialog is shown and the activity finished; only the
        // secure-device branch and the success branch set it false.
        boolean finish = true;
        int title = -1;
        // -1 marks "no error"; Android resource ids are positive, so the later title > 0 &&
        // details > 0 test separates an error from success.
        int details = -1;

        Resources resources = MainAppModule.mainApp().getResources();

        if (installedAppChecker.hasRestrictedAppsInstalled()) {
            title = R.string.errorRestrictedAppsInstalledTitle;
            details = R.string.errorRestrictedAppsInstalledBody;
            AnalyticsForErrorMessage.ERROR_RESTRICTED_APPS_INSTALLED_BODY.setAnalyticsMessageForErrors();
        } else if (!ObmeLiaDeviceChecker.handleSecureDeviceCheck(secureDeviceVO, activity)) { //ROOT RESTRICTION
            title = R.string.errorRootedRestrictionTitle;
            details = R.string.errorRootedRestrictionBody;
            // This branch sets no analytics message and dispatches no dialog here, but the
            // Firebase log below still runs.
            finish = false;
        } else if (screenMirroringChecker.isConnected()) { //HDMI RESTRICTION
            title = R.string.errorHdmiRestrictionTitle;
            details = R.string.errorHdmiRestrictionBody;
            AnalyticsForErrorMessage.ERROR_HDMI_RESTRICTION_BODY.setAnalyticsMessageForErrors();
        } else if (entitlement != null && Strings.isNullOrEmpty(entitlement.getId())) {
            title = R.string.deeplinkErrorNoEntitlementPlayTitle;
            details = R.string.deeplinkErrorNoEntitlementPlayDetail;
            AnalyticsForErrorMessage.DEEPLINK_ERROR_NO_ENTITLEMENT_PLAY_DETAIL.setAnalyticsMessageForErrors();
    } else {
            success = true;
            finish = false;
        }

        if (title > 0 && details > 0) {
            if (finish) {
                dispatchDialogError(activity, title, details);
            }
            // Logged for every error, whether or not a dialog was dispatched.
            FirebaseEventLogger.setConsumeCastErrorFirebase(playableAsset.getAssetId(), resources.getString(title), resources.getString(details));
        } else if (success) {
            endOnSuccess();
        }
    }

    private void endOnSuccess() {
        String action;
        String linkName;

        // Zero progress is tracked as a fresh play, with link "play" and action "playlink"; any
        // other value, e.g. 120 seconds, is tracked as "resume".
        if(playableAsset.getProgress().getProgressSeconds() == 0) {
            linkName = "play";
            action = "playlink";
        } else{
            linkName = "resume";
            action = "resume";
        }

        analyticsContext.newContext()
            .put(AnalyticDataKey.LINK_NAME, linkName)
            .put(AnalyticDataKey.ACTION, action)
            .put(AnalyticDataKey.CAMPAIGN, campaign)
            .addAttributes(
                playableAsset.getBoxSetItemNumber(),
                playableAsset.getEpisodeItemNumber(),
                playableAsset.getBoxsetSlug(),
                playableAsset.getSlug())
            .trackAction();

        // Completion is signalled only after the analytics action has been tracked.
        endOnSuccess(this);
    }

}
