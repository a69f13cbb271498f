/*
 * Checks the DRM licence of every stored download and reinstalls licences that are missing,
 * invalid or close to expiry, then reports the outcome to the rest of the app. run lets one pass
 * proceed at a time, and only for a signed-in account. checkLeafLicenses collects outcomes into a
 * DRMLicensesUpdaterStatus that is passed through tryLicenseInstallation and mutated along the
 * way. Installation fetches fresh video details, starts an asynchronous licence acquisition,
 * blocks on the task's monitor until the callback notifies or a timeout passes, and then re-reads
 * the cached rights. Offline cases schedule a rerun on reconnection, authentication failures rerun
 * the task after sign-in, and results go out as local broadcasts and non-fatal reports.
 */
package com.welravel.skystore.core.controller.task;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.AuthFailureError;
import com.welravel.skystore.core.controller.account.SkyAccountManager;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.checker.ExpiredChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.url.SkyUrlProvider;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.controller.AccountManagerModule;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.module.model.checker.ExpiredCheckerModule;
import com.welravel.skystore.core.module.model.download.DownloadsRepositoryModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.model.request.sync.SyncRequesterModule;
import com.welravel.skystore.core.module.model.url.SkyUrlProviderModule;
import com.welravel.skystore.core.module.util.time.NetworkChangedUtil;
import com.welravel.skystore.core.phenix.FirebaseEventLogger;
import com.welravel.skystore.core.util.VideoDetailUtils;
import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.player.drm.DrmAgentWrapper;
import com.welravel.skystore.player.module.DrmAgentWrapperModule;
import com.welravel.skystore.services.platform.user.video.GetVideoDetailsSync;
import com.welravel.skystore.support.arrow.collections.Lists;
import com.welravel.skystore.support.arrow.optional.Optional;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMRights;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

public class DRMLicensesUpdaterTask implements Runnable {

    public static final String DRMLICENSES_UPDATER_TASK_START = "DRMLicensesUpdaterTask: Start";
    public static final String DRMLICENSES_UPDATER_TASK_END = "DRMLicensesUpdaterTask: End";

    public static final String CHECK_LEAF_LICENSES_START = "checkLeafLicenses: Start";
    public static final String CHECK_LEAF_LICENSES_SIZE = "checkLeafLicenses: size:%s";
    public static final String CHECK_LEAF_LICENSES_NOTHING_TO_DO = "checkLeafLicenses: nothing to do";
    public static final String CHECK_LEAF_LICENSES_DOWNLOAD_NOT_PROCESSED = "checkLeafLicenses: download not processed : (validState:%s) ";
    public static final String CHECK_LEAF_LICENSES_END = "checkLeafLicenses: End (%s)";


    public static final String INSTALL_LICENCE_START = "installLicence : Start";

    public static final String INSTALL_LICENCE_ACQUIRE_LICENCE = "installLicence: acquireLicence";
    public static final String INSTALL_LICENCE_INSTALLED_LICENSE = "installLicence: Installed License for '%s'";
    public static final String LICENSE_INSTALL_FAILED = "installLicence: License install has failed : DRMError: %s";

    public static final String INSTALL_LICENSE_GENERIC_EXCEPTION = "%s - installLicence | Generic Exception";

    public static final String INSTALL_LEAF_LICENSE = "installLeafLicense";

    /**
     * Filled by String.format with six values in order: url, download state, rights type, start
     * date, end date and the block-playback flag.
     */
    public static final String DOWNLOAD_HAS_VALID_DRMRIGHTS = "downloadHasValidDRMRights(url:%s) (downloadState:%s) (DRMRights.DRMRightsType:%s) (DRMRights.StartDate:%s) (DRMRights.EndDate:%s) (shouldBlockPlayback:%s)";

    public static final String DOWNLOAD_WITHOUT_VALID_CACHED_DRM_RIGHTS_LOG = "downloadHasValidDRMRights(url:%s) (downloadState:%s) (drmRights.isPresent:%s) %s";

    public static final String INSTALL_LICENCE = "%s - installLicence";

    public static final String DOWNLOADS_WITHOUT_VALID_CACHED_DRM_RIGHTS = "Downloads without Valid Cached DRM Rights:";
    public static final String DOWNLOAD_WITHOUT_VALID_CACHED_DRM_RIGHTS = "Download without Valid Cached DRM Rights";
    public static final String DOWNLOAD_HAS_VALID_DRM_RIGHTS = "downloadHasValidDRMRights";
    public static final String EXCEPTION_LOG = "%s : %s : %s";
    public static final String DOWNLOAD_HAS_VALID_DRMRIGHTS_GENERIC_EXCEPTION = "%s - downloadHasValidDRMRights | Generic Exception";
    public static final String COULD_NOT_INSTALL_LICENSE = "Could not install license";
    /**
     * Appended once per download by sendNonFatalForInvalidLicenses; asset type A, id 1 and title T
     * give " { A, 1, T}".
     */
    public static final String DOWNLOAD_INVALID_LICENSE = " { %s, %s, %s}";
    public static final String SCHEDULE_AUTHENTICATION_RETRY_WAITING_FOR_AUTHENTICATION = "scheduleAuthenticationRetry : Waiting for Authentication";
    public static final String SCHEDULE_NETWORK_RETRY_WAITING_FOR_NETWORK = "scheduleNetworkRetry : Waiting for network";
    private static final String TAG = DRMLicensesUpdaterTask.class.getName();
    /**
     * Action names are built from the simple class name, giving
     * "DRMLicensesUpdaterTask.Compromised" and "DRMLicensesUpdaterTask.Restored"; receivers must
     * listen for exactly these strings.
     */
    public static final String DRM_LICENSES_COMPROMISED = DRMLicensesUpdaterTask.class.getSimpleName() + ".Compromised";
    public static final String DRM_LICENSES_RESTORED = DRMLicensesUpdaterTask.class.getSimpleName() + ".Restored";
    public static final String COULD_NOT_EXECUTE_DRM_UPDATER = "Could not execute: [%s]";
    public static final String STARTING_DRM_SERVICE = "authReceiver : Starting DRM Service";

    /**
     * Milliseconds for Object.wait, so one installation waits at most 20 s for the acquisition
     * callback before it rechecks the rights.
     */
    private static final int LICENSE_LOCK_WAIT = 20000;


    /**
     * Static, so every instance shares the same helper when it schedules retries on reconnection.
     */
    private static NetworkChangedUtil networkChangedUtil = NetworkChangedUtil.networkChangedUtil();

    /**
     * Registered by scheduleAuthenticationRetry for the token, login and session-refresh actions.
     * On the first matching broadcast it starts a fresh pass and unregisters itself, so one
     * sign-in event triggers one rerun.
     */
    private static BroadcastReceiver authReceiver = new BroadcastReceiver() {


        @Override
        public void onReceive(Context context, Intent intent) {

            Log.d(TAG, STARTING_DRM_SERVICE);
            ThreadUtils.parallelExecute(DRMLicensesUpdaterTask.class);

            LocalBroadcastManager.getInstance(MainAppModule.mainApp()).unregisterReceiver(authReceiver);
        }
    };


    /**
     * Downloads in these states are skipped: no rights check, no installation and no report.
     */
    private final List<DownloadState> unusableStates;
    private final SkyUrlProvider skyUrlProvider;
    private final ConnectivityChecker connectivityChecker;
    private final SkyAccountManager skyAccountManager;
    private final DownloadsRepository downloadsRepository;
    private final ExpiredChecker licenseExpiredChecker;
    private final DrmAgentWrapper drmAgentWrapper;

    /**
     * Static, so the guard covers every instance; a run that loses the compareAndSet returns
     * immediately and is not queued.
     */
    private static AtomicBoolean isRunning = new AtomicBoolean(false);

    /**
     * Mutable result of one pass. Each flag starts false and is only set by
     * tryLicenseInstallation.
     */
    private class DRMLicensesUpdaterStatus {
        public static final String DRMLICENSES_UPDATER_STATUS_TO_STRING = "DRMLicensesUpdaterStatus(retryRequired:%s)(isPlaybackCompromised:%s)(whereLicensesInstalled:%s)";
        /**
         * True when a licence could not be installed because there was no connection; run then
         * schedules a network retry.
         */
        private boolean retryRequired = false;
        /**
         * True when an offline download with invalid rights had its playback blocked; run then
         * fires the Compromised broadcast.
         */
        private boolean isPlaybackCompromised = false;
        /**
         * Holds the result of the most recent connected installation attempt, since each such
         * attempt overwrites it.
         */
        private boolean whereLicensesInstalled = false;

        public boolean isRetryRequired() {
            return retryRequired;
        }

        public void setRetryRequired(boolean retryRequired) {
            this.retryRequired = retryRequired;
        }

        public boolean isPlaybackCompromised() {
            return isPlaybackCompromised;
        }

        public void setPlaybackCompromised(boolean playbackCompromised) {
            this.isPlaybackCompromised = playbackCompromised;
        }

        public boolean whereLicensesInstalled() {
            return whereLicensesInstalled;
        }

        public void setWhereLicensesInstalled(boolean whereLicensesInstalled) {
            this.whereLicensesInstalled = whereLicensesInstalled;
        }

        @Override
        public String toString() {
            return String.format(
                    DRMLICENSES_UPDATER_STATUS_TO_STRING,
                    retryRequired,
                    this.isPlaybackCompromised,
                    whereLicensesInstalled
            );
        }
    }

    public DRMLicensesUpdaterTask() {
        this.unusableStates = Lists.newArrayList(DownloadState.FAILED, DownloadState.QUEUED);
        this.skyUrlProvider = SkyUrlProviderModule.skyUrlProvider();
        this.connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
        this.skyAccountManager = AccountManagerModule.skyAccountManager();
        this.downloadsRepository = DownloadsRepositoryModule.downloadsRepository();
        this.licenseExpiredChecker = ExpiredCheckerModule.licenseExpiredChecker();
        this.drmAgentWrapper = DrmAgentWrapperModule.drmAgentWrapper();
    }

    /**
     * Visits every stored download, skipping FAILED and QUEUED ones. A download without valid
     * rights is always reinstalled, and its playback is blocked if offline. A download with valid
     * rights that is near expiration is reinstalled without blocking on failure. Downloads found
     * without valid rights are gathered into one non-fatal report.
     */
    private DRMLicensesUpdaterStatus checkLeafLicenses() {
        Log.i(TAG, CHECK_LEAF_LICENSES_START);
        boolean isUsable;

        DRMLicensesUpdaterStatus status = new DRMLicensesUpdaterStatus();

        Map<String, DrmDownload> allLeafDownloads = downloadsRepository.getAllDownloads();
        Map<String, DrmDownload> usableDownloadsWithInvalidLicense = new HashMap<>();

        if (allLeafDownloads.size() > 0) {
            Log.i(TAG, String.format(CHECK_LEAF_LICENSES_SIZE, allLeafDownloads.size()));
            for (Map.Entry<String, DrmDownload> download : allLeafDownloads.entrySet()) {
                DrmDownload drmDownload = download.getValue();
                // Example: a download that is neither FAILED nor QUEUED, checked offline with no
                // valid cached rights, is added to the report map and blocked. Both retryRequired
                // and isPlaybackCompromised become true, so run schedules a retry and broadcasts
                // Compromised.
                isUsable = !unusableStates.contains(drmDownload.getDownloadState());
                if (isUsable) {
                    if (!downloadHasValidDRMRights(drmDownload)) {
                        usableDownloadsWithInvalidLicense.put(download.getKey(), download.getValue());
                        status = tryLicenseInstallation(drmDownload, status, true);
                    } else {
                        // Rights are still valid here, so the refresh is passed false: losing
                        // connectivity never blocks playback that currently works.
                        if (licenseExpiredChecker.isNearExpiration(drmDownload, MainAppModule.mainAppContext())) {
                            status = tryLicenseInstallation(drmDownload, status, false);
                        }
                    }
                } else {
                    Log.i(TAG, String.format(CHECK_LEAF_LICENSES_DOWNLOAD_NOT_PROCESSED, isUsable));
                }
            }

            // The report is sent only when at least one usable download lacked valid rights.
            if (!usableDownloadsWithInvalidLicense.isEmpty()) {
                sendNonFatalForInvalidLicenses(usableDownloadsWithInvalidLicense);
            }

        } else {
            Log.i(TAG, String.format(CHECK_LEAF_LICENSES_NOTHING_TO_DO));
        }

        Log.i(TAG, String.format(CHECK_LEAF_LICENSES_END, status));

        return status;
    }

    /**
     * Returns the same status object it was given, after mutating it. When connected it installs
     * and records the result; otherwise it marks a retry and, only if asked, blocks playback in
     * the repository and flags the pass as compromised.
     */
    private DRMLicensesUpdaterStatus tryLicenseInstallation(DrmDownload drmDownload, DRMLicensesUpdaterStatus status, boolean blockPlaybackOnFailure) {
        if (connectivityChecker.isConnected()) {
            status.setWhereLicensesInstalled(installLeafLicense(drmDownload));
        } else {
            if (blockPlaybackOnFailure) {
                downloadsRepository.updateBlockPlaybackForId(drmDownload.getId(), true);
                status.setPlaybackCompromised(true);
            }
            status.setRetryRequired(true);
        }
        return status;
    }

    /**
     * Valid means all three hold: cached rights exist, their type is VALID, and the download is
     * not flagged to block playback. Missing rights, any other type, or any exception all give
     * false; exceptions are logged rather than rethrown.
     */
    private boolean downloadHasValidDRMRights(DrmDownload drmDownload) {
        try {
            String url = drmDownload.getDeliveryEndpoint();
            Optional<DRMRights> drmRights = drmAgentWrapper.syncGetLicenseCachedRights(url, drmDownload.isOnExternalStorage());


            if (drmRights.isPresent() && DRMRights.DRMRightsType.VALID.equals(drmRights.get().getDRMRightsType())) {
                DRMRights rights = drmRights.get();

                Log.i(TAG, String.format(
                        DOWNLOAD_HAS_VALID_DRMRIGHTS,
                        url,
                        drmDownload.getDownloadState(),
                        rights.getDRMRightsType(),
                        rights.getStartDate(),
                        rights.getEndDate(),
                        drmDownload.shouldBlockPlayback()
                ));

                // Even VALID cached rights count as invalid while the block-playback flag is set.
                return !drmDownload.shouldBlockPlayback();
            } else {
                Log.w(TAG, String.format(DOWNLOAD_WITHOUT_VALID_CACHED_DRM_RIGHTS_LOG, url, drmDownload.getDownloadState(), drmRights.isPresent(), DOWNLOAD_WITHOUT_VALID_CACHED_DRM_RIGHTS));
            }

        } catch (Exception e) {
            String error = String.format(DOWNLOAD_HAS_VALID_DRMRIGHTS_GENERIC_EXCEPTION, TAG);
            logException(DOWNLOAD_HAS_VALID_DRM_RIGHTS, new Exception(error, e));
        }
        return false;
    }

    private boolean installLeafLicense(DrmDownload download) {
        Log.d(TAG, INSTALL_LEAF_LICENSE);
        return installLicence(download);
    }

    /**
     * Synchronized because it waits on this task's monitor for the acquisition callback. The
     * result comes from rechecking the cached rights after the wait, not from the callback's
     * DRMError, so a timeout or exception still yields true if valid rights are cached.
     */
    private synchronized boolean installLicence(DrmDownload drmDownload) {

        Log.i(TAG, INSTALL_LICENCE_START);
        VideoDetailDto videoDetailDto;

        try {
            final String id = drmDownload.getId();
            final String title = drmDownload.getTitle();
            final String endpoint = drmDownload.getVideoDataEndpoint();
            boolean isOnExternalStorage = drmDownload.isOnExternalStorage();
            // The requester is chosen by the encryption mode stored with the download's previous
            // video detail. It is then pointed at the download's video-data endpoint.
            GetVideoDetailsSync getVideoDetailRequest = SyncRequesterModule.videoDetailsRequester(drmDownload.getVideoDetail().getEncryptionMode());
            getVideoDetailRequest.setAction(endpoint);
            videoDetailDto = getVideoDetailRequest.execute();

            // With a null response or null content, no acquisition starts and no wait happens;
            // control goes straight to the final rights check.
            if (videoDetailDto != null) {
                if (videoDetailDto.getContent() != null) {
                    // Fresh details are stored before acquisition, so the delivery path and
                    // licensing URL below come from the server response rather than the stored
                    // copy.
                    downloadsRepository.updateVideoDetail(id, videoDetailDto.getContent());

                    String path = VideoDetailUtils.getDeliveryFilePathOrOverride(
                            videoDetailDto.getContent(),
                            SkyPreferencesModule.skyPreferences()
                    );
                    Log.i(TAG, INSTALL_LICENCE_ACQUIRE_LICENCE);
                    acquireLicence(
                            path,
                            videoDetailDto.getContent().getPersistentLicensingUrl(),
                            drmError -> {
                                // Success clears the block-playback flag and failure sets it and
                                // reports a non-fatal error. This flag feeds
                                // downloadHasValidDRMRights.
                                if (drmError == DRMError.SUCCESS) {
                                    downloadsRepository.updateBlockPlaybackForId(id, false);
                                    Log.i(TAG, String.format(INSTALL_LICENCE_INSTALLED_LICENSE, title));
                                } else {
                                    downloadsRepository.updateBlockPlaybackForId(id, true);
                                    String message = String.format(LICENSE_INSTALL_FAILED, drmError.name() != null ? drmError.name() : drmError.toString() );
                                    logException(message, new IllegalStateException(message));
                                }

                                // A server request to re-download overrides the licence result:
                                // the download is marked CORRUPTED and blocked even after a
                                // successful acquisition.
                                if (videoDetailDto.getContent().getShouldReDownload()) {
                                    downloadsRepository.updateStateForId(drmDownload.getId(), DownloadState.CORRUPTED);
                                    downloadsRepository.updateBlockPlaybackForId(drmDownload.getId(), true);
                                }

                                // Wake up the installing thread waiting below
                                synchronized (this) {
                                    // Inside the lambda, this is the enclosing task, so the notify
                                    // wakes the thread waiting in installLicence. A callback on
                                    // another thread cannot notify before the wait starts, because
                                    // the installing thread holds the monitor until wait releases
                                    // it.
                                    notify();
                                }
                            }
                    , isOnExternalStorage);
                    // Releases the monitor while waiting, which lets the callback enter its
                    // synchronized block. It returns on notify, on timeout, or spuriously, and the
                    // method continues the same way in every case.
                    wait(LICENSE_LOCK_WAIT);
                }
            }
        } catch (AuthFailureError e) {
            // An authentication failure does not retry now; it arms authReceiver so a later
            // sign-in or token refresh starts a new pass.
            scheduleAuthenticationRetry();
        } catch (Exception e) {
            String message = String.format(INSTALL_LICENSE_GENERIC_EXCEPTION, TAG);
            logException("installLicence", new Exception(message, e));
        }

        Log.i(TAG, "installLicence : End");

        // Rechecked even after an exception, so the return value reflects the cached rights as
        // they now stand.
        boolean hasValidDRMRights = downloadHasValidDRMRights(drmDownload);
        if (!hasValidDRMRights) {
            logException(COULD_NOT_INSTALL_LICENSE, new Exception(String.format(INSTALL_LICENCE, TAG)));
        }
        return hasValidDRMRights;
    }

    /**
     * Wraps the callback in Optional.of, so a null callback would fail here rather than reach the
     * DRM agent.
     */
    private void acquireLicence(String path, String licenceURL, DrmAgentWrapper.AcquireLicenseCallback callback, boolean isOnExternalStorage) {
        drmAgentWrapper.acquireLicense(
                path,
                licenceURL,
                isOnExternalStorage,
                Optional.of(callback)
        );
    }

    private void scheduleNetworkRetry() {
        Log.w(TAG, SCHEDULE_NETWORK_RETRY_WAITING_FOR_NETWORK);
        // Uses TAG as the key for the scheduled retry, and the retry starts a new pass through
        // ThreadUtils.parallelExecute.
        networkChangedUtil.scheduleRetryOnConnected(TAG, () -> {
            ThreadUtils.parallelExecute(DRMLicensesUpdaterTask.class);
        });
    }

    private void scheduleAuthenticationRetry() {
        Log.w(TAG, SCHEDULE_AUTHENTICATION_RETRY_WAITING_FOR_AUTHENTICATION);
        // Any of these three local actions triggers the rerun. They must match the actions other
        // components broadcast after authentication.
        IntentFilter intentFilter = new IntentFilter("WebOAuth.TokenAcquisition.success");
        intentFilter.addAction("loginCompleted.action");
        intentFilter.addAction("sessionRefreshCompleted.action");

        LocalBroadcastManager.getInstance(MainAppModule.mainApp()).registerReceiver(authReceiver, intentFilter);
    }

    private void sendNonFatalForInvalidLicenses(Map<String, DrmDownload> downloadsWithoutValidCachedDRMRights) {
        String message = DOWNLOADS_WITHOUT_VALID_CACHED_DRM_RIGHTS;

        for (Map.Entry<String, DrmDownload> entry : downloadsWithoutValidCachedDRMRights.entrySet()) {
            // Builds one message listing every affected download, so a pass produces a single
            // non-fatal report.
            message += String.format(DOWNLOAD_INVALID_LICENSE, entry.getValue().getAssetType().toJsonValue(), entry.getValue().getId(), entry.getValue().getTitle());
        }

        logException(message, new IllegalStateException(message));
    }


    private void logException(String error, Exception e) {
        // Logs locally with the label, exception class and message, then reports the same
        // exception to Firebase as non-fatal.
        Log.e(TAG, String.format(EXCEPTION_LOG, error, e.getClass().getName(), e.getMessage()), e);
        FirebaseEventLogger.logNonFatal(e);
    }

    private void fireBroadcast(String action) {
        Intent intent = new Intent(action);
        // Sent through LocalBroadcastManager, so only receivers registered in this app's process
        // get it.
        LocalBroadcastManager.getInstance(MainAppModule.mainAppContext()).sendBroadcast(intent);
    }

    @Override
    public void run() {
        // The flag is set only by the winner of compareAndSet and cleared in finally, so an
        // exception cannot leave it stuck.
        if(isRunning.compareAndSet(false, true)) {
            try {
                Log.i(TAG, DRMLICENSES_UPDATER_TASK_START);

                if (skyAccountManager.isSignedIn()) {
                    DRMLicensesUpdaterStatus installedStatus = checkLeafLicenses();

                    if (installedStatus.isRetryRequired()) {
                        scheduleNetworkRetry();
                    }

                    // Compromised takes precedence. Restored is sent only when nothing was blocked
                    // and the last connected installation produced valid rights.
                    if (installedStatus.isPlaybackCompromised()) {
                        fireBroadcast(DRM_LICENSES_COMPROMISED);
                    } else if (installedStatus.whereLicensesInstalled()) {
                        fireBroadcast(DRM_LICENSES_RESTORED);
                    }
                }

                Log.i(TAG, DRMLICENSES_UPDATER_TASK_END);
            } catch (Exception e) {
                String message = String.format(COULD_NOT_EXECUTE_DRM_UPDATER, TAG);
                logException(message, new Exception(message, e));
            } finally {
                isRunning.set(false);
            }
        }
    }
}
