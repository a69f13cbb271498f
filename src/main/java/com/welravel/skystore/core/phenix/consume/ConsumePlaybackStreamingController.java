/*
 * Prepares streaming playback by running a fixed chain of check blocks and then passing the stream
 * location and playback settings to the preparation listener. Each stage builds a GroupBlock whose
 * success starts the next stage and whose failure goes to prepareFailed: streaming check, device
 * status, adult PIN sync with video options, PIN-is-set check, an optional parental PIN check,
 * video data, then licence acquisition together with a local download check. start stores the
 * activity, listener, asset and binge flag so onAlertDialogResult can run the whole chain again
 * after the user confirms certain dialogs. showingError makes sure only one failure is reported
 * until a dialog result clears it.
 */
package com.welravel.skystore.core.phenix.consume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.volley.Request;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnParentalPinValidatedListener;
import com.welravel.skystore.core.controller.task.AdultPinSyncTask;
import com.welravel.skystore.core.controller.task.EntitlementsSyncTask;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.model.vo.server.ServerEmptyRequest;
import com.welravel.skystore.core.model.vo.server.ServerMetaOnlyResponse;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.consume.Blocks.AdultPin;
import com.welravel.skystore.core.phenix.consume.Blocks.Block;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceStatus;
import com.welravel.skystore.core.phenix.consume.Blocks.DownloadChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.LicenceAcquisition;
import com.welravel.skystore.core.phenix.consume.Blocks.MPPinIsSet;
import com.welravel.skystore.core.phenix.consume.Blocks.PinCheck;
import com.welravel.skystore.core.phenix.consume.Blocks.StreamingChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoData;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoOptions;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.CheckAvailableSpaceUtils;
import com.welravel.skystore.core.util.VideoDetailUtils;
import com.welravel.skystore.core.util.time.TimeFormatter;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.pin.AdultPinContent;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.models.user.video.PlayNext;
import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.util.Log;
import com.welravel.skystore.support.util.ThreadUtils;

import java.util.Date;
import java.util.List;

/**
 * Also listens for parental PIN validation and cancellation and forwards both to the current PIN
 * check block.
 */
public class ConsumePlaybackStreamingController extends ConsumeControllerBase implements ConsumeController, OnParentalPinValidatedListener {
    private final String TAG = getClass().getSimpleName();

    private final PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse> videoPlayRequestFactory;
    private final TimeFormatter timeFormatter;
    private final Entitlement entitlement;
    /**
     * Passed unchanged to the streaming checker each time start runs.
     */
    private final String campaign;
    /**
     * Null until stage4 finds a non-empty first rating id; the PIN callbacks below dereference it
     * and assume that stage has run.
     */
    private PinCheck pinCheck = null;

    private Activity activity;
    private AssetPlayable playableAsset;
    private PreparationListener listener;
    /**
     * False until the user accepts the dialog with source 34 and result 32; it is then passed to
     * the next streaming check and stays true for the rest of this controller's life.
     */
    private boolean isDownloadAndStreamOverridden;
    /**
     * Kept so a restart from onAlertDialogResult repeats the original binge setting.
     */
    private boolean fromBingeViewing;

    public ConsumePlaybackStreamingController(final AnalyticsContext analyticsContext,
                                              final PostRequestFactory<ServerEmptyRequest, ServerMetaOnlyResponse> videoPlayRequestFactory,
                                              final TimeFormatter timeFormatter,
                                              final Entitlement entitlement,
                                              final String campaign) {
        super(analyticsContext);
        this.videoPlayRequestFactory = videoPlayRequestFactory;
        this.timeFormatter = timeFormatter;
        // showingError comes from the base class; starting it false lets the first failure show
        // its dialog.
        this.showingError = false;
        this.entitlement = entitlement;
        this.campaign = campaign;
    }

    /**
     * Each call, including restarts, overwrites the stored state and shows the loading view again
     * before the first block runs.
     */
    @Override
    public void start(Activity activity, PreparationListener preparationListener, AssetPlayable playableAsset, boolean fromBingeViewing) {
        this.activity = activity;
        this.listener = preparationListener;
        this.playableAsset = playableAsset;
        this.fromBingeViewing = fromBingeViewing;

        listener.showVideoLoadingView();

        StreamingChecker streamingChecker = getStreamingChecker(activity, playableAsset, entitlement, isDownloadAndStreamOverridden, campaign);
        new GroupBlock(streamingChecker)
                .onFail(this::prepareFailed)
                .onComplete(group -> stage1(playableAsset, fromBingeViewing))
                .run();
    }

    /**
     * Runs the device status check only after the streaming check has passed.
     */
    private void stage1(AssetPlayable playableAsset, boolean fromBingeViewing) {
        DeviceStatus deviceStatus = getDeviceStatus(playableAsset);
        new GroupBlock(deviceStatus)
                .onFail(this::prepareFailed)
                .onComplete(group -> stage2(playableAsset, fromBingeViewing))
                .run();
    }

    /**
     * Builds the PIN sync body from preferences, falling back to 0 offline attempts, a null
     * last-attempt date and a key from resources when an entry is absent.
     */
    private void stage2(AssetPlayable playableAsset, boolean fromBingeViewing) {
        AdultPinSyncBody adultPinSyncBody = new AdultPinSyncBody(
                SkyPreferencesModule.skyPreferences().getInt("offlineAttempts", 0),
                SkyPreferencesModule.skyPreferences().getString("lastAttemptDateAdultPin", null),
                SkyPreferencesModule.skyPreferences().getString("offlineHashKey", resources.getString(R.string.offline_parental_pin_key)));

        VideoOptions videoOptions = getVideoOptions(playableAsset, false);
        AdultPin adultPin = getAdultPin(adultPinSyncBody);

        // Adult PIN sync and video options run in one group; both results and the PIN-set flag
        // from video options go to stage3.
        new GroupBlock(adultPin, videoOptions)
                .onFail(this::prepareFailed)
                .onComplete( group -> stage3(playableAsset, videoOptions.getResult(), adultPin.getResult(), videoOptions.getAdultPinSet(), fromBingeViewing))
                .run();
    }

    /**
     * Checks the PIN-set flag that the video options returned, and passes the options and PIN
     * content through once it succeeds.
     */
    private void stage3(AssetPlayable playableAsset, VideoOptionsWrapperVO videoOptions, AdultPinContent adultPinContent, String adultPinSet, boolean fromBingeViewing) {
        MPPinIsSet mppPinIsSet = getMPPInIsSet(activity, adultPinSet);

        new GroupBlock(mppPinIsSet)
                .onFail(this::prepareFailed)
                .onComplete(group -> stage4(playableAsset, videoOptions, adultPinContent, fromBingeViewing))
                .run();
    }

    private void stage4(AssetPlayable playableAsset, VideoOptionsWrapperVO videoOptions, AdultPinContent adultPinContent, boolean fromBingeViewing) {
        // The synced PIN data is stored before the rating check so the PIN check below can use it.
        AdultPinSyncTask.storeParentalPinData(adultPinContent);

        boolean isAdultDisplayed = false;
        // Only the first rating in the list is used; a null list, an empty list or an empty first
        // id skips the PIN check and continues with showPin false.
        List<RatingModel> ratingsList = playableAsset.getRatings();
        if(ratingsList != null && ratingsList.size() > 0) {
            String adultRating = ratingsList.get(0).getId();
            if(!TextUtils.isEmpty(adultRating)) {
                isAdultDisplayed = true;

                pinCheck = getPinCheck(adultRating, fromBingeViewing, activity);

                new GroupBlock(pinCheck)
                        .onFail(this::prepareFailed)
                        .onComplete(group -> stage5(playableAsset, videoOptions, true))
                        .run();
            }
        }

        // The flag stops stage5 from running twice, since the PIN group calls stage5 itself when
        // it is started.
        if(!isAdultDisplayed) {
            stage5(playableAsset, videoOptions, false);
        }
    }

    private void stage5(AssetPlayable playableAsset, VideoOptionsWrapperVO videoOptions, boolean isAdultDisplayed) {
        // Both false flags are passed on every path, and the video data result becomes the detail
        // used for playback.
        VideoData videoData = getVideoData(activity, playableAsset, videoOptions, listener, false, false);
        new GroupBlock(videoData)
                .onFail(this::prepareFailed)
                .onComplete(group -> stage6(playableAsset, videoData.getResult(), isAdultDisplayed, false))
                .run();
    }

    /**
     * The analytics session is started before licence acquisition runs, so a session id exists
     * even if a later block fails; streamOnly is always false as called from stage5.
     */
    private void stage6(AssetPlayable playableAsset, VideoDetailDto videoData, boolean isAdultDisplayed, boolean streamOnly) {
        int convivaSessionId = AnalyticsModule.conviva().startConvivaSessionVideo(playableAsset, false);

        final LicenceAcquisition licenceAcquisition = getLicenceAcquisition(videoData, streamOnly);
        // false here differs from the download controller's true; the checker supplies any local
        // download record and license dates for stageFinal.
        final DownloadChecker downloadChecker = getDownloadChecker(activity, playableAsset.getAssetId(), false);

        new GroupBlock(licenceAcquisition, downloadChecker)
                .onFail(this::prepareFailed)
                .onComplete(group -> stageFinal(playableAsset, videoData.getContent(), downloadChecker.getDrmDownload(), downloadChecker.getLicenseIssue(), downloadChecker.getLicenseExpires(), isAdultDisplayed, convivaSessionId))
                .run();
    }

    private void prepareFailed(Block block) {
        // The finish-activity broadcast goes out on every failure, including repeats that the
        // showingError guard then ignores.
        Intent finishActivityIntent = new Intent("finishActivity.action");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(finishActivityIntent);

        // Only the first failure is logged and shown; later ones are dropped until a dialog result
        // resets the flag.
        if(!showingError) {
            showingError = true;

            Log.e(TAG, String.format("Error Processing Block [%s]", block.toString()));
            if (EnvironmentHelper.isDebug()) skyToaster.toastMessage(block.toString());

            if (block instanceof LicenceAcquisition) {
                // A licence failure shows the storage-full dialog when there is no free space and
                // the generic playing error otherwise.
                if(!CheckAvailableSpaceUtils.haveAvailableSpace()) {
                    dispatchDialogError(activity, R.string.bothStorageFull, R.string.notEnoughSpaceToStreaming);
                } else {
                    dispatchDialogError(activity, R.string.emptyMessage, R.string.errorProblemPlaying);
                }
            } else if (block instanceof DeviceStatus) {
                handleDeviceStatusFailed(block, activity);
            } else if (block instanceof PinCheck) {
                // A cancelled PIN entry closes the activity; any other PIN failure shows the
                // locked-PIN dialog.
                if(pinCheck!= null && pinCheck.isAdultPinCancelled()) {
                    activity.finish();
                } else {
                    dispatchDialogError(activity, R.string.parentalPin_lockedTitle, R.string.parentalPin_lockedError);
                }
            } else if (block instanceof DownloadChecker) {
                listener.onPreparationFail("", false);
            } else if (block instanceof VideoOptions) {
                dispatchDialogError(activity, R.string.emptyMessage, R.string.noVideoFound);
            } else {
                // Any other block type, such as streaming check, adult PIN, PIN-set or video data
                // failures, shows the generic connection error.
                showGenericConnectionError(activity);
            }
        }
    }

    @Override
    public void onAlertDialogResult(int sourceId, int dialogResult, boolean dialogCheckBoxState, Bundle inputParams) {
        // Source 13 with result 59 marks the 3G dialog as shown on the asset and runs the whole
        // chain again; the preference is then saved as the opposite of the checkbox state.
        if (sourceId == 13 && dialogResult == 59) {
            playableAsset.setUserShown3gDialog(true);
            start(activity, listener, playableAsset, fromBingeViewing);
            skyPreferences.addOrUpdateBoolean("SETTINGS_NOTIFY_USING_3G", !dialogCheckBoxState);

        } else if(sourceId == 34 && dialogResult == 32) {
            isDownloadAndStreamOverridden = true;
            start(activity, listener, playableAsset, fromBingeViewing);
            skyPreferences.addOrUpdateBoolean("settingsNotifyDownloadsAndStreaming", !dialogCheckBoxState);

        } else {
            String errorCode = "GENERIC_ERROR";
            boolean wasUserError = true;

            // Other results fail preparation: source 15 reports DEVICE_LIMIT_DIALOG_ERROR as a
            // user error, while source 13 with any result but 59 reports
            // "ConsumePlaybackStreamingController - GENERIC_ERROR" with false.
            if(sourceId == 15) {
                wasUserError = true;
                errorCode = "DEVICE_LIMIT_DIALOG_ERROR";

            } else if(sourceId == 13) {
                wasUserError = false;
            }

            listener.onPreparationFail(String.format("%s - %s", TAG, errorCode), wasUserError);

            // Cleared only on this failure branch, so a later start can show its own error.
            showingError = false;
        }
    }

    @Override
    public void onParentalPinValidated() {
        pinCheck.onParentalPinValidated();
    }

    @Override
    public void cancelled() {
        pinCheck.cancelled();
    }

    /**
     * Download dates and the entitlement sync run only when the download checker found a local
     * record for this asset.
     */
    private void stageFinal(AssetPlayable playableAsset, VideoDetailModel videoDetailDto, DrmDownload drmDownload, Date licenseIssue, Date licenseExpires, boolean showPin, int convivaSessionId) {
        performPlayback(playableAsset, videoDetailDto, showPin, convivaSessionId);
        fireVideoPlay(videoDetailDto);
        if (drmDownload != null) {
            updateDownloadDates(drmDownload, licenseIssue, licenseExpires);
            ThreadUtils.parallelExecute(EntitlementsSyncTask.class);
        }
    }

    /**
     * Every value comes from the streamed video detail: the file path may be replaced by a
     * preferences override, link-based URLs fall back to null when their link is absent, and the
     * offset is the server's playback position.
     */
    private void performPlayback(final AssetPlayable playableAsset, final VideoDetailModel videoDetailDto, final boolean showPin, final int convivaSessionId) {
        final String filePath = VideoDetailUtils.getDeliveryFilePathOrOverride(videoDetailDto, SkyPreferencesModule.skyPreferences());
        final String progressUrl = videoDetailDto.getLinkPlaybackPosition() == null ? null : videoDetailDto.getLinkPlaybackPosition().getHRef();
        final int offsetInSeconds = videoDetailDto.getPlaybackPositionInSeconds();
        final String concurrencyControlUrl = videoDetailDto.getLinkConcurrencyControl() == null ? null : videoDetailDto.getLinkConcurrencyControl().getHRef();
        final String concurrencyControlReleaseUrl = videoDetailDto.getLinkConcurrencyControlRelease() == null ? null : videoDetailDto.getLinkConcurrencyControlRelease().getHRef();
        final String concurrencyControlKey = videoDetailDto.getConcurrencyControlKey();
        final String concurrencyControlHookName = videoDetailDto.getConcurrencyControlHookName();
        final PlayNext playNext = videoDetailDto.getFirstPlayNext();
        final int playableDuration = videoDetailDto.getDurationWithoutClosingCreditsInSeconds();
        // Without a binge view both play-next positions stay null, unlike the download flow, which
        // falls back to positions on the download record.
        final String playNextStartPosition = videoDetailDto.getBingeView() != null ? Integer.toString(videoDetailDto.getBingeView().getPositionInSeconds()) : null;
        final String playNextAutoPlayPosition = videoDetailDto.getBingeView() != null ? Integer.toString(videoDetailDto.getBingeView().getAutoPlayInSeconds()) : null;

        // Both false arguments mark the source as a stream that is not on external storage, and
        // the analytics session id from stage6 goes last.
        listener.onPlaybackPreparationCompleted(playableAsset, entitlement, false, filePath, progressUrl, offsetInSeconds, concurrencyControlUrl, concurrencyControlReleaseUrl
                , concurrencyControlKey, concurrencyControlHookName, showPin, playNext, false, playableDuration,
                playNextStartPosition, playNextAutoPlayPosition, videoDetailDto, convivaSessionId);
    }

    /**
     * Skipped when the detail has no start-playback link; otherwise it queues a PUT with a null
     * body and ignores the response and any error.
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

    /**
     * Uses the repository from the base class; it acts only when both dates are present and writes
     * the same formatted strings to the record and the repository.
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
}
