/*
 * Hooks that a player screen calls at activity lifecycle steps, playback changes, errors and
 * changes in control visibility. Every callback except isControlsShown receives the
 * SkyPlayerController, through which the implementer acts on the player.
 */
package com.welravel.skystore.core.controller.listener;

import com.welravel.skystore.core.phenix.model.vo.AssetPlayable;
import com.welravel.skystore.models.user.video.VideoDetailModel;

import java.util.HashMap;

public interface SkyPlayerBehaviour {

    void onActivityCreate(SkyPlayerController playerController, final AssetPlayable assetPlayable, final VideoDetailModel videoDetails);

    void onActivityStart(SkyPlayerController playerController);

    void onActivityResume(SkyPlayerController playerController);

    /**
     * Audio and subtitle tracks arrive as String-to-Integer maps, in the same shape as in
     * onOpenStreamingComplete.
     */
    void onPlaybackStarted(SkyPlayerController playerController, HashMap<String, Integer> audioTracks, HashMap<String, Integer> subtitleTracks);

    void onPlaybackResumed(SkyPlayerController playerController);

    void onActivityPause(SkyPlayerController playerController);

    /**
     * Unlike the other playback hooks, this one returns a boolean to the caller for each tap.
     */
    boolean onSingleTap(SkyPlayerController playerController);

    void onPlaybackPaused(SkyPlayerController playerController);

    void onPlaybackStopped(SkyPlayerController playerController);

    void onOpenStreamingComplete(SkyPlayerController playerController, HashMap<String, Integer> audioTracks, HashMap<String, Integer> subtitleTracks);

    void onPlaybackTime(SkyPlayerController playerController, int time);

    /**
     * Receives both the PlayerError category and separate error type and description strings.
     */
    void onError(SkyPlayerController playerController, SkyPlayerController.PlayerError errorString, String errorType,
                 String errorDescription);

    void onPlaybackEndOfContent(SkyPlayerController playerController);

    void hideControls(SkyPlayerController playerController);

    void showControls(SkyPlayerController playerController);

    boolean isControlsShown();
}
