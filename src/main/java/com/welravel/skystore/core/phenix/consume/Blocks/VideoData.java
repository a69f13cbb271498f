/*
 * Fetches the video detail for one playback option of an asset, as one block that ends through
 * endOnSuccess or endOnFail. For streaming, run requests the default option at once. For a
 * download, run first shows an HD/SD choice dialog; the answer arrives in onAlertDialogResult,
 * which checks storage space and then requests the chosen option. The Volley response fills
 * result, sets the asset's starting bitrate and copies the details into any stored download record
 * for the same asset. On Chromecast the endpoint gets the connected receiver's device id, and the
 * block fails when no receiver is connected.
 */
package com.welravel.skystore.core.phenix.consume.Blocks;

import android.app.Activity;
import android.os.Bundle;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.welravel.skystore.comms.request.factories.GetRequestFactory;
import com.welravel.skystore.core.MainChromeCastApp;
import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.controller.listener.AlertDialogResultListener;
import com.welravel.skystore.core.model.checker.MemoryChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.client.VideoOptionsVO;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.consume.PreparationListener;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.core.view.Toaster;
import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.preferences.SkyPreferences;
import com.welravel.skystore.support.util.Log;

public class VideoData extends BaseBlock implements Response.Listener<VideoDetailDto>, AlertDialogResultListener {
    private static final String TAG = VideoData.class.getSimpleName();

    /**
     * Placeholder in the endpoint href that is replaced by the receiver's device id when
     * isChromecast is set.
     */
    private static final String PARAM_TARGET_DEVICE_ID = "{{targetDeviceId}}";

    private final RequestQueue requestQueue;
    private final GetRequestFactory<VideoDetailDto> videoDataRequestFactory;
    private final AuthenticationErrorHandler errorHandler;
    private final PreparationListener listener;
    private final MemoryChecker memCheck;
    private final Toaster skyToaster;
    private final DownloadsRepository downloadsRepository;
    private final SkyPreferences skyPreferences;
    /**
     * Boxed value that run unboxes, so it must be non-null.
     */
    private final Boolean isDownload;
    private final AssetPlayable playableAsset;
    private final VideoOptionsWrapperVO videoOptions;
    private final boolean isChromecast;

    /**
     * Kept so the error callback can pass this same request to
     * errorHandler.handleAuthenticationError.
     */
    private Request<VideoDetailDto> videoDataRequest;
    private VideoDetailDto result;
    /**
     * Set at the start of performRequest, before the URL is built, so it names the last option
     * asked for even when no request was sent.
     */
    private VideoOptionsVO videoOption;

    private DialogHelper dialogHelper;

    public VideoData(final Activity activity,

                     final AuthenticationErrorHandler errorHandler,

                     final RequestQueue requestQueue,
                     final MemoryChecker memoryChecker,
                     final Toaster skyToaster,
                     final GetRequestFactory<VideoDetailDto> videoDataRequestFactory,
                     final DownloadsRepository downloadsRepository,
                     final SkyPreferences skyPreferences,
                     final AssetPlayable playableAsset,
                     final VideoOptionsWrapperVO videoOptions,
                     final PreparationListener listener,
                     final Boolean isDownload,
                     final boolean isChromecast) {
        this.errorHandler = errorHandler;
        this.requestQueue = requestQueue;
        this.memCheck = memoryChecker;
        this.skyToaster = skyToaster;
        this.videoDataRequestFactory = videoDataRequestFactory;
        this.downloadsRepository = downloadsRepository;
        this.skyPreferences = skyPreferences;
        this.playableAsset = playableAsset;
        this.videoOptions = videoOptions;
        this.listener = listener;
        this.isDownload = isDownload;
        this.isChromecast = isChromecast;

        // The activity is used only to initialise the dialog helper that every dialog of this
        // block goes through.
        this.dialogHelper = DialogHelperModule.skyDialogHelper();
        this.dialogHelper.initialize(activity);
    }

    @Override
    public void run() {
        if (isDownload) {
            // A missing quality is shown with size 0, e.g. a title with only SD options gives
            // hdSize 0.
            final double hdSize = (videoOptions.getHdVideoOptions() == null) ? 0 : videoOptions.getHdVideoOptions().getDownloadSize();
            final double sdSize = (videoOptions.getSdVideoOptions() == null) ? 0 : videoOptions.getSdVideoOptions().getDownloadSize();
            dialogHelper.showDownloadOptionsDialog(hdSize, sdSize);
        } else {
            // Streaming goes straight to the default option, with no choice dialog and no space
            // check.
            performRequest(videoOptions.getDefaultVideoOption());
        }
    }

    @Override
    public void onDestroy() {
        // Volley cancels the queued requests whose tag equals this block.
        requestQueue.cancelAll(this);
    }

    @Override
    public void onResponse(final VideoDetailDto result) {
        // Stored before the content check, so getResult returns the DTO even when its content is
        // null.
        this.result = result;

        final VideoDetailModel details = result.getContent();

        if (details != null) {
            playableAsset.setStartingBitrate(details.getPreferredStartBitrate());
        }

        // Details are written to both the object and the repository only when a download record
        // exists for this asset id.
        final DrmDownload downloadObject = downloadsRepository.getDownloadForId(playableAsset.getAssetId());
        if (downloadObject != null && details != null) {
            downloadObject.setVideoDetail(details);
            downloadsRepository.updateVideoDetail(downloadObject.getId(), details);
        }

        // Succeeds even when the content was null, leaving the bitrate and any download record
        // untouched.
        endOnSuccess(this);
    }

    public VideoDetailDto getResult() {
        return result;
    }

    /**
     * The option whose details were asked for: the one picked for a download, else the default.
     */
    public VideoOptionsVO getVideoOption() {
        return videoOption;
    }

    /**
     * Checks whether there is enough storage for the download, showing the matching dialog when not.
     */
    private boolean requiredSpaceAvailable(final double downloadSize, final Bundle bundle) {
        // No need to check space available for streaming options.
        if (!playableAsset.getForStartingDownload()) {
            return true;
        }

        final boolean useExternalStorage = skyPreferences.getBoolean("SETTINGS_EXTERNAL_STORAGE", false);

        // Card present but not chosen: the first time, the SD-card dialog is shown with the bundle
        // and the flag is saved, so the next attempt falls through to the space check.
        if (memCheck.isExternalStorageConnected()) {
            if (!useExternalStorage) {
                final boolean alreadyShown = skyPreferences.getBoolean("showSDCardDetected", false);
                if (!alreadyShown) {
                    dialogHelper.showSDCardDetected(bundle);

                    skyPreferences.addOrUpdateBoolean("showSDCardDetected", true);

                    // No request is sent until the dialog answers.
                    return false;
                }
            }
        } else {
            // Card absent while external storage is selected: the setting is switched off and the
            // user is told by toast.
            if (useExternalStorage) {
                skyPreferences.addOrUpdateBoolean("SETTINGS_EXTERNAL_STORAGE", false);
                skyToaster.toastMessage(R.string.toastSwitchedAutomatically);
            }

            // Clearing the flag lets the SD-card dialog appear again the next time a card is
            // connected.
            if (skyPreferences.getBoolean("showSDCardDetected", false)) {
                skyPreferences.addOrUpdateBoolean("showSDCardDetected", false);
            }
        }

        // A result of 0 means the download fits; the size is truncated to a long, e.g. 1500.7
        // becomes 1500.
        final long space = memCheck.getRequiredMemoryFor((long) downloadSize, useExternalStorage);
        if (space == 0) {
            return true;
        }

        // When the other storage would have room, the user is offered that switch; otherwise the
        // general popup shows the missing space.
        if (memCheck.isExternalStorageConnected() && memCheck.getRequiredMemoryFor((long) downloadSize, !useExternalStorage) == 0) {
            dialogHelper.showNotEnoughSpaceOnCurrentStoragePopup(useExternalStorage);
        } else {
            dialogHelper.showNotEnoughSpaceForDownloadPopup(downloadsRepository.hasDownloads(), space);
            if (downloadsRepository.hasDownloads()) {
                AnalyticsForErrorMessage.NOT_ENOUGH_STORAGE_VIEW.setAnalyticsMessageForErrors();
            } else {
                AnalyticsForErrorMessage.NOT_ENOUGH_SPACE_VIEW.setAnalyticsMessageForErrors();
            }
        }

        // Every non-zero shortfall returns false, so the caller sends no request.
        return false;
    }

    private void performRequest(final VideoOptionsVO videoOption) {
        this.videoOption = videoOption;
        final String url = getVideoDataEndpoint(videoOption);
        // A non-null option with a null URL on Chromecast can only come from the failed device
        // lookup; returning here avoids ending the block twice.
        if (isChromecast && videoOption != null && url == null) {
            // The block has already failed inside getVideoDataEndpoint.
            return;
        }
        videoDataRequest = videoDataRequestFactory.createRequest(url, this, (error) -> {
            // An unauthorized error that the handler accepts leaves the block open; any other
            // error fails it.
            if (AuthenticationErrorHandler.isUnauthorizedError(error) && errorHandler.handleAuthenticationError(error, videoDataRequest)) {
                return;
            }
            endOnFail(this);
        });
        videoDataRequest.setShouldReturnCache(false);

        requestQueue.add(videoDataRequest);
    }

    public String getVideoDataEndpoint(final VideoOptionsVO videoOption) {
        if (videoOption != null) {
            String videoDataRequestUrl = videoOption.getEndpoint().getHRef();

            if (isChromecast) {
                String connectedDeviceId = null;
                // An absent connection state counts as not connected.
                final boolean isConnected = MainChromeCastApp.isConnected().or(false);
                if (isConnected) {
                    connectedDeviceId = MainChromeCastApp.getInstance().getReceiverDeviceId();
                }

                if (connectedDeviceId == null) {
                    // The block is failed here, so performRequest must not end it again.
                    endOnFail(this);
                    return null;
                }

                // E.g. an href containing {{targetDeviceId}} with receiver id abc gets abc in that
                // place.
                videoDataRequestUrl = videoDataRequestUrl.replace(PARAM_TARGET_DEVICE_ID, connectedDeviceId);
            }

            Log.d(TAG, videoDataRequestUrl);
            return videoDataRequestUrl;
        }

        return null;
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean checkboxState, Bundle bundle) {
        // 2: the user chose not to download
        if (resultCode == 2) {
            // The block is not ended; the listener stops the flow instead.
            listener.onUserInterrupted();
        } else {
            final String previousResultCodeKey = MainAppModule.mainAppContext().getString(R.string.bundle_previous_result_code);
            if (bundle != null) {
                // A bundle carrying the earlier code, like the one built below for the SD-card
                // dialog, overrides resultCode so the HD/SD choice survives that extra dialog; a
                // missing key yields 0.
                resultCode = bundle.getInt(previousResultCodeKey);
            }

            final VideoOptionsVO opt;

            // 44: the user chose the HD download
            if (resultCode == 44) {
                opt = videoOptions.getHdVideoOptions();
            } else {
                // Any code other than 44, including 0, selects SD.
                opt = videoOptions.getSdVideoOptions();
            }

            // A fresh bundle records the chosen code so a later dialog can replay it.
            bundle = new Bundle();
            bundle.putInt(previousResultCodeKey, resultCode);

            if (opt == null) {
                // The chosen quality is not offered for this title.
                endOnFail(this);
                return;
            }

            // When space is short, a dialog was shown and the block waits for its next result
            // instead of sending a request.
            if (requiredSpaceAvailable(opt.getDownloadSize(), bundle)) {
                performRequest(opt);
            }
        }
    }
}
