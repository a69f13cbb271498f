/*
 * Runs the checks that decide whether an asset may play, and which error to show if it may not.
 * run loads the stored download for the asset, then asks SecureDeviceChecker asynchronously and
 * continues in check. The checks run in a fixed order: restricted apps, secure device, screen
 * mirroring, expired rental, blocked or corrupted download, and finally the missing-download rule.
 * The first match supplies a title and body resource, which are shown as a dialog when feedback is
 * set and logged to Firebase. The endOnFail and endOnSuccess branches are reached only when no
 * title/body pair was chosen.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;
import android.content.res.Resources;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.model.checker.ObmeLiaDeviceChecker;
import com.welravel.skystore.core.model.checker.InstalledAppChecker;
import com.welravel.skystore.core.model.checker.ScreenMirroringChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceChecker;
import com.welravel.skystore.core.model.checker.SecureDeviceVO;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.util.time.EntitlementUtils;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.user.entitlement.DetailedPeriod;
import com.welravel.skystore.support.arrow.strings.Strings;

import java.util.Date;

public class DownloadChecker extends BaseBlock {
    /**
     * Both dates are set only by isEntitlementExpired when the download has a positive entitlement
     * duration; otherwise the getters return null.
     */
    private Date licenseIssue = null;
    private Date licenseExpires = null;
    private final SecureDeviceChecker secureDeviceChecker;
    private final InstalledAppChecker installedAppChecker;
    private final DownloadsRepository downloadsRepository;
    private final Activity activity;
    private final TimeFormatter timeFormatter;
    /**
     * When true, a missing or incomplete download yields the "network connection required" message
     * instead of passing.
     */
    private final boolean enforceDownloadChecks;
    private final String assetId;
    private DrmDownload drmDownload;
    private final ScreenMirroringChecker screenMirroringChecker;

    public DownloadChecker(Activity activity,
                           DownloadsRepository downloadsRepository,
                           InstalledAppChecker installedAppChecker,
                           SecureDeviceChecker secureDeviceChecker,
                           ScreenMirroringChecker screenMirroringChecker,
                           TimeFormatter timeFormatter, String assetId,
                           boolean enforceDownloadChecks) {
        this.activity = activity;
        this.downloadsRepository = downloadsRepository;
        this.installedAppChecker = installedAppChecker;
        this.secureDeviceChecker = secureDeviceChecker;
        this.screenMirroringChecker = screenMirroringChecker;
        this.timeFormatter = timeFormatter;
        this.assetId = assetId;
        this.enforceDownloadChecks = enforceDownloadChecks;
    }

    public Date getLicenseIssue() {
        return licenseIssue;
    }

    public Date getLicenseExpires() {
        return licenseExpires;
    }

    @Override
    public void run() {
        // Loaded before the asynchronous device check so check can use it; null when no download
        // record exists for assetId.
        drmDownload = downloadsRepository.getDownloadForId(assetId);
        secureDeviceChecker.isSecureDevice(this::check);
    }

    private void check(SecureDeviceVO secureDeviceVO) {
        boolean feedback = false;
        boolean failed = true;
        // Valid only if a record exists, its file is physically present, and its state is
        // DOWNLOADED.
        boolean hasValidDownload = drmDownload != null && drmDownload.isPhysicallyAvailable() && drmDownload.getDownloadState() == DownloadState.DOWNLOADED;
        boolean hasProblem = isEntitlementExpired();
        int titleRes = -1;
        int bodyRes = -1;
        Resources resources = MainAppModule.mainApp().getResources();
        if (installedAppChecker.hasRestrictedAppsInstalled()) {
            titleRes = R.string.errorRestrictedAppsInstalledTitle;
            bodyRes = R.string.errorRestrictedAppsInstalledBody;
            feedback = true;
            failed = false;
            AnalyticsForErrorMessage.ERROR_RESTRICTED_APPS_INSTALLED_BODY.setAnalyticsMessageForErrors();
        } else if (!ObmeLiaDeviceChecker.handleSecureDeviceCheck(secureDeviceVO, activity)) {
            titleRes = R.string.errorRootedRestrictionTitle;
            bodyRes = R.string.errorRootedRestrictionBody;
            failed = false;
        } else if (screenMirroringChecker.isConnected()) {
            titleRes = R.string.errorHdmiRestrictionTitle;
            bodyRes = R.string.errorHdmiRestrictionBody;
            feedback = true;
            failed = false;
            AnalyticsForErrorMessage.ERROR_HDMI_RESTRICTION_BODY.setAnalyticsMessageForErrors();
        } else if (hasProblem) {
            titleRes = R.string.rentalExpired;
            bodyRes = R.string.emptyMessage;
            feedback = true;
            failed = false;
            AnalyticsForErrorMessage.RENTAL_EXPIRED.setAnalyticsMessageForErrors();
        } else if (drmDownload != null && drmDownload.shouldBlockPlayback()) {
            // A CORRUPTED state gets its own message; any other state that shouldBlockPlayback
            // reports uses the generic blocked message.
            if (DownloadState.CORRUPTED.equals(drmDownload.getDownloadState())) {
                titleRes = R.string.errorCorruptedDownloadsTitle;
                bodyRes = R.string.errorCorruptedDownloadsBody;
            } else {
                titleRes = R.string.errorBlockedDownloadsTitle;
                bodyRes = R.string.errorBlockedDownloadsBody;
            }
            feedback = true;
        } else {
            // For example, with enforcement on and a download still in progress, hasValidDownload
            // is false and the network message is chosen. With enforcement off, both ids stay -1
            // and the block ends in success.
            if (enforceDownloadChecks && !hasValidDownload) {
                titleRes = R.string.errorCannotConnectToSkystore;
                bodyRes = R.string.genericANetworkConnectionIsRequired;
            }
            feedback = true;
            failed = false;
        }

        // Android resource ids are positive, so the -1 starting values mean no check matched.
        if (titleRes > 0 && bodyRes > 0) {
            //we have found an issue
            if (feedback) {
                dispatchDialogError(activity, titleRes, bodyRes);
            }
            final String title = resources.getString(titleRes);
            final String body = resources.getString(bodyRes);
            // A null download record means the asset is being streamed, so the streaming variant
            // of the Firebase log is used.
            if (drmDownload == null) {
                FirebaseEventLogger.setConsumeStreamingErrorFirebase(assetId, title, body);
            } else {
                FirebaseEventLogger.setConsumeDownloadErrorFirebase(assetId, title, body);
            }
        } else if (failed) {
            endOnFail(this);
        } else {
            endOnSuccess(this);
        }
    }

    public DrmDownload getDrmDownload() {
        return drmDownload;
    }

    /**
     * Null or empty text gives null, which the expiry logic treats as unknown; other text is
     * parsed by timeFormatter.
     */
    private Date getDate(String dateText) {
        Date date;

        if (!Strings.isNullOrEmpty(dateText)) {
            date = timeFormatter.getDate(dateText);
        } else {
            date = null;
        }
        return date;
    }

    private Date getCurrentDate() {
        return new Date();
    }

    /**
     * Only downloads with a positive entitlement duration can expire. A null download or a
     * duration of 0 returns false and leaves both dates null.
     */
    private boolean isEntitlementExpired() {
        int maxHours = drmDownload != null ? drmDownload.getEntitlementAppliedDurationHours() : 0;
        boolean expired = false;

        if (maxHours > 0) { // Entitlement expired only if limited
            licenseIssue = getDate(drmDownload.getEntitlementLicenseIssue());
            licenseExpires = getDate(drmDownload.getEntitlementLicenseExpires());

            // Without an issue date, the window is assumed to start now. With maxHours 48,
            // licenseExpires becomes now plus 48 hours, so the check below reports not expired.
            if (licenseIssue == null) { // Calc using current date & max hours
                licenseIssue = new Date();
                licenseExpires = EntitlementUtils.dateAdd(licenseIssue,
                        new DetailedPeriod(0, maxHours, 0, 0));
            }

            // An issue date with no parsable expiry leaves licenseExpires null, which counts as
            // not expired.
            if (licenseExpires != null) {
                expired = getCurrentDate().after(licenseExpires);
            }
        }

        return expired;
    }
}
