/*
 * Prepares playback of a downloaded title by running a chain of check blocks and then handing the
 * local file and its settings to the preparation listener. Each stage builds one GroupBlock, sends
 * any failure to prepareFailed, and starts the next stage from its completion callback, so a stage
 * runs only after the one before it succeeds. When online the chain is download check, device
 * status, device lock and offline video data, then an optional parental PIN check; offline it
 * skips the device-status stage. start must run first because it stores the activity and listener
 * that every later stage and callback uses.
 */
package com.welravel.skystore.core.phenix.consume;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.task.EntitlementsSyncTask;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.enumeration.DownloadState;
import com.welravel.skystore.core.model.vo.server.ServerEmptyRequest;
import com.welravel.skystore.core.model.vo.server.ServerMetaOnlyResponse;
import com.welravel.skystore.core.module.model.checker.ConnectivityCheckerModule;
import com.welravel.skystore.core.phenix.consume.Blocks.Block;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceLockChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceStatus;
import com.welravel.skystore.core.phenix.consume.Blocks.DownloadChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.PinCheck;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoDataOffline;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;

import java.util.Date;

public class ConsumePlaybackDownloadController extends ConsumeControllerBase implements ConsumeController {
    private final String TAG = getClass().getSimpleName();

    /**
     * Set by start and used by the PIN check, error dialogs and activity.finish() in
     * prepareFailed.
     */
    private Activity activity;
    private final Entitlement entitlement;
    private final DownloadsRepository downloadsRepository;
    private final TimeFormatter timeFormatter;
    private final ConnectivityChecker connectivityChecker;
    private final PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse> videoPlayRequestFactory;
    /**
     * Set by start; all success and failure results reach the caller only through this listener.
     */
    private PreparationListener listener;
    /**
     * Stays null unless stage2 finds a rating with a non-empty id and creates the PIN check, so
     * onParentalPinValidated relies on that stage having run.
     */
    private PinCheck pinCheck = null;

    public ConsumePlaybackDownloadController(final Entitlement entitlement,
                                             final AnalyticsContext analyticsContext,
                                             final DownloadsRepository downloadsRepository,
                                             final TimeFormatter timeFormatter,
                                             final PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse> videoPlayRequestFactory) {
        super(analyticsContext);
        this.videoPlayRequestFactory = videoPlayRequestFactory;
        this.entitlement = entitlement;
        this.downloadsRepository = downloadsRepository;
        this.timeFormatter = timeFormatter;
        // Taken from the module instead of the constructor, so the connected/offline choice in
        // startBlock and performPlayback reflects the device state at each call.
        this.connectivityChecker = ConnectivityCheckerModule.androidConnectivityChecker();
    }

    @Override
    public void start(Activity activity, PreparationListener preparationListener, AssetPlayable playableAsset, boolean fromBingeViewing) {
        this.activity = activity;
        this.listener = preparationListener;

        listener.showVideoLoadingView();

        startBlock(activity, playableAsset, fromBingeViewing);
    }

    private void startBlock(Activity activity, AssetPlayable playableAsset, boolean fromBingeViewing) {
        // The same checker instance is read again in the completion callbacks for the DRM download
        // record and the license issue and expiry dates it found.
        DownloadChecker downloadChecker = getDownloadChecker(activity, playableAsset.getAssetId(), true);

        // Connectivity is checked once, before the chain starts; online goes through stage0 for a
        // device-status check, offline goes straight to stage1 without it.
        if (connectivityChecker.isConnected()) {
            new GroupBlock(downloadChecker)
                    .onFail(this::prepareFailed)
                    .onComplete(group -> stage0(playableAsset, downloadChecker.getDrmDownload(), downloadChecker.getLicenseIssue(), downloadChecker.getLicenseExpires(), fromBingeViewing, downloadChecker))
                    .run();
        } else {
            new GroupBlock(downloadChecker)
                    .onFail(this::prepareFailed)
                    .onComplete(group -> stage1(playableAsset, downloadChecker.getDrmDownload(), downloadChecker.getLicenseIssue(), downloadChecker.getLicenseExpires(), fromBingeViewing))
                    .run();
        }
    }

    /**
     * Ignores its download and date parameters and reads them again from downloadChecker when
     * device status completes, passing them on to stage1.
     */
    private void stage0(AssetPlayable playableAsset, DrmDownload drmDownload, Date licenseIssue, Date licenseExpires, boolean fromBingeViewing, DownloadChecker downloadChecker) {
        DeviceStatus deviceStatus = getDeviceStatus(playableAsset);
        new GroupBlock(deviceStatus)
                .onFail(this::prepareFailed)
                .onComplete(group -> stage1(playableAsset, downloadChecker.getDrmDownload(), downloadChecker.getLicenseIssue(), downloadChecker.getLicenseExpires(), fromBingeViewing))
                .run();
    }

    /**
     * Device lock and offline video data run in one group; only the offline video detail result is
     * carried forward, while the download record and license dates pass through unchanged.
     */
    public void stage1(AssetPlayable playableAsset, DrmDownload drmDownload, Date licenseIssue, Date licenseExpires, boolean fromBingeViewing) {
        DeviceLockChecker deviceLockChecker = getDeviceLockChecker();
        VideoDataOffline videoDataOffline = getVideoDataOffline(drmDownload);

        new GroupBlock(deviceLockChecker, videoDataOffline)
                .onFail(this::prepareFailed)
                .onComplete(group -> stage2(playableAsset, videoDataOffline.getResult(), drmDownload, licenseIssue, licenseExpires, fromBingeViewing))
                .run();
    }

    /**
     * Chooses between a PIN-gated and a direct finish: a missing rating or an empty rating id goes
     * straight to stageFinal with showPin false, while a non-empty id such as "18" runs the PIN
     * check first and finishes with showPin true.
     */
    private void stage2(AssetPlayable playableAsset, VideoDetailModel result, DrmDownload drmDownload, Date licenseIssue, Date licenseExpires, boolean fromBingeViewing) {
        boolean isAdultDisplayed = false;
        RatingModel ratingModel = drmDownload.getFilmRating();

        if (ratingModel == null) {
            Log.w(TAG, "Rating missing");

        } else {
            String ratingId = ratingModel.getId();
            Log.i(TAG, String.format("Checking Rating (ratingId:%s)", ratingId));
            // TextUtils.isEmpty treats both null and "" as empty, so neither case asks for a PIN.
            if (!TextUtils.isEmpty(ratingId)) {
                isAdultDisplayed = true;
                pinCheck = getPinCheck(drmDownload.getFilmRating().getId(), fromBingeViewing, activity);
                new GroupBlock(pinCheck)
                        .onFail(this::prepareFailed)
                        .onComplete(group -> stageFinal(playableAsset, result, drmDownload, licenseIssue, licenseExpires, true))
                        .run();
            }
        }

        // The flag keeps stageFinal from running twice: it is true only when the PIN group was
        // started, and that group then calls stageFinal itself.
        if (!isAdultDisplayed) stageFinal(playableAsset, result, drmDownload, licenseIssue, licenseExpires, false);
    }

    /**
     * Picks the failure response from the type of the failing block; debug builds also show the
     * block's text as a toast.
     */
    private void prepareFailed(Block block) {
        Log.e(TAG, String.format("Error Processing Block [%s]", block.toString()));
        if (EnvironmentHelper.isDebug()) skyToaster.toastMessage(block.toString());

        if (block instanceof PinCheck) {
            // A cancelled PIN entry closes the activity with no dialog; any other PIN failure
            // shows the locked-PIN dialog.
            if(pinCheck!= null && pinCheck.isAdultPinCancelled()) {
                activity.finish();
            } else {
                dispatchDialogError(activity, R.string.parentalPin_lockedTitle, R.string.parentalPin_lockedError);
            }
        } else if (block instanceof DownloadChecker) {
            // A download check failure reports straight to the listener with an empty message and
            // false, with no dialog.
            listener.onPreparationFail("", false);
        } else if (block instanceof DeviceStatus) {
            handleDeviceStatusFailed(block, activity);
        } else if (block instanceof DeviceLockChecker) {
            dispatchDialogError(activity, R.string.deviceLimitReached, R.string.deviceLimitReachedOnWatchedTxtSecondaryUser);
        } else {
            // Any block type not matched above, such as a failed offline video data load, ends in
            // the generic connection error.
            showGenericConnectionError(activity);
        }
    }

    /**
     * Every dialog result, whatever its source or button, ends preparation as a user error with a
     * message such as "ConsumePlaybackDownloadController - GENERIC_ERROR".
     */
    @Override
    public void onAlertDialogResult(int sourceId, int dialogResult, boolean dialogCheckBoxState, Bundle inputParams) {
        listener.onPreparationFail(String.format("%s - %s", TAG, "GENERIC_ERROR"), true);
    }

    @Override
    public void onParentalPinValidated() {
        pinCheck.onParentalPinValidated();
    }

    /**
     * The listener gets the playback data first; the play-start request, the stored license dates
     * and the background entitlement sync follow it.
     */
    private void stageFinal(AssetPlayable playableAsset, VideoDetailModel videoDetailDto, DrmDownload drmDownload, Date licenseIssue, Date licenseExpires, boolean showPin) {
        performPlayback(playableAsset, videoDetailDto, drmDownload, showPin);
        fireVideoPlay(videoDetailDto);
        updateDownloadDates(drmDownload, licenseIssue, licenseExpires);
        ThreadUtils.parallelExecute(EntitlementsSyncTask.class);
    }

    /**
     * Online, the first play-next item is always kept; offline it is kept only if the repository
     * has that next asset in the DOWNLOADED state, otherwise it becomes null so the player is not
     * offered an item it cannot play.
     */
    private void performPlayback(AssetPlayable playableAsset, VideoDetailModel videoDetail, DrmDownload videoData, boolean showPin) {
        PlayNext playNext = videoDetail.getFirstPlayNext();
        if (playNext != null && !connectivityChecker.isConnected()) {
            DrmDownload nextDownload = downloadsRepository.getDownloadForId(playNext.getAsset().getId());
            boolean nextIsDownloaded = null != nextDownload
                    && nextDownload.getDownloadState() == DownloadState.DOWNLOADED;
            if (!nextIsDownloaded) {
                playNext = null;
            }
        }

        final String filePath = videoData.getDeliveryEndpoint();
        final String progressUrl = videoData.getPlaybackPositionEndpoint();
        // The start offset comes from the asset's own progress and not from the video detail.
        final int offsetInSeconds = playableAsset.getProgress().getProgressSeconds();

        final String concurrencyControlUrl = videoData.getConcurrencyEndpoint();
        final String concurrencyControlReleaseUrl = videoData.getConcurrencyReleaseEndpoint();
        final String concurrencyControlKey = videoData.getConcurrencyKey();
        final String concurrencyControlHookName = videoData.getHookName();
        final boolean isOnExternalStorage = videoData.isOnExternalStorage();
        final int playableDuration = videoDetail.getDurationWithoutClosingCreditsInSeconds();

        String playNextStartPosition = null;
        String playNextAutoPlayPosition = null;
        // Binge-view positions from the video detail take priority; without them the positions
        // stored on the download record are used.
        if(videoDetail.getBingeView() != null) {
            playNextStartPosition = Integer.toString(videoDetail.getBingeView().getPositionInSeconds());
            playNextAutoPlayPosition = Integer.toString(videoDetail.getBingeView().getAutoPlayInSeconds());
        } else {
            playNextStartPosition = videoData.getPlayNextPosition();
            playNextAutoPlayPosition = videoData.getAutoPlayPosition();
        }

        // true marks the source as a downloaded file, and -1 goes where the streaming controller
        // passes its analytics session id.
        listener.onPlaybackPreparationCompleted(playableAsset, entitlement, true, filePath, progressUrl, offsetInSeconds, concurrencyControlUrl, concurrencyControlReleaseUrl
                , concurrencyControlKey, concurrencyControlHookName, showPin, playNext, isOnExternalStorage, playableDuration,
                playNextStartPosition, playNextAutoPlayPosition, videoDetail, -1);
    }

    /**
     * Acts only when both dates are non-null; it updates the in-memory record and the repository
     * with the same formatted strings, so the two stay in step.
     */
    private void updateDownloadDates(DrmDownload drmDownload, Date licenseIssue, Date licenseExpires) {
        if (licenseIssue != null && licenseExpires != null) {
            String licenseIssuedStr = timeFormatter.format(licenseIssue);
            String licenseExpiresStr = timeFormatter.format(licenseExpires);
            drmDownload.setEntitlementLicenseIssue(licenseIssuedStr);
            drmDownload.setEntitlementLicenseExpires(licenseExpiresStr);
            downloadsRepository.updateLicenseDetails(drmDownload.getId(), licenseIssuedStr, licenseExpiresStr, null);
        }
    }

    /**
     * Does nothing when the detail has no start-playback link; otherwise it queues a PUT with a
     * null body whose response and error are both ignored.
     */
    private void fireVideoPlay(VideoDetailModel videoDetailDto) {
        if (videoDetailDto.getLinkStartPlayback() != null) {
            String videoPlayPath = videoDetailDto.getLinkStartPlayback().getHRef();
            Request<ServerMetaOnlyResponse> videoPlayRequest = videoPlayRequestFactory.createRequest(videoPlayPath, Request.Method.PUT, null, response -> {
            }, error -> {
            });
            requestQueue.add(videoPlayRequest);
        }
    }
}
