/*
 * Prepares a download by running a fixed chain of checks, one stage after another. Each stage
 * wraps one or two blocks in a GroupBlock. On success it starts the next stage with the values it
 * produced, and any failure goes to prepareFailed. The order is: start-download checker, device
 * status, video options, MP pin check, video data, licence acquisition, then device status and
 * asset details together, and finally startDownload, which hands everything to the
 * PreparationListener. start must run first because it sets the activity and listener that every
 * later step uses. videoData, startDownloadChecker and download3g are kept in fields so that
 * dialog results arriving through onAlertDialogResult can reach them.
 */
package com.welravel.skystore.core.phenix.consume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.NavigationController;
import com.welravel.skystore.core.controller.service.PostDownloadServiceRequest;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.VideoOptionsVO;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.model.vo.client.enumeration.ContentType;
import com.welravel.skystore.core.module.view.DialogHelperModule;
import com.welravel.skystore.core.phenix.consume.Blocks.AssetDetailsBlock;
import com.welravel.skystore.core.phenix.consume.Blocks.Block;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceStatus;
import com.welravel.skystore.core.phenix.consume.Blocks.LicenceAcquisition;
import com.welravel.skystore.core.phenix.consume.Blocks.MPPinIsSet;
import com.welravel.skystore.core.phenix.consume.Blocks.StartDownloadChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoData;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoOptions;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.util.CheckAvailableSpaceUtils;
import com.welravel.skystore.core.view.DialogHelper;
import com.welravel.skystore.models.catalog.AssetDetailModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.video.VideoDetailDto;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.services.platform.user.download.DownloadStateAPI;
import com.welravel.skystore.support.util.Log;

public class ConsumeStartDownloadController extends ConsumeControllerBase implements ConsumeController {
    /**
     * Also prefixes the failure reasons sent to the listener, for example
     * "ConsumeStartDownloadController - GENERIC_ERROR".
     */
    private final String TAG = getClass().getSimpleName();
    private final Entitlement entitlement;

    private Activity activity;
    private PreparationListener listener;
    private StartDownloadChecker startDownloadChecker;
    private VideoData videoData;
    /**
     * Stays false unless dialog 13 returns result 80; the value is read when stage6 completes and
     * passed on as the 3G download permission.
     */
    private boolean download3g;

    public ConsumeStartDownloadController(AnalyticsContext analyticsContext, Entitlement entitlement) {
        super(analyticsContext);
        this.entitlement = entitlement;
    }

    /**
     * Keeps the activity and listener for later stages. The checker is also kept so that mobile
     * data dialog results can be forwarded to it.
     */
    @Override
    public void start(Activity activity, PreparationListener prepListener, AssetPlayable assetPlayable, boolean fromBingeViewing) {
        this.activity = activity;
        this.listener = prepListener;
        this.startDownloadChecker = getStartDownloadChecker(activity, prepListener);

        new GroupBlock(startDownloadChecker)
                .onFail(this::prepareFailed)
                .onComplete(results -> stage1(assetPlayable))
                .run();
    }

    public void stage1(AssetPlayable assetPlayable) {
        final DeviceStatus deviceStatusBlock = getDeviceStatus(assetPlayable);

        new GroupBlock(deviceStatusBlock)
                .onFail(this::prepareFailed)
                .onComplete(results -> stage2(assetPlayable))
                .run();
    }

    /**
     * On success, the video options wrapper and the adult PIN value it produced are both passed
     * on, and the PIN value drives the MP PIN check in stage3.
     */
    public void stage2(AssetPlayable assetPlayable) {
        final VideoOptions videoOptions = getVideoOptions(assetPlayable, false);

        new GroupBlock(videoOptions)
                .onFail(this::prepareFailed)
                .onComplete(results -> stage3(assetPlayable, videoOptions.getResult(), videoOptions.getAdultPinSet()))
                .run();
    }

    private void stage3(final AssetPlayable assetPlayable, final VideoOptionsWrapperVO videoOptions, final String adultPinSet) {
        MPPinIsSet mpPinInIsSet = getMPPInIsSet(activity, adultPinSet);

        new GroupBlock(mpPinInIsSet)
                .onFail(this::prepareFailed)
                .onComplete(results -> stage4(assetPlayable, videoOptions))
                .run();
    }

    private void stage4(final AssetPlayable assetPlayable, final VideoOptionsWrapperVO videoOptions) {
        // Kept in a field so that results of dialogs 30, 46 and 47 can reach it. The endpoint is
        // built from the video option picked (HD or SD), the same option later reported as the one
        // downloaded.
        videoData = getVideoData(activity, assetPlayable, videoOptions, listener, true, false);

        new GroupBlock(videoData)
            .onFail(this::prepareFailed)
            .onComplete(results -> stage5(assetPlayable, videoOptions, videoData.getResult(), videoData.getVideoDataEndpoint(videoData.getVideoOption()), true))
            .run();
    }

    /**
     * stage4 is this method's only caller and always passes true for isDrmAvailable.
     */
    private void stage5(final AssetPlayable assetPlayable, final VideoOptionsWrapperVO videoOptions, final VideoDetailDto videoDetailDto, final String videoDataEndpoint, boolean isDrmAvailable) {
        LicenceAcquisition licenceAcquisition = getLicenceAcquisition(videoDetailDto, isDrmAvailable);

        new GroupBlock(licenceAcquisition)
            .onFail(this::prepareFailed)
            .onComplete(results -> stage6(assetPlayable, videoOptions, videoDetailDto, videoDataEndpoint))
            .run();
    }

    /**
     * Device status is checked again after the licence step, this time grouped with the asset
     * details. The asset details label is what reaches the listener as the synopsis.
     */
    private void stage6(final AssetPlayable assetPlayable, final VideoOptionsWrapperVO videoOptions, final VideoDetailDto videoDetailDto, final String videoDataEndpoint) {
        DeviceStatus deviceStatusBlock = getDeviceStatus(assetPlayable);
        AssetDetailsBlock assetDetailsBlock = getAssetDetails(assetPlayable);

        new GroupBlock(deviceStatusBlock, assetDetailsBlock)
            .onFail(this::prepareFailed)
            .onComplete(results -> startDownload(assetPlayable, videoOptions, videoDetailDto.getContent(), videoDataEndpoint, assetDetailsBlock.getLabel(), assetDetailsBlock.getData(), assetDetailsBlock.getBoxsetData(), download3g))
            .run();
    }

    /**
     * Chooses the error dialog by the type of the failed block. A LicenceAcquisition failure shows
     * the storage-full dialog when space is short, otherwise a download problem. A VideoOptions
     * failure shows the network-required dialog when offline, otherwise no video found. Any other
     * block type gets the generic connection error. The finish broadcast is sent first, and debug
     * builds also toast the block.
     */
    private void prepareFailed(final Block block) {
        Log.e(TAG, String.format("Error Processing Block [%s]", block.toString()));
        Intent intent = new Intent("finishActivity.action");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);

        if (EnvironmentHelper.isDebug()) {
            skyToaster.toastMessage(block.toString());
        }

        if (block instanceof LicenceAcquisition) {
            if (!CheckAvailableSpaceUtils.haveAvailableSpace()) {
                dispatchDialogError(activity, R.string.bothStorageFull, R.string.notEnoughSpaceToStreaming);
            } else {
                dispatchDialogError(activity, R.string.emptyMessage, R.string.errorProblemDownloading);
            }
        } else if (block instanceof DeviceStatus) {
            handleDeviceStatusFailed(block, activity);
        } else if (block instanceof VideoOptions) {
            if (!connectivityChecker.isConnected()) {
                dispatchDialogError(activity,
                        R.string.errorCannotConnectToSkystore,
                        R.string.genericANetworkConnectionIsRequired);
            } else {
                dispatchDialogError(activity, R.string.emptyMessage, R.string.noVideoFound);
            }
        } else {
            showGenericConnectionError(activity);
        }
    }

    @Override
    public void onAlertDialogResult(int requestCode, int resultCode, boolean resultAction, Bundle bundle) {
        // Request codes 15, 16, 17, 37 and any unlisted code end preparation as fatal with a
        // labelled reason. For example, request 16 reports "ConsumeStartDownloadController -
        // DEVICE_LIMIT_DIALOG_ERROR" with isFatal true.
        switch (requestCode) {
            case 15:
            case 16:
            case 17:
                listener.onPreparationFail(String.format("%s - %s", TAG, "DEVICE_LIMIT_DIALOG_ERROR"), true);
                break;
            case 13:
                handleMobileDataDownloadResult(requestCode, resultCode, resultAction, bundle);
                break;
            case 37:
                listener.onPreparationFail(String.format("%s - %s", TAG, "NOT_ENOUGH_MEMORY_ERROR"), true);
                break;
            case 30:
            case 46:
            case 47:
                // Result code 46 sends the user to the streaming settings
                if (46 == resultCode) {
                    activity.startActivity(NavigationController.getSettingsIntent(activity, ContentType.SettingsStreaming));
                    listener.onUserInterrupted();
                } else if (videoData != null) {
                    videoData.onAlertDialogResult(requestCode, resultCode, resultAction, bundle);
                }
                break;
            default:
                listener.onPreparationFail(String.format("%s - %s", TAG, "GENERIC_ERROR"), true);
                break;
        }
    }

    @Override
    public void onParentalPinValidated() {
        // Do Nothing for Start Download
    }

    private void handleMobileDataDownloadResult(int requestCode, int resultCode, boolean resultAction, Bundle bundle) {
        // Result 15 opens a second confirmation popup instead of continuing, and result 0 ends
        // preparation as a fatal generic error. Any other result is passed back to the
        // start-download checker.
        if (resultCode == 15) {
            DialogHelper skyDialogHelper = DialogHelperModule.skyDialogHelper();
            skyDialogHelper.initialize(activity);
            skyDialogHelper.showMobileDataDownloadPopupConfirmation();
        } else if (resultCode == 80) {
            // Set before forwarding, so the flag is already true when the chain reaches stage6 and
            // reads it.
            download3g = true;
            startDownloadChecker.onAlertDialogResult(requestCode, resultCode, resultAction, bundle);
        } else if (resultCode == 0) {
            listener.onPreparationFail(String.format("%s - %s", TAG, "GENERIC_ERROR"), true);
        } else {
            startDownloadChecker.onAlertDialogResult(requestCode, resultCode, resultAction, bundle);
        }
    }

    private void startDownload(final AssetPlayable assetPlayable,
                               final VideoOptionsWrapperVO videoOptions,
                               final VideoDetailModel videoDetailModel,
                               final String videoDataEndpoint,
                               final String synopsis,
                               final AssetDetailModel coreAsset,
                               final AssetDetailModel boxsetData,
                               final boolean stream3g) {
        PostDownloadServiceRequest postDownloadServiceRequest = new PostDownloadServiceRequest();
        // Posts a Start download-state request for the video before the listener is told that
        // preparation is complete.
        postDownloadServiceRequest.postDownloadServiceRequest(DownloadStateAPI.Start.name(), videoDetailModel, TAG);
        // Taken from the videoData field rather than a parameter; it is the same option used to
        // build videoDataEndpoint in stage4.
        VideoOptionsVO downloadVideoOption = videoData.getVideoOption();
        String videoOptionsEndpoint = assetPlayable.getVideoOptionsUrl();
        listener.onDownloadPreparationCompleted(assetPlayable,
                videoDataEndpoint,
                downloadVideoOption,
                videoDetailModel,
                videoOptionsEndpoint,
                synopsis,
                coreAsset,
                boxsetData,
                entitlement,
                stream3g
        );
    }
}
