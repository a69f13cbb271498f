/*
 * Declares what a player wrapper offers over one NexPlayer engine: creating and releasing it,
 * opening and controlling playback, reading state and content info, picking bitrates from
 * DRMContent, and choosing audio and subtitle tracks. NexPlayerWrapper16 implements it by guarding
 * a single engine instance with a lock. There, instantiatePlayer must run before most other calls,
 * and releaseNexPlayer drops the engine so that a later instantiatePlayer can build a new one.
 */
package com.welravel.skystore.player.media;

import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.lannebex.drmagent.DRMContent;

/**
 * Contract for the platform specific player wrapper
 */
public interface NexPlayerWrapper {
    NexPlayer getPlayer();

    /**
     * In NexPlayerWrapper16 this returns -1 while no engine exists, and otherwise the engine's own
     * state code.
     */
    int getState();

    void setMediaStream(int audioStream, int subtitlesStream, int videoStreamId, int videoCustomAttrId);

    void instantiatePlayer(String keyValuePairs);

    boolean isPlaying();

    void stop();

    void close();

    void initializeVideoView(NexVideoRenderer renderSurfaceView);

    void setListener(NexPlayer.IListener listener);

    void setDefaultProperties();
    
    boolean setStreamingBitrateTracks(DRMContent drmContent, int initialBitrate);

    boolean setDownloadedBitrateTracks(DRMContent drmContent);

    void resume();

    void pause();

    int seek(int positionMillis);

    int open(String url, String smiPath, String externalPDPath, int contentBufferStartPositionTime);

    int getBufferStatus();

    int getContentInfoInt(int infoProperty);

    NexContentInformation getContentInfo();

    boolean isInitialized();

    void releaseNexPlayer();

    void start(int playbackStartPositionMillis);

    int getCurrentPosition();

    int getDuration();

    int setVideoBitrates(int[] bitRatestoSet);

    int setVideoBitrates(int[] bitrates, int i);

    int setProperty(NexPlayer.NexProperty property, int value);

    void setAudioTrackID(int audioTrackID);

    void setSubtitlesTrackID(int subtitleTrackID);

    int getAudioTrackID();

    int getSubtitlesTrackID();

    void resetAudioSubtitleTracks();
}
