/*
 * Keeps the asset's watch position in step with a PlaybackPositionUpdater and reacts when that
 * updater reports a concurrency failure. onActivityCreate must run first, because it stores the
 * controller and asset that the later callbacks read. Playback start launches the updater with the
 * player, this listener, the concurrency-control settings, the download flag and the asset ID.
 * Activity pause, playback resume and playback stop all snapshot the current position into the
 * asset and write the asset back into the activity's intent. Stop and end of content halt the
 * updater, and a concurrency failure shows an error dialog and closes the player.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.content.Intent;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.PlaybackPositionUpdaterListener;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsForErrorMessage;
import com.welravel.skystore.core.module.model.playback.PlaybackPositionModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.core.view.AlertType;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.player.media.NexPlayerWrapper;
import com.welravel.skystore.support.util.Log;

import java.util.HashMap;

public class SkyPlayerBehaviourPlaybackPosition implements SkyPlayerBehaviour, PlaybackPositionUpdaterListener {

    private static final String TAG = SkyPlayerBehaviourPlaybackPosition.class.getSimpleName();

    private final Activity activity;
    private final PlaybackPositionUpdater playbackPositionUpdater;

    private final NexPlayerWrapper player;

    private final String playbackPosition;
    private final String concurrencyControlUrl;
    private final String concurrencyControlReleaseUrl;
    private final String concurrencyControlHookName;
    private final String concurrencyControlKey;
    private final boolean downloadAndPlay;

    private AssetPlayable playableAsset;
    private SkyPlayerController playerController;

    /**
     * Obtains the shared updater from PlaybackPositionModule; the private constructor takes it
     * directly and only stores fields.
     */
    public SkyPlayerBehaviourPlaybackPosition(final Activity activity,
                                              final NexPlayerWrapper player,
                                              final String playbackPositionServiceUrl,
                                              final String concurrencyControlUrl,
                                              final String concurrencyControlReleaseUrl,
                                              final String concurrencyControlHookName,
                                              final String concurrencyControlKey,
                                              final boolean downloadAndPlay) {
        this(PlaybackPositionModule.playbackPositionUpdater(),
                activity,
                player,
                playbackPositionServiceUrl,
                concurrencyControlUrl,
                concurrencyControlReleaseUrl,
                concurrencyControlHookName,
                concurrencyControlKey,
                downloadAndPlay);
    }

    private SkyPlayerBehaviourPlaybackPosition(final PlaybackPositionUpdater playbackPositionUpdater,
                                               final Activity activity,
                                               final NexPlayerWrapper player,
                                               final String playbackPosition,
                                               final String concurrencyControlUrl,
                                               final String concurrencyControlReleaseUrl,
                                               final String concurrencyControlHookName,
                                               final String concurrencyControlKey,
                                               final boolean downloadAndPlay) {
        this.activity = activity;
        this.playbackPositionUpdater = playbackPositionUpdater;
        this.player = player;
        this.playbackPosition = playbackPosition;
        this.concurrencyControlUrl = concurrencyControlUrl;
        this.concurrencyControlReleaseUrl = concurrencyControlReleaseUrl;
        this.concurrencyControlHookName = concurrencyControlHookName;
        this.concurrencyControlKey = concurrencyControlKey;
        this.downloadAndPlay = downloadAndPlay;
    }

    @Override
    public void onActivityCreate(final SkyPlayerController playerController,
                                 final AssetPlayable playableAsset,
                                 final VideoDetailModel videoDetail) {
        this.playerController = playerController;
        this.playableAsset = playableAsset;
    }

    @Override
    public void onActivityResume(SkyPlayerController playerController) {

    }

    @Override
    public void onActivityPause(SkyPlayerController playerController) {
        setCurrentPositionAndSync(playerController);
    }

    @Override
    public void onActivityStart(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackStarted(SkyPlayerController playerController,
                                  HashMap<String, Integer> audioStreamMap,
                                  HashMap<String, Integer> subtitleStreamMap) {
        // playableAsset must already be set by onActivityCreate, or getAssetId fails here.
        playbackPositionUpdater.start(player,
                this,
                concurrencyControlUrl,
                concurrencyControlReleaseUrl,
                concurrencyControlHookName,
                concurrencyControlKey,
                downloadAndPlay,
                playableAsset.getAssetId()
        );
    }

    @Override
    public void onPlaybackPaused(SkyPlayerController playerController) {

    }

    @Override
    public void onPlaybackResumed(SkyPlayerController playerController) {
        setCurrentPositionAndSync(playerController);
    }

    @Override
    public void onPlaybackStopped(SkyPlayerController playerController) {
        // The position is captured before the updater stops, so the last value is recorded.
        setCurrentPositionAndSync(playerController);
        //Stop persisting position
        playbackPositionUpdater.stop(false);
    }

    @Override
    public void onPlaybackEndOfContent(SkyPlayerController playerController) {
        //Stop persisting position
        playbackPositionUpdater.stop(true);
    }

    @Override
    public void onPlaybackTime(SkyPlayerController playerController, int timeMS) {

    }

    @Override
    public void onError(SkyPlayerController playerController,
                        SkyPlayerController.PlayerError error,
                        String errorTitle,
                        String errorMessage) {

    }

    @Override
    public boolean onSingleTap(SkyPlayerController playerController) {
        return false;
    }

    @Override
    public void hideControls(SkyPlayerController playerController) {

    }

    @Override
    public void showControls(SkyPlayerController playerController) {

    }

    @Override
    public boolean isControlsShown() {
        return false;
    }

    @Override
    public void onOpenStreamingComplete(SkyPlayerController playerController,
                                        HashMap<String, Integer> audioStreamMap,
                                        HashMap<String, Integer> subtitleStreamMap) {

    }

    /**
     * Called by the updater as its listener. A Rented purchase status picks the rental message and
     * analytics key, and any other status, including null, picks the purchase ones.
     */
    @Override
    public void onConcurrencyFail() {
        int messageId;
        Log.i(TAG, "onConcurrencyFail");

        if (playableAsset.getPurchaseStatus() == PurchaseStatus.Rented) {
            messageId = R.string.concurrencyLimitReachedRental;
            AnalyticsForErrorMessage.CONCURRENCY_LIMIT_REACHED_RENTAL.setAnalyticsMessageForErrors();
        } else {
            messageId = R.string.concurrencyLimitReachedPurchase;
            AnalyticsForErrorMessage.CONCURRENCY_LIMIT_REACHED_PURCHASE.setAnalyticsMessageForErrors();
        }

        // The dialog is started from the application context rather than an activity, which
        // Android only allows with FLAG_ACTIVITY_NEW_TASK. The player is then closed.
        final Intent dialogIntent = NavigationController.getSkyGenericDialogIntent(MainAppModule.mainApp(), "",
                MainAppModule.mainApp().getResources().getString(messageId), AlertType.ERROR);
        dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainAppModule.mainApp().startActivity(dialogIntent);
        playerController.closePlayer();
    }

    /**
     * Asks the updater to refresh its position, reads it back, and stores progress on the asset
     * only when the duration is positive. For example, a position of 60000 with a duration of
     * 120000 calls setProgress(60000, 120000). With a duration of 0, nothing is written. The asset
     * is then put back into the stored activity's intent under "playableAsset".
     */
    private void setCurrentPositionAndSync(final SkyPlayerController playerController) {
        playbackPositionUpdater.setCurrentPos(false);
        final int currPosition = playbackPositionUpdater.getCurrentPos();
        Log.i(TAG, String.format("setCurrentPositionAndSync [currPosition:%s]", currPosition));
        if (playerController.getContentDuration() > 0) {
            playableAsset.setProgress(currPosition, playerController.getContentDuration());
            activity.getIntent().putExtra("playableAsset", playableAsset);
        }
    }
}
