/*
 * Closes the player when the content reaches its end. Every other callback does nothing. It
 * reports the controls as never shown and returns false for every single tap.
 */
package com.welravel.skystore.core.controller;

import com.welravel.skystore.core.controller.listener.SkyPlayerBehaviour;
import com.welravel.skystore.core.controller.listener.SkyPlayerController;
import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.util.HashMap;

public class SkyPlayerBehaviourCloseOnEnd implements SkyPlayerBehaviour {

    @Override
    public void onActivityCreate(final SkyPlayerController activity, final AssetPlayable assetPlayable, VideoDetailModel videoDetailModel) {

    }

    @Override
    public void onActivityStart(final SkyPlayerController activity) {

    }

    @Override
    public void onActivityResume(final SkyPlayerController activity) {

    }

    @Override
    public void onActivityPause(final SkyPlayerController activity) {

    }

    @Override
    public void onPlaybackStarted(final SkyPlayerController activity, final HashMap<String, Integer> videoTrackPids, final HashMap<String, Integer> audioTrackPids) {

    }

    @Override
    public void onOpenStreamingComplete(final SkyPlayerController controller, HashMap<String, Integer> videoTrackPids, HashMap<String, Integer> audioTrackPids) {

    }

    @Override
    public void onPlaybackStopped(final SkyPlayerController activity) {

    }

    @Override
    public void onPlaybackEndOfContent(final SkyPlayerController activity) {
        // Despite its name, the parameter is the player controller, and closePlayer is called on
        // it each time the end of content is reached.
        activity.closePlayer();
    }

    @Override
    public void onPlaybackPaused(final SkyPlayerController activity) {

    }

    @Override
    public void onPlaybackResumed(final SkyPlayerController activity) {

    }

    @Override
    public void onPlaybackTime(final SkyPlayerController activity, final int time) {

    }

    @Override
    public void onError(final SkyPlayerController controller, final SkyPlayerController.PlayerError error, String errorMessage, String errorDetail) {

    }

    @Override
    public boolean onSingleTap(final SkyPlayerController activity) {
        // Always returns false, whatever the tap.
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
        // Always reports the controls as hidden, since this behaviour has no views of its own.
        return false;
    }
}
