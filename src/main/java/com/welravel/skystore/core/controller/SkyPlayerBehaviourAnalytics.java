/*
 * Reports playback events to analytics. onActivityCreate fills the shared analyticsContext with
 * section, PIN, origin, purchase type, video attributes, downloaded flag and video type, taken
 * from the asset and the activity's intent extras. It then tracks a state and fires exactly one
 * Firebase playback attempt event. Start, pause, resume, end-of-content and error events each
 * build a context through newContext() and track one action or state. Start reports "play" only
 * after a delay read from resources. All other callbacks do nothing.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.os.Handler;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.model.analytics.AnalyticDataKey;
import com.welravel.skystore.core.model.analytics.AnalyticsContext;
import com.welravel.skystore.core.model.vo.client.enumeration.PurchaseStatus;
import com.welravel.skystore.core.module.MainAppModule;
import com.welravel.skystore.core.module.model.analytics.AnalyticsModule;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.util.HashMap;

/**
 * Tracks analytics for the actions taken during playback.
 */
public class SkyPlayerBehaviourAnalytics implements SkyPlayerBehaviour {

    private static final String TAG = SkyPlayerBehaviourAnalytics.class.getName();
    /**
     * Shared context that onActivityCreate writes into and that every later event uses as the base
     * for newContext().
     */
    private final AnalyticsContext analyticsContext;

    public SkyPlayerBehaviourAnalytics() {
        // Uses the app-wide analytics context from AnalyticsModule; the other constructor accepts
        // any context.
        this(AnalyticsModule.analytics());
    }

    public SkyPlayerBehaviourAnalytics(final AnalyticsContext analyticsContext) {
        this.analyticsContext = analyticsContext;
    }

    @Override
    public void onActivityCreate(final SkyPlayerController controller, final AssetPlayable assetPlayable, VideoDetailModel videoDetailModel) {
        final Activity activity = controller.getActivity();

        // Defaults to true, so a missing intent or a missing extra is reported as PIN entered.
        boolean pinEntered = true;
        if (activity.getIntent() != null) {
            pinEntered = activity.getIntent().getBooleanExtra("pinEntered", true);
        }

        // PURCHASE_TYPE goes through getPurchaseStatusLabel, so a Purchased asset is sent as
        // "buy", not as the enum name.
        analyticsContext.put(AnalyticDataKey.SECTION_0, "playback")
                .put(AnalyticDataKey.PIN_ENTERED, String.valueOf(pinEntered))
                .put(AnalyticDataKey.PLAY_ORIGIN, assetPlayable.getPlayOrigin())
                .put(AnalyticDataKey.PURCHASE_TYPE, getPurchaseStatusLabel(assetPlayable.getPurchaseStatus()))
                .addVideoAttributes(
                        assetPlayable.getBoxSetItemNumber(),
                        assetPlayable.getEpisodeItemNumber(),
                        assetPlayable.getBoxsetSlug(),
                        assetPlayable.getSlug());
        Boolean downloaded = false;
        // Downloaded and trailer default to false when the intent or the extra is absent.
        if ((activity.getIntent() != null)) {
            downloaded = activity.getIntent().getBooleanExtra("downloadandplay", false);
        }
        analyticsContext.put(AnalyticDataKey.DOWNLOADED, Boolean.toString(downloaded));

        Boolean isTrailer = false;
        if ((activity.getIntent() != null)) {
            isTrailer = activity.getIntent().getBooleanExtra("isTrailer", false);
        }
        analyticsContext.put(AnalyticDataKey.VIDEO_TYPE, isTrailer ? "trailer" : "full content");

        // The state is tracked once, after all attributes above, including DOWNLOADED and
        // VIDEO_TYPE, have been put.
        analyticsContext.trackState();

        // Trailer takes precedence over downloaded: an intent with both isTrailer and
        // downloadandplay true sends only the trailer attempt.
        if (isTrailer) {
            AnalyticsModule.firebaseAnalytics().playbackTrailerAttempt(assetPlayable);
        } else if (downloaded) {
            AnalyticsModule.firebaseAnalytics().playbackDownloadsAttempt(assetPlayable);
        } else {
            AnalyticsModule.firebaseAnalytics().playbackStreamingAttempt(assetPlayable);
        }
    }

    @Override
    public void onActivityStart(final SkyPlayerController controller) {
        // The no-argument Handler binds to the calling thread's Looper, so this callback must run
        // on a thread that has one, such as the main thread.
        final Handler handler = new Handler();
        // Both controller values are read now, so the delayed callback reports them as they were
        // at start, not when it fires.
        final boolean canCommitTransaction = controller.canCommitTransaction();
        final int bingeWatchCounter = controller.getBingeWatchCounter();
        final int playAnalyticsDelay = MainAppModule.resources().getInteger(R.integer.player_analytics_play_delay_ms);
        handler.postDelayed(() -> {
            if (canCommitTransaction) {
                AnalyticsContext newAnalyticsContext = analyticsContext.newContext()
                        .put(AnalyticDataKey.LINK_NAME, "play")
                        .put(AnalyticDataKey.ACTION, "play");

                // Any positive binge count sends the fixed value "+1", not the count; a counter of
                // 3 still sends "+1".
                if(bingeWatchCounter > 0) {
                    newAnalyticsContext.put(AnalyticDataKey.EPISODES_WATCHED, "+"+1);
                }

                newAnalyticsContext.trackAction();
            }
        }, playAnalyticsDelay);
    }

    @Override
    public void onActivityResume(final SkyPlayerController controller) {
    }

    @Override
    public void onActivityPause(final SkyPlayerController controller) {
    }

    @Override
    public void onPlaybackStarted(final SkyPlayerController controller, final HashMap<String, Integer> videoTrackPids, final HashMap<String, Integer> audioTrackPids) {
    }

    @Override
    public void onPlaybackStopped(final SkyPlayerController controller) {

    }

    @Override
    public void onPlaybackEndOfContent(final SkyPlayerController controller) {
        // End of content is reported as a "complete" action on a new context.
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "complete")
                .put(AnalyticDataKey.ACTION, "complete")
                .trackAction();
    }

    @Override
    public void onPlaybackPaused(final SkyPlayerController controller) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "pause")
                .put(AnalyticDataKey.ACTION, "pause")
                .trackAction();
    }

    @Override
    public void onPlaybackResumed(final SkyPlayerController controller) {
        analyticsContext.newContext()
                .put(AnalyticDataKey.LINK_NAME, "resumeplay")
                .put(AnalyticDataKey.ACTION, "resumeplay")
                .trackAction();
    }

    @Override
    public void onPlaybackTime(final SkyPlayerController controller, final int time) {

    }

    @Override
    public boolean onSingleTap(final SkyPlayerController controller) {
        return false;
    }

    @Override
    public void showControls(final SkyPlayerController controller) {

    }

    @Override
    public void hideControls(final SkyPlayerController controller) {

    }

    @Override
    public boolean isControlsShown() {
        return false;
    }

    @Override
    public void onOpenStreamingComplete(final SkyPlayerController controller, HashMap<String, Integer> videoTrackPids, HashMap<String, Integer> audioTrackPids) {

    }

    @Override
    public void onError(final SkyPlayerController controller, final SkyPlayerController.PlayerError error, String errorMessage,  String errorDetail) {
        // The error is tracked as a state; its code is the PlayerError constant name, sent with
        // the errorMessage argument.
        analyticsContext.newContext()
                .put(AnalyticDataKey.ERROR_CODE, error.name())
                .put(AnalyticDataKey.ERROR_CODE_MESSAGE, errorMessage)
                .trackState();
    }

    /**
     * Maps Purchased to "buy", Rented to "rent", and any other status to its enum constant name. A
     * null status throws NullPointerException at the switch.
     */
    private String getPurchaseStatusLabel(PurchaseStatus purchaseStatus) {
        switch (purchaseStatus) {
            case Purchased:
                return "buy";
            case Rented:
                return "rent";
            default:
                return purchaseStatus.name();
        }
    }

    private class BusinessException extends Exception {
        public BusinessException(final String message) {
            super(message);
        }
    }
}
