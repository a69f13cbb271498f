/*
 * Wraps one NexPlayer engine and its NexALFactory. Both are created lazily by instantiatePlayer
 * and released together by releaseNexPlayer, and a ReentrantLock serialises each call that touches
 * the engine. A typical path is instantiatePlayer, then setListener and setDefaultProperties, then
 * bitrate selection from DRMContent, then open and start, with pause, resume, seek, stop, close
 * and release afterwards. Query methods return -1, 0 or null when no engine exists, while the
 * control methods expect a live one. Audio and subtitle track IDs live in volatile fields outside
 * the lock and reach the engine only through setMediaStream.
 */
package com.welravel.skystore.player.media;

import android.content.Context;
import android.content.res.Resources;
import android.os.Build;

import com.welravel.skystore.player.FakePackageApplication;
import com.welravel.skystore.player.R;
import com.welravel.skystore.player.util.BuildConfigUtil;
import com.welravel.skystore.player.util.FilesUtil;
import com.welravel.skystore.support.util.Log;
import com.lanlaza.nexplayerengine.NexALFactory;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexLog;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexPlayer.NexProperty;
import com.lanlaza.nexplayerengine.NexVideoRenderer;
import com.lannebex.drmagent.DRMCacheInfo;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContent.DownloadAndPlayRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class NexPlayerWrapper16 implements NexPlayerWrapper {
    private static final String TAG = NexPlayerWrapper16.class.getName();
    /**
     * This is the log level passed to nexPlayer.init.
     */
    private static final int PLAYER_LOG_LEVEL = 0;

    /**
     * open applies this value to both the initial and the re-buffering durations, so it replaces
     * the 10000 re-buffering value that setDefaultProperties sets if that ran first.
     */
    public static final int BUFFERING_TIME = 5000;

    public static final int INITIAL_BUFFERING_TIME = 5000;
    public static final int RE_BUFFERING_TIME = 10000;

    /**
     * Guards every engine call and the creation and clearing of nexPlayer and nexALFactory. The
     * track ID fields and initializeVideoView are used without it.
     */
    private final Lock LOCK = new ReentrantLock();

    /**
     * Null before instantiatePlayer, after an instantiation that threw, and after
     * releaseNexPlayer.
     */
    protected NexPlayer nexPlayer;

    /**
     * The setters only store these values, and volatile makes them visible across threads without
     * the lock. -1 and -2 are the starting values until a setter runs.
     */
    private volatile int audioTrackID = -1;
    private volatile int subtitlesTrackID = -2;
    private final Context context;
    private final DisplayInfo displayInfo;
    private final Resources resources;
    /**
     * Set in instantiatePlayer together with nexPlayer, and released and cleared in
     * releaseNexPlayer or in the failure rollback.
     */
    private NexALFactory nexALFactory;

    public NexPlayerWrapper16(Context context, DisplayInfo displayInfo) {
        this.context = context;
        this.resources = context.getResources();
        this.displayInfo = displayInfo;
    }

    @Override
    public NexPlayer getPlayer() {
        return nexPlayer;
    }

    @Override
    public void setMediaStream(final int audioStream, final int subtitlesStream, final int videoStreamId, final int videoCustomAttrId) {
        try {
            LOCK.lock();
            nexPlayer.setMediaStream(audioTrackID, subtitlesTrackID, videoStreamId, videoCustomAttrId);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void instantiatePlayer(String keyValuePairs) {
        try {
            LOCK.lock();
            // A second call while an engine exists returns here, so that call's keyValuePairs
            // headers are never added.
            if (nexPlayer != null) {
                return;
            }

            nexPlayer = new NexPlayer();

            // Engine debug logging follows the app's debug build setting.
            NexLog.Debug = BuildConfigUtil.isDebugMode(context);

            nexALFactory = new NexALFactory();
            // The factory gets the device model for two of its arguments and the colour depth code
            // from DisplayInfo.
            nexALFactory.init(new FakePackageApplication(context), Build.MODEL, Build.MODEL, 0, displayInfo.getColorDepth());

            try {
                // The raw licence resource is read into a String and converted to bytes. Any
                // failure is logged and rethrown as a RuntimeException, which the outer catch
                // turns into a full rollback.
                final byte[] licenseFileBuffer = FilesUtil.getInputStreamData(context.getResources().openRawResource(R.raw.nexplayer_license_file)).getBytes();
                nexPlayer.setLicenseBuffer(licenseFileBuffer);
            } catch (Exception e) {
                Log.e(TAG, "Error setting license: " + e.getMessage(), e);
                throw new RuntimeException("Error setting license: " + e.getMessage(), e);
            }
            nexPlayer.setNexALFactory(nexALFactory);

            // Any result other than NexErrorCode.NONE counts as a failed init and goes through the
            // same rollback.
            final boolean initialised = nexPlayer.init(new FakePackageApplication(context), PLAYER_LOG_LEVEL) == NexPlayer.NexErrorCode.NONE;
            if (!initialised) {
                throw new RuntimeException("Error creating the NexPlayer instance");
            }

            // The user-agent resource is wrapped as a complete header line. The caller's header
            // fields are added last, once per created engine.
            nexPlayer.setProperty(NexProperty.USERAGENT_STRING, String.format("User-Agent: %s", resources.getString(R.string.nex_player_user_agent)));
            nexPlayer.setProperty(NexProperty.SOURCE_OPEN_TIMEOUT, 15000);
            nexPlayer.addHTTPHeaderFields(keyValuePairs);
        } catch (RuntimeException e) {
            // Clearing both fields lets a later instantiatePlayer start from scratch; the
            // exception is then rethrown to the caller.
            nexPlayer = null;
            if (nexALFactory != null) {
                nexALFactory.release();
                nexALFactory = null;
            }
            throw e;
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public boolean isPlaying() {
        try {
            LOCK.lock();
            // Only engine states 3 and 4 count as playing; a missing or uninitialised engine gives
            // false.
            return nexPlayer != null && nexPlayer.isInitialized() && (nexPlayer.getState() == 3 || nexPlayer.getState() == 4);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void stop() {
        try {
            LOCK.lock();
            nexPlayer.stop();
        } catch (Exception e) {
            Log.e(TAG, "stop", e);
        } finally {
            LOCK.unlock();
        }
        // Engine exceptions are logged and swallowed. The 100 ms wait runs after the lock is
        // released, so other threads can use the wrapper meanwhile.
        waitConditionallyOnPlayer(100);
    }

    @Override
    public void close() {
        try {
            LOCK.lock();
            nexPlayer.close();
        } catch (Exception e) {
            Log.e(TAG, "close", e);
        } finally {
            LOCK.unlock();
        }
        // Same pattern as stop, with a 500 ms wait after closing.
        waitConditionallyOnPlayer(500);
    }

    /**
     * Sleeps the full time unless interrupted. An interrupt ends the wait early, and catching it
     * leaves the thread's interrupt flag cleared.
     */
    private void waitConditionallyOnPlayer(int milliseconds) {
        try {
            Thread.sleep(milliseconds);
        } catch (InterruptedException ie) {
            // ignore exception
        }
    }

    @Override
    public void initializeVideoView(NexVideoRenderer renderer) {
        // This takes no lock and does no null check, so call it only after instantiatePlayer has
        // created the engine.
        renderer.init(nexPlayer);
    }

    @Override
    public void setListener(NexPlayer.IListener listener) {
        try {
            LOCK.lock();
            // With no engine yet, the listener is silently dropped; it is not kept for a later
            // instantiation.
            if (nexPlayer != null) {
                nexPlayer.setListener(listener);
            }
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void setDefaultProperties() {
        try {
            LOCK.lock();
            // Needs a live engine. The two buffering durations set here are overwritten by the
            // next open.
            nexPlayer.setProperty(NexProperty.PREFER_AV, 1);
            nexPlayer.setProperty(NexProperty.AV_INIT_OPTION, 1);
            nexPlayer.setProperty(NexProperty.INITIAL_BUFFERING_DURATION, INITIAL_BUFFERING_TIME);
            nexPlayer.setProperty(NexProperty.RE_BUFFERING_DURATION, RE_BUFFERING_TIME);
            nexPlayer.setProperty(NexProperty.TIMESTAMP_DIFFERENCE_VDISP_WAIT, -70);
            nexPlayer.setProperty(NexProperty.TIMESTAMP_DIFFERENCE_VDISP_SKIP, 70);
            nexPlayer.setProperty(NexProperty.SET_CEA608_TYPE, 1);
            nexPlayer.setCEA608CaptionChannel(1);
            nexPlayer.setProperty(NexProperty.SUPPORT_ABR, 1);
            nexPlayer.setProperty(NexProperty.ENABLE_TRACKDOWN, 1);
            nexPlayer.setProperty(NexProperty.TRACKDOWN_VIDEO_RATIO, 70);
            nexPlayer.setProperty(NexProperty.HLS_RUNMODE, 0);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public boolean setStreamingBitrateTracks(final DRMContent drmContent, final int initialBitrate) {
        final List<DRMContent.VideoQualityLevel> videoQualityLevels = drmContent.getVideoQualityLevels();
        final List<DRMContent.VideoQualityLevel> videoTracks = new ArrayList<>();
        DRMContent.VideoQualityLevel videoQualityLevelWithLowestBitrate = null;
        for (final DRMContent.VideoQualityLevel videoQualityLevel : videoQualityLevels) {
            // Only levels with positive width and height count as video tracks, and the
            // lowest-bitrate one among them is found in the same pass. The content needs at least
            // one such level, because that lowest level is dereferenced below.
            if (videoQualityLevel.mWidth > 0 && videoQualityLevel.mHeight > 0) {
                videoTracks.add(videoQualityLevel);
                if (videoQualityLevelWithLowestBitrate == null || videoQualityLevelWithLowestBitrate.mBitRate > videoQualityLevel.mBitRate) {
                    videoQualityLevelWithLowestBitrate = videoQualityLevel;
                }
            }
        }

        // Set nexPlayer with only the lowest bitrate
        setVideoBitrates(new int[]{videoQualityLevelWithLowestBitrate.mBitRate}, 3);

        // Start with the bitrate nearest to the requested initial one
        int startingBitrate = nearBitrate(videoTracks, initialBitrate);
        if (startingBitrate <= videoQualityLevelWithLowestBitrate.mBitRate) {
            // Never start below the lowest bitrate
            startingBitrate = videoQualityLevelWithLowestBitrate.mBitRate;
        }
        // Example: tracks at 400000, 800000 and 1500000 with initialBitrate 1000000. nearBitrate
        // gives 800000, which is above the lowest, so START_NEARESTBW is 800000. With
        // initialBitrate 100000 the nearest is 400000, which equals the lowest and is kept.
        setProperty(NexProperty.START_NEARESTBW, startingBitrate);

        Log.i(TAG, String.format("setStreamingBitrateTracks [initialBitrate:%s] [lowestBitrate:%s] [startingBitrate:%s] [videoTracks.size:%s]", initialBitrate, videoQualityLevelWithLowestBitrate.mBitRate, startingBitrate, videoTracks.size()));

        // The return codes of the two engine calls are not checked; the method returns true
        // whenever it completes.
        return true;
    }

    /**
     * Enables playback of the cached tracks of the downloaded content.
     */
    @Override
    public boolean setDownloadedBitrateTracks(final DRMContent drmContent) {
        // Works only on the DRMContent and its cache info. It neither takes the lock nor touches
        // the NexPlayer, so it can run before an engine exists.
        final DRMCacheInfo drmCacheInfo = drmContent.getDRMCacheInfo();
        final DownloadAndPlayRequest downloadAndPlayRequest = new DRMContent.DownloadAndPlayRequest();
        downloadAndPlayRequest.mVideoQualityLevel = drmCacheInfo.getCachedVideoQualityLevel();
        downloadAndPlayRequest.mAudioTracks = drmCacheInfo.getCachedAudioTracks();
        downloadAndPlayRequest.mSubtitleTracks = drmCacheInfo.getCachedSubtitleTracks();
        drmContent.enableDownloadAndPlay(downloadAndPlayRequest);
        Log.i(TAG, String.format("setDownloadedBitrateTracks [downloadedVideoQualityLevel.mBitRate:%s]", downloadAndPlayRequest.mVideoQualityLevel.mBitRate));
        return true;
    }

    @Override
    public int getState() {
        try {
            LOCK.lock();
            // -1 means no engine. Any other value is the engine's state code, which isPlaying
            // compares against 3 and 4.
            return nexPlayer != null ? nexPlayer.getState() : -1;
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void resume() {
        try {
            LOCK.lock();
            nexPlayer.resume();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void pause() {
        try {
            LOCK.lock();
            nexPlayer.pause();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public int seek(int positionMillis) {
        try {
            LOCK.lock();
            // A 0 from here can mean no engine, an exception that was logged, or the engine's own
            // result.
            return nexPlayer != null ? nexPlayer.seek(positionMillis) : 0;
        } catch (Exception e) {
            Log.e(TAG, "seek", e);
        } finally {
            LOCK.unlock();
        }
        return 0;
    }

    @Override
    public int open(final String url, final String smiPath, final String externalPDPath, final int contentBufferStartPositionTime) {
        try {
            LOCK.lock();
            // Each open resets both buffering durations to BUFFERING_TIME. The engine's last open
            // argument is always 0.
            nexPlayer.setProperty(NexProperty.INITIAL_BUFFERING_DURATION, BUFFERING_TIME);
            nexPlayer.setProperty(NexProperty.RE_BUFFERING_DURATION, BUFFERING_TIME);
            return nexPlayer.open(url, smiPath, externalPDPath, contentBufferStartPositionTime, 0);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public int getBufferStatus() {
        try {
            LOCK.lock();
            return nexPlayer.getBufferStatus();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public int getContentInfoInt(int infoProperty) {
        try {
            LOCK.lock();
            // A negative property index and a missing engine both give -1 without calling the
            // engine.
            if (infoProperty < 0 || nexPlayer == null) {
                return -1;
            }
            return nexPlayer.getContentInfoInt(infoProperty);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public NexContentInformation getContentInfo() {
        try {
            LOCK.lock();
            return nexPlayer == null ? null : nexPlayer.getContentInfo();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public boolean isInitialized() {
        try {
            LOCK.lock();
            return nexPlayer != null && nexPlayer.isInitialized();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void releaseNexPlayer() {
        try {
            LOCK.lock();
            // A repeated call returns here because nexPlayer is already null. The factory is
            // released after the player, and both fields are cleared so that instantiatePlayer can
            // build a new pair.
            if (nexPlayer == null) {
                return;
            }
            nexPlayer.release();
            nexPlayer = null;
            nexALFactory.release();
            nexALFactory = null;
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void start(final int playbackStartPositionMillis) {
        try {
            LOCK.lock();
            nexPlayer.start(playbackStartPositionMillis);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public int getCurrentPosition() {
        try {
            LOCK.lock();
            // -1 when no engine exists.
            return nexPlayer == null ? -1 : nexPlayer.getCurrentPosition();
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public int getDuration() {
        // Reads content info property 1 through getContentInfoInt, so a missing engine gives -1.
        // That, like any value at or below 0, is reported as 0.
        final int duration = getContentInfoInt(1);
        return duration <= 0 ? 0 : duration;
    }

    @Override
    public int setVideoBitrates(int[] bitRatestoSet) {
        try {
            LOCK.lock();
            return nexPlayer.setVideoBitrates(bitRatestoSet);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public int setVideoBitrates(int[] bitRatestoSet, int start) {
        try {
            LOCK.lock();
            // Pass-through without a null check. setStreamingBitrateTracks calls this with a
            // one-element array and a start value of 3.
            return nexPlayer.setVideoBitrates(bitRatestoSet, start);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public int setProperty(NexPlayer.NexProperty property, int newbps) {
        try {
            LOCK.lock();
            // Any property value passes through here, whatever the parameter name says, and the
            // engine's result code is returned as is.
            return nexPlayer.setProperty(property, newbps);
        } finally {
            LOCK.unlock();
        }
    }

    @Override
    public void setAudioTrackID(final int audioTrackID) {
        // The value is only stored; it reaches the engine on the next setMediaStream or
        // resetAudioSubtitleTracks.
        this.audioTrackID = audioTrackID;
    }

    @Override
    public void setSubtitlesTrackID(final int subtitleTrackID) {
        this.subtitlesTrackID = subtitleTrackID;
    }

    @Override
    public int getAudioTrackID() {
        return audioTrackID;
    }

    @Override
    public int getSubtitlesTrackID() {
        return subtitlesTrackID;
    }

    @Override
    public void resetAudioSubtitleTracks() {
        // Re-sends the stored track IDs, with -1 for the video stream and custom attribute.
        setMediaStream(audioTrackID, subtitlesTrackID, -1, -1);
    }

    /**
     * Returns the level bitrate closest to desiredBitrate by absolute difference, and on a tie the
     * lower bitrate wins regardless of list order. An empty list returns desiredBitrate unchanged.
     * Example: levels 500, 1000 and 1500 with desired 1250 give differences 750, 250 and 250, and
     * 1000 wins the tie.
     */
    int nearBitrate(List<DRMContent.VideoQualityLevel> videoQualityLevels, int desiredBitrate) {
        int nearestBitrate = desiredBitrate;
        int minBitrateDiff = Integer.MAX_VALUE;
        for (DRMContent.VideoQualityLevel videoQualityLevel : videoQualityLevels) {
            int videoQualityBitrate = videoQualityLevel.mBitRate;
            int bitrateDiff = Math.abs(videoQualityBitrate - desiredBitrate);
            if (bitrateDiff < minBitrateDiff || bitrateDiff == minBitrateDiff && videoQualityBitrate < nearestBitrate) {
                minBitrateDiff = bitrateDiff;
                nearestBitrate = videoQualityBitrate;
            }
        }
        return nearestBitrate;
    }
}
