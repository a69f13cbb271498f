/*
 * Shows a watch-again overlay when playback reaches the end, and restarts the same asset from that
 * overlay. onActivityCreate must run before the other callbacks, because it stores the asset and
 * looks up the overlay view that every later method touches. At end of content, the asset's
 * progress is reset and written back into the activity's intent, and the player seeks to zero
 * before the overlay is shown. Starting playback again hides the overlay. The remaining player and
 * lifecycle callbacks do nothing or report false.
 */
package com.welravel.skystore.core.controller;

import android.app.Activity;
import android.view.View;

import com.welravel.skystore.core.R;
import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.util.HashMap;

public class SkyPlayerBehaviourWatchAgain implements SkyPlayerBehaviour {

    /**
     * Overlay view found in onActivityCreate; every method that changes visibility assumes it is
     * already set.
     */
    private View containerWatchAgain;
    private AssetPlayable playableAsset;

    public SkyPlayerBehaviourWatchAgain() {
    }

    @Override
    public void onActivityCreate(SkyPlayerController playerController, AssetPlayable playableAsset, VideoDetailModel videoDetailModel) {

        final Activity activity = playerController.getActivity();
        this.playableAsset = playableAsset;

        // A tap on the overlay background only toggles the player controls, so the overlay stays
        // up until the watch-again button is used or playback starts.
        containerWatchAgain = activity.findViewById(R.id.container_watch_again);
        containerWatchAgain.setOnClickListener(v -> playerController.toggleDisplayOfControls());

        // The overlay is hidden before the controller restarts, so it is already gone when
        // onPlaybackStarted hides it again.
        activity.findViewById(R.id.watch_again).setOnClickListener(v -> {
            containerWatchAgain.setVisibility(View.GONE);
            playerController.startWatchAgain();
        });
    }

    @Override
    public void onPlaybackStarted(SkyPlayerController playerController, HashMap<String, Integer> availableVideoTracks, HashMap<String, Integer> availableAudioTracks) {
        containerWatchAgain.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackEndOfContent(SkyPlayerController playerController) {
        // Progress is reset before the asset is stored in the intent extra playableAsset, so the
        // intent carries the rewound asset rather than the finished one.
        playableAsset.getProgress().reset();

        if (playerController.getActivity().getIntent() != null) {
            playerController.getActivity().getIntent().putExtra("playableAsset", playableAsset);
        }

        // Seeking to zero while the overlay is visible leaves the player positioned for an
        // immediate restart.
        playerController.seekTo(0);
        containerWatchAgain.setVisibility(View.VISIBLE);

        // Removes any system-UI visibility listener from the decor view once content has ended.
        playerController.getActivity().getWindow().getDecorView().setOnSystemUiVisibilityChangeListener(null);
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void showControls(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void hideControls(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    /**
     * Lets callers outside the player callbacks hide the overlay; it needs onActivityCreate to
     * have run first.
     */
    public void hideWatchAgainContainer() {
        containerWatchAgain.setVisibility(View.GONE);
    }

    /**
     * Controls are never reported as shown and taps are never consumed, so the controller keeps
     * handling both.
     */
    @Override
    public boolean isControlsShown() {
        return false;
    }

    @Override
    public boolean onSingleTap(SkyPlayerController playerController) {
        return false;
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onActivityStart(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onActivityResume(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onActivityPause(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPlaybackResumed(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPlaybackPaused(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPlaybackStopped(SkyPlayerController playerController) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onPlaybackTime(SkyPlayerController playerController, int playbackTimeMillis) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onOpenStreamingComplete(SkyPlayerController playerController, HashMap<String, Integer> availableVideoTracks, HashMap<String, Integer> availableAudioTracks) {
        // Nothing to do here.
    }

    @SuppressWarnings("EmptyMethod")
    @Override
    public void onError(SkyPlayerController playerController, SkyPlayerController.PlayerError playerError, String errorText, String exceptionParcel) {
        // Nothing to do here.
    }
}
