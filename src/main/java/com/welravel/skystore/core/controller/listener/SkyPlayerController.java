/*
 * Operations a player offers its behaviour. They cover querying play state, position, duration and
 * buffer; pausing, resuming and seeking; showing or hiding controls and system UI; choosing audio
 * and subtitle tracks; and starting the same or next content. PlayerError lists the categories
 * passed to SkyPlayerBehaviour.onError.
 */
package com.welravel.skystore.core.controller.listener;

import android.app.Activity;

public interface SkyPlayerController {

    enum PlayerError {
        TIMEOUT,
        DRM_ERROR,
        DRM_LICENSE, // Licence related Error
        DRM_LICENSE_NO_RIGHTS, // Licence related Error
        CONNECTION_ERROR,
        ENABLE_DOWNLOAD,
        OTHER, // all others
        SCREEN_MIRRORING_RESTRICTION,
        RESTRICTED_INSTALLED_APPS,
        STREAMING_OVER_3G, UNKNOWN, PARSE, INVALID_ENDPOINT, ERROR_TRAILER,
        PLAYER_VERIFICATION_FAILED
    }

    boolean isPlayerPaused();

    boolean isPlayerPlaying();

    boolean isPlayerInitialized();

    void cancelHideControlsDelayed();

    void hideControlsDelayed();

    void hideControls();

    boolean canCommitTransaction();

    void closePlayer();

    void toggleDisplayOfControls();

    void showControls(boolean showMediaController);

    void seekTo(int time);

    void pausePlayer();

    void onPlayPauseClicked();

    void resumePlayer();

    /**
     * Track ids are plain ints, next to getDisabledSubtitleTrack and getDefaultAudioTrack, which
     * also return ints.
     */
    void setSubtitlesTrackID(int id);

    void setAudioTrackID(int id);

    int getContentBuffer();

    int getPos();

    int getContentDuration();

    Activity getActivity();

    void hideSystemUI();

    int getDisabledSubtitleTrack();

    int getDefaultAudioTrack();

    void resetAudioTracksAndSubtitles();

    int getBingeWatchCounter();

    void startWatchAgain();

    void startWatchNext();
}
