/*
 * Prepares a cast session for an asset by running a fixed chain of stages. Each stage wraps its
 * blocks in a GroupBlock whose completion callback starts the next stage: casting checks, device
 * status, adult-pin sync together with video options, a check that the pin is set, an optional
 * parental PIN check, and video data fetched in casting mode. Results travel forward as arguments
 * between the stage methods, while the activity, listener and PIN block live in fields that start
 * must set first. Any stage failure goes to prepareFailed, which shows at most one error until
 * onAlertDialogResult reports it to the listener and clears the flag.
 */
package com.welravel.skystore.core.phenix.consume;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.OnParentalPinValidatedListener;
import com.welravel.skystore.core.controller.task.AdultPinSyncTask;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.VideoOptionsWrapperVO;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.phenix.consume.Blocks.AdultPin;
import com.welravel.skystore.core.phenix.consume.Blocks.Block;
import com.welravel.skystore.core.phenix.consume.Blocks.CastingChecker;
import com.welravel.skystore.core.phenix.consume.Blocks.DeviceStatus;
import com.welravel.skystore.core.phenix.consume.Blocks.MPPinIsSet;
import com.welravel.skystore.core.phenix.consume.Blocks.PinCheck;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoData;
import com.welravel.skystore.core.phenix.consume.Blocks.VideoOptions;
import com.welravel.skystore.core.phenix.devtools.admin.EnvironmentHelper;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.catalog.RatingModel;
import com.welravel.skystore.models.user.entitlement.Entitlement;
import com.welravel.skystore.models.user.pin.AdultPinContent;
import com.welravel.skystore.models.user.pin.AdultPinSyncBody;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.support.util.Log;

import java.util.List;

public class ConsumePlaybackCastingController extends ConsumeControllerBase implements ConsumeController, OnParentalPinValidatedListener {

    /**
     * The simple class name is used both in log lines and in the failure string sent to the
     * listener.
     */
    private final String TAG = ConsumePlaybackCastingController.class.getSimpleName();
    private PreparationListener listener;
    private Activity activity;

    /**
     * Set only when stage4 finds a non-empty rating id; prepareFailed and the PIN callbacks read
     * it.
     */
    private PinCheck pinCheck = null;

    private final Entitlement entitlement;
    private final String campaign;

    public ConsumePlaybackCastingController(AnalyticsContext analyticsContext, Entitlement entitlement, String campaign) {
        super(analyticsContext);
        this.showingError = false;
        this.entitlement = entitlement;
        this.campaign = campaign;
    }

    @Override
    public void start(Activity activityContext, PreparationListener preparationListener, AssetPlayable assetPlayable, boolean fromBingeViewing) {
        activity = activityContext;
        listener = preparationListener;
        // The loading view is shown before any block runs.
        listener.showVideoLoadingView();
        CastingChecker castingChecker = getCastingChecker(activityContext, assetPlayable, entitlement, campaign);
        // The completion callback ignores the finished block and passes the asset on to the
        // device-status stage.
        GroupBlock groupBlock = new GroupBlock(castingChecker).onFail(this::prepareFailed).onComplete(block -> stage1(assetPlayable));
        groupBlock.run();
    }

    private void stage1(AssetPlayable assetPlayable) {
        DeviceStatus deviceStatus = getDeviceStatus(assetPlayable);
        GroupBlock groupBlock1 = new GroupBlock(deviceStatus).onFail(this::prepareFailed).onComplete(block -> stage2(assetPlayable));
        groupBlock1.run();
    }

    private void stage2(AssetPlayable assetPlayable) {
        // Offline PIN state is read from preferences: attempts default to 0, the last attempt date
        // defaults to null, and the hash key falls back to a string resource.
        AdultPinSyncBody adultPinSyncBody = new AdultPinSyncBody(
                SkyPreferencesModule.skyPreferences().getInt(
                        "offlineAttempts", 0),
                SkyPreferencesModule.skyPreferences().getString(
                        "lastAttemptDateAdultPin",
                        null),
                SkyPreferencesModule.skyPreferences().getString(
                        "offlineHashKey",
                        resources.getString(R.string.offline_parental_pin_key)));
        // true is passed as proceedWithEmptyURL for the casting flow.
        VideoOptions videoOptions = getVideoOptions(assetPlayable, true);
        AdultPin adultPin = getAdultPin(adultPinSyncBody);
        // Both blocks run in one group, and stage3 is only reached once the group completes. Both
        // results and the adult-pin-set value are therefore read from blocks that have finished.
        GroupBlock groupBlock2 = new GroupBlock(adultPin, videoOptions).onFail(this::prepareFailed).onComplete(block -> stage3(assetPlayable, videoOptions.getResult(), adultPin.getResult(),videoOptions.getAdultPinSet()));
        groupBlock2.run();
    }

    private void stage3(AssetPlayable assetPlayable, VideoOptionsWrapperVO videoOptionsResponse, AdultPinContent adultPinContent, String adultPinSet) {
        MPPinIsSet mpPinIsSet = getMPPInIsSet(activity,adultPinSet);
        GroupBlock groupBlock3 = new GroupBlock(mpPinIsSet).onFail(this::prepareFailed).onComplete(block -> stage4(assetPlayable, videoOptionsResponse, adultPinContent));
        groupBlock3.run();
    }

    private void stage4(AssetPlayable assetPlayable, VideoOptionsWrapperVO videoOptionsResponse, AdultPinContent adultPinContent) {
        // Pin data from stage2 is stored first, before the rating decides whether a PIN check is
        // needed.
        AdultPinSyncTask.storeParentalPinData(adultPinContent);

        List<RatingModel> ratings = assetPlayable.getRatings();
        // Only the first rating counts. A null or empty list, or a null or empty id on that
        // rating, skips the PIN check and goes straight to stage5.
        if (ratings != null && ratings.size() > 0) {
            String parentlRating = ratings.get(0).getId();
            if (parentlRating != null && !parentlRating.isEmpty()) {
                pinCheck = getPinCheck(parentlRating, false, activity);
                GroupBlock groupBlock4 = new GroupBlock(pinCheck).onFail(this::prepareFailed).onComplete(block -> stage5(assetPlayable, videoOptionsResponse));
                groupBlock4.run();

            } else {
                stage5(assetPlayable, videoOptionsResponse);
            }
        } else {
            stage5(assetPlayable, videoOptionsResponse);
        }
    }

    private void stage5(AssetPlayable assetPlayable, VideoOptionsWrapperVO videoOptionsResponse) {
        // Fetched as a casting request rather than a download (false, true).
        VideoData videoData = getVideoData(activity, assetPlayable, videoOptionsResponse, listener, false, true);
        // getResult() is read only inside onComplete, after the block has finished.
        GroupBlock groupBlock5 = new GroupBlock(videoData).onFail(this::prepareFailed).onComplete(block -> stageFinal(assetPlayable, videoData.getResult().getContent()));
        groupBlock5.run();
    }

    private void stageFinal(AssetPlayable assetPlayable, VideoDetailModel result) {
        performPlayback(assetPlayable, result);
    }

    private void prepareFailed(Block failedBlock) {
        // The finish broadcast is sent on every failure, even when an error is already being
        // shown.
        Intent broadcastIntent = new Intent("finishActivity.action");
        LocalBroadcastManager.getInstance(activity).sendBroadcast(broadcastIntent);

        // Only the first failure of a run shows anything; later ones are ignored until
        // onAlertDialogResult clears the flag.
        if (!showingError) {
            showingError = true;
            Log.e(TAG, String.format("Error Processing Block [%s]", failedBlock.toString()));

            // Debug builds also toast the failed block's description.
            if (EnvironmentHelper.isDebug()) {
                skyToaster.toastMessage(failedBlock.toString());
            }

            if (failedBlock instanceof DeviceStatus) {
                handleDeviceStatusFailed(failedBlock, activity);
            } else if (failedBlock instanceof PinCheck) {
                // A PIN entry the user cancelled ends the screen without a dialog, while any other
                // PIN failure shows the locked-PIN error.
                if (pinCheck != null && pinCheck.isAdultPinCancelled()) {
                    activity.finish();
                    return;
                } else {
                    dispatchDialogError(activity, R.string.parentalPin_lockedTitle, R.string.parentalPin_lockedError);
                }
            } else if (failedBlock instanceof VideoOptions) {
                dispatchDialogError(activity, R.string.emptyMessage, R.string.noVideoFound);
            } else {
                // Every other failing block, such as CastingChecker, AdultPin, MPPinIsSet or
                // VideoData, gets the connection-error dialog.
                showGenericConnectionError(activity);
            }
        }
    }

    private void performPlayback(AssetPlayable assetPlayable, VideoDetailModel videoDetailsResult) {
        // The success path hands the asset, entitlement and fetched video details to the listener.
        listener.onPlaybackCastingPreparationCompleted(assetPlayable, entitlement, videoDetailsResult);
    }

    @Override
    public void onAlertDialogResult(final int requestCode, final int resultCode, final boolean isCameraPermissionAllowed, final Bundle args) {
        // 15 is the request code of the playback device limit dialog
        String errorCode = (requestCode == 15) ? "DEVICE_LIMIT_DIALOG_ERROR" : "GENERIC_ERROR";

        // For example, requestCode 15 yields "ConsumePlaybackCastingController -
        // DEVICE_LIMIT_DIALOG_ERROR", while 17, the download code, falls into GENERIC_ERROR;
        // resultCode, the camera flag and args are not used.
        listener.onPreparationFail(String.format("%s - %s", TAG, errorCode), true);
        // Cleared after reporting, so a later failure can show an error again.
        showingError = false;
    }

    @Override
    public void onParentalPinValidated() {
        // Forwards the validation to the PinCheck created in stage4, which must already exist when
        // this is called.
        pinCheck.onParentalPinValidated();
    }

    @Override
    public void cancelled() {
        // Forwards the cancellation to the same PinCheck; prepareFailed later reads its cancelled
        // state to decide whether to finish silently.
        pinCheck.cancelled();
    }

}
