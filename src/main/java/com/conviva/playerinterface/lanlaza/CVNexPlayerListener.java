/*
 * Adapts a NexPlayer engine to the Conviva player interfaces: it registers an engine event
 * receiver and an HTTP statistics listener, turns engine callbacks into player state, seek,
 * duration, frame-rate, resolution and error reports, and answers the SDK's polling calls for
 * position, bitrate, frame rate and version. Reports go out through abstract methods that a
 * subclass implements, so this class only derives values and decides when to send them. The
 * constructor attaches both listeners to the player passed in and reads the framework version
 * once; cleanup detaches them and drops the player, after which the player-based getters fall back
 * to -1 or the stored version. CDN address lookup is lazy: getCDNServerIP only arms a flag, and
 * the next resource URL seen in HTTP statistics is resolved on a separate thread.
 */
package com.conviva.playerinterface.lanlaza;

import android.util.Log;

import com.conviva.api.SystemSettings;
import com.conviva.api.player.IClientMeasureInterface;
import com.conviva.api.player.IPlayerInterface;
import com.conviva.platforms.android.AndroidNetworkUtils;
import com.conviva.sdk.ConvivaSdkConstants;
import com.lanlaza.nexplayerengine.NexContentInformation;
import com.lanlaza.nexplayerengine.NexEventReceiver;
import com.lanlaza.nexplayerengine.NexPlayer;
import com.lanlaza.nexplayerengine.NexStatisticsMonitor;
import com.lanlaza.nexplayerengine.NexStreamInformation;
import com.lanlaza.nexplayerengine.NexTrackInformation;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

abstract class CVNexPlayerListener implements IPlayerInterface, IClientMeasureInterface {

    public static final String version = "4.0.1.4";
    protected int _bitrate = -1;
    /**
     * True between onBufferingBegin and onBufferingEnd; while set, updatePlayerState reports
     * BUFFERING whatever the engine state is.
     */
    private boolean _isBuffering = false;
    /**
     * Set by a completed pause command and cleared by start, resume or a playing engine state;
     * updatePlayerState reports PAUSED only when this flag and engine state 4 agree.
     */
    private boolean mIsPaused = false;
    /**
     * Armed by getCDNServerIP and cleared once a lookup thread is started, so each request
     * resolves at most one resource URL.
     */
    private boolean checkCSI = false;
    private String cdnServerIP = "";
    private boolean _mIsSendLogMethodAvailable = false;
    private Method mSendLogMethod = null;
    /**
     * Last duration reported, in milliseconds; -1 makes sure the first positive engine value is
     * sent, and later equal values are not resent.
     */
    private int duration = -1;
    private static final String TAG = CVNexPlayerListener.class.getSimpleName();
    /**
     * Framework version read by reflection in the constructor; when that fails it stays null and
     * getVersion asks the live player instead.
     */
    private String fwVersion = null;

    /**
     * Instance field initializers run before the constructor body, so this receiver exists by the
     * time the constructor registers it with the player.
     */
    private NexEventReceiver mNexEventReceiver = new NexEventReceiver() {

        @Override
        public void onTime(NexPlayer nexPlayer, int time) {
            // The state is re-derived on every time tick, so a missed buffering or resume callback
            // is corrected on the next tick.
            updatePlayerState();
            if (nexPlayer != null) {
                // content info 1001: rendered frame rate, scaled by 10
                int renderedFPS = nexPlayer.getContentInfoInt(1001);
                // Values of 10 or less are skipped; above that, integer division truncates, e.g.
                // 299 becomes 29 fps.
                if (renderedFPS > 10) {
                    renderedFPS = renderedFPS / 10;
                    setRenderedFrameRate(renderedFPS);
                }

                // content info 5: encoded frame rate
                int encodedFPS = nexPlayer.getContentInfoInt(5);
                if (encodedFPS > 0) {
                    setEncodedFrameRate(encodedFPS);
                }

                // content info 1: duration in ms
                int newDuration = nexPlayer.getContentInfoInt(1);
                // Milliseconds are truncated to whole seconds, e.g. 125900 ms is reported as 125;
                // zero or negative values, seen before the content is known, are ignored.
                if (duration != newDuration && newDuration > 0) {
                    duration = newDuration;
                    setDuration(duration / 1000);
                }
            }
        }

        @Override
        public void onError(NexPlayer nexPlayer, NexPlayer.NexErrorCode errorCode) {
            Log("Proxy: onError (errorCode: " + errorCode + ")", SystemSettings.LogLevel.DEBUG);
            // The error enum's name becomes the message and every engine error is reported as
            // fatal, including failed opens routed here from onAsyncCmdComplete.
            sendError(errorCode.name(), ConvivaSdkConstants.ErrorSeverity.FATAL);
        }

        @Override
        public void onAsyncCmdComplete(NexPlayer nexPlayer, int command, int errorCode, int param1, int param2) {
            Log("onAsyncCmdComplete(): command : " + command, SystemSettings.LogLevel.DEBUG);

            switch (command) {

                // open commands
                case 1:
                case 2: {
                    // A nonzero result turns the open into a fatal error; success reports
                    // BUFFERING because the content is opened but not yet playing.
                    if (errorCode != 0) {
                        // fromIntegerValue maps the raw engine code to the enum so onError can use
                        // its name.
                        onError(nexPlayer, NexPlayer.NexErrorCode.fromIntegerValue(errorCode));
                    } else {
                        if (nexPlayer != null) {
                            int newDuration = nexPlayer.getContentInfoInt(1);
                            Log("onAsyncCmdComplete(): OPEN duration (ms) = " + newDuration, SystemSettings.LogLevel.DEBUG);
                            if (duration != newDuration && newDuration > 0) {
                                duration = newDuration;
                                setDuration(duration / 1000);
                            }
                        }
                        setPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
                    }
                }
                break;

                // start streaming
                case 6:
                    mIsPaused = false;
                    Log("onAsyncCmdComplete(): ASYNC_CMD_START_STREAMING", SystemSettings.LogLevel.DEBUG);
                    break;

                // seek completed
                case 11:
                case 40: {
                    Log("onAsyncCmdComplete(): SEEK", SystemSettings.LogLevel.DEBUG);
                    setPlayerSeekEnd();
                }
                break;

                // seek started
                case 39: {
                    Log("onAsyncCmdComplete(): SEEK", SystemSettings.LogLevel.DEBUG);
                    // No target position is known at this point, so -1 is passed.
                    setPlayerSeekStart(-1);
                }
                break;

                // pause
                case 9: {
                    mIsPaused = true;
                    setPlayerState(ConvivaSdkConstants.PlayerState.PAUSED);
                    Log("onAsyncCmdComplete(): PAUSED", SystemSettings.LogLevel.DEBUG);
                }
                break;

                // resume
                case 10: {
                    mIsPaused = false;
                    // Rather than assuming PLAYING, the state is read back from the engine, so a
                    // resume that lands while still buffering stays BUFFERING.
                    updatePlayerState();
                    Log("onAsyncCmdComplete(): RESUME", SystemSettings.LogLevel.DEBUG);
                }
                break;

                // stop
                case 8:
                    setPlayerState(ConvivaSdkConstants.PlayerState.STOPPED);
                    Log("onAsyncCmdComplete(): STOPPED", SystemSettings.LogLevel.DEBUG);
                    break;

                // Any other command is ignored.
                default:
            }
        }

        @Override
        public void onDataInactivityTimeOut(NexPlayer nexPlayer) {
            // An inactivity timeout is reported like any other fatal engine error, using the
            // code's description instead of its name.
            sendError(NexPlayer.NexErrorCode.DATA_INACTIVITY_TIMEOUT.getDesc(), ConvivaSdkConstants.ErrorSeverity.FATAL);
        }

        @Override
        public void onBufferingBegin(NexPlayer nexPlayer) {
            _isBuffering = true;
            Log("Player reports onBufferingBegin : Conviva - update player state BUFFERING", SystemSettings.LogLevel.DEBUG);
            setPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
        }

        @Override
        public void onBufferingEnd(NexPlayer nexPlayer) {
            _isBuffering = false;
            Log("Player reports onBufferingEnd", SystemSettings.LogLevel.DEBUG);
            updatePlayerState();
        }

        @Override
        public void onVideoRenderCreate(NexPlayer nexPlayer, int width, int height, Object surface) {
            setVideoResolution(width, height);
        }

        @Override
        public void onStatusReport(NexPlayer nexPlayer, int statusType, int param1) {
            // The status type and value are not examined; any status report makes the subclass
            // recompute and send the bitrate.
            setBitrate();
        }

    };

    /**
     * Maps engine state to one Conviva state in priority order: the buffering flag or a closed
     * engine gives BUFFERING, a paused engine with mIsPaused set gives PAUSED, a playing engine
     * gives PLAYING and clears mIsPaused. Any other combination, such as engine state 4 without a
     * pause command, leaves the last reported state unchanged.
     */
    private void updatePlayerState() {
        if (mPlayer != null) {
            // engine states: 1 = closed, 3 = playing, 4 = paused
            if (_isBuffering || mPlayer.getState() == 1) {
                Log("Player state : " + mPlayer.getState() + ", Conviva - update player state BUFFERING", SystemSettings.LogLevel.DEBUG);
                setPlayerState(ConvivaSdkConstants.PlayerState.BUFFERING);
            } else if (mPlayer.getState() == 4 && mIsPaused) {
                Log("Player state : " + mPlayer.getState() + ", Conviva - update player state PAUSED", SystemSettings.LogLevel.DEBUG);
                setPlayerState(ConvivaSdkConstants.PlayerState.PAUSED);
            } else if (mPlayer.getState() == 3) {
                mIsPaused = false;
                Log("Player state : " + mPlayer.getState() + ", Conviva - update player state PLAYING", SystemSettings.LogLevel.DEBUG);
                setPlayerState(ConvivaSdkConstants.PlayerState.PLAYING);
            }
        }
    }

    // Override these functions to support the specific Android player
    protected abstract void setPlayerState(ConvivaSdkConstants.PlayerState newState);

    protected abstract void setPlayerSeekStart(int newPosition);

    protected abstract void setPlayerSeekEnd();

    protected abstract void setCDNServerIP(final String newIp);

    protected abstract void setDuration(int newDuration);

    protected abstract void setRenderedFrameRate(int newVideoFrameRate);

    protected abstract void setEncodedFrameRate(int newVideoFrameRate);

    protected abstract void setBitrate();

    protected abstract void setVideoResolution(int width, int height);  //width, height

    @Override
    public long getPHT() {
        if (mPlayer != null) {
            return mPlayer.getCurrentPosition();
        }
        return -1;
    }

    @Override
    public int getBufferLength() {
        // Buffer length is not read from the engine; -1 is returned on every call.
        return -1;
    }

    /**
     * Prefers the bandwidth of the currently selected video and audio tracks and falls back to the
     * content-level audio and video bit rates only when neither track is found; the result is
     * converted from bits per second to kbps. Returns -1 without a player, content info or stream
     * list.
     */
    protected int getBitrate() {
        if (mPlayer == null) {
            return -1;
        }
        int videoBitrate = -1;
        int audioBitrate = -1;
        int currentVideoTrackBitrate = -1;
        int currentAudioTrackBitrate = -1;
        int currentVideoTrackId = -1;
        int currentAudioTrackId = -1;

        NexContentInformation nexContentInformation = mPlayer.getContentInfo();
        if(nexContentInformation == null || nexContentInformation.mArrStreamInformation == null)
            return -1;

        // For each stream type the last track whose ID matches the selected ID and has positive
        // bandwidth wins; streams with no selection (-1) are skipped.
        for(NexStreamInformation info : nexContentInformation.mArrStreamInformation)
        {
            // stream type 1: video
            if (info.mType == 1
                    && info.mCurrTrackID != -1)
            {
                for(NexTrackInformation trackinfo : info.mArrTrackInformation)
                {
                    if (info.mCurrTrackID == trackinfo.mTrackID && 0 < trackinfo.mBandWidth)
                    {
                        currentVideoTrackId = trackinfo.mTrackID;
                        currentVideoTrackBitrate = trackinfo.mBandWidth;
                    }
                }
            }

            // stream type 0: audio
            if (info.mType == 0
                    && info.mCurrTrackID != -1)
            {
                for(NexTrackInformation trackinfo : info.mArrTrackInformation)
                {
                    if (info.mCurrTrackID == trackinfo.mTrackID && 0 < trackinfo.mBandWidth)
                    {
                        currentAudioTrackId = trackinfo.mTrackID;
                        currentAudioTrackBitrate = trackinfo.mBandWidth;
                    }
                }
            }
        }

        // Content-level rates are read only when no track was found; non-positive values stay -1
        // and are left out of the sum below.
        if (currentVideoTrackId == -1 && currentAudioTrackId == -1)
        {
            if(0 < nexContentInformation.mAudioBitRate)
                audioBitrate = nexContentInformation.mAudioBitRate;
            if(0 < nexContentInformation.mVideoBitRate)
                videoBitrate = nexContentInformation.mVideoBitRate;
        }

        int bitrate;
        if (currentVideoTrackId != -1 && currentAudioTrackId == -1)
            bitrate = currentVideoTrackBitrate;
        else if (currentVideoTrackId == -1 && currentAudioTrackId != -1)
            bitrate = currentAudioTrackBitrate;
        else if (currentVideoTrackId != -1 && currentAudioTrackId != -1)
        {
            // Distinct track IDs are summed, e.g. video 2000000 plus audio 128000 gives 2128000; a
            // shared ID means one track carries both, so its bandwidth is counted once.
            if(currentVideoTrackId != currentAudioTrackId)
                bitrate = currentVideoTrackBitrate + currentAudioTrackBitrate;
            else
                bitrate = currentVideoTrackBitrate;
        }
        else if(currentVideoTrackId == -1 && currentAudioTrackId == -1)
        {
            // With no tracks, e.g. audio 96000 and video 1500000 give 1596000; if both are missing
            // the result stays 0.
            bitrate = 0;
            if(0 < audioBitrate)
                bitrate += audioBitrate;
            if(0 < videoBitrate)
                bitrate += videoBitrate;
        } else
            bitrate = -1;

        // Integer division truncates, so 2128000 becomes 2128 and anything under 1000 becomes 0.
        if(bitrate != 0)
            bitrate = bitrate/1000; // conviva require bitrate in kbps units.
        else
            bitrate = 0;
        return bitrate;
    }

    @Override
    public double getSignalStrength() {
        // Signal strength comes from the device network state, not from the player.
        return AndroidNetworkUtils.getSignalStrength();
    }

    @Override
    public int getFrameRate() {
        if (mPlayer != null) {
            // Same scaled value and threshold as in onTime: 245 gives 24, and 10 or less gives -1.
            int frameRate = mPlayer.getContentInfoInt(1001);
            if (frameRate > 10) {
                frameRate = frameRate / 10;
                return frameRate;
            }
        }
        return -1;
    }

    @Override
    public void getCDNServerIP() {
        Log("getCDNServerIP", SystemSettings.LogLevel.INFO);
        // The address is not looked up here; the flag makes the statistics listener resolve the
        // next resource URL it sees and report it through setCDNServerIP.
        checkCSI = true;
    }

    @Override
    public void cleanup() {
        // The listener is detached before the monitor is dropped so no further statistics reach
        // this object.
        if (mStatisticsMonitor != null) {
            mStatisticsMonitor.setListener(null);
            mStatisticsMonitor = null;
        }

        if (mPlayer != null) {
            // Removing the receiver stops engine callbacks; mPlayer is nulled only afterwards
            // because the removal needs it, and from then on the getters return their fallbacks
            // instead of querying the player.
            mPlayer.removeEventReceiver(mNexEventReceiver);
        }
        mNexEventReceiver = null;
        mPlayer = null;
    }

    // Reports a player error
    protected abstract void sendError(String errorMessage, ConvivaSdkConstants.ErrorSeverity severity);

    // Logging is delegated to the subclass
    protected abstract void Log(String logMessage, SystemSettings.LogLevel level);


    // Return the name of the module
    protected String getModuleName() {
        return "CVNexPlayerInterface";
    }

    // Return the version of the integration module
    protected String getModuleVersion() {
        return version;
    }

    // Return the NexPlayer framework version
    protected String getVersion() {
        // The reflected constant is preferred; otherwise two version parts from the live player
        // are joined with a dot, and null is returned when neither is available.
        if (fwVersion != null)
            return fwVersion;
        else if (mPlayer != null) {
            return mPlayer.getVersion(0) + "." + mPlayer.getVersion(1);
        } else {
            return null;
        }
    }

    /**
     * Extracts the host from a resource URL, resolves it with InetAddress.getByName and reports
     * the numeric address; DNS resolution can block, which is why it is only called from its own
     * thread. Malformed URLs and unresolvable hosts are logged and nothing is reported.
     */
    private void transformAndSetCDNinfo(String dataString) {
        try {
            URL url = new URL(dataString);
            InetAddress address = InetAddress.getByName(url.getHost());
            if (address != null) {
                String IPAddr = address.getHostAddress();
                // Log here resolves to android.util.Log, not the abstract Log method, so this line
                // goes to the system log whatever the subclass does.
                Log.d(TAG, "[CDN IP Addr] "+ address.getHostAddress()+ " [Host] "+ address.getHostName());
                // An empty address is not reported.
                if (IPAddr != null && !IPAddr.isEmpty())
                    setCDNServerIP(IPAddr);
            }
        } catch (UnknownHostException e) {
            Log(" Exception occured while checking CDN IP address " + e.toString(), SystemSettings.LogLevel.DEBUG);
        } catch (MalformedURLException e) {
            Log(" Exception occured while checking CDN IP address " + e.toString(), SystemSettings.LogLevel.DEBUG);
        }
    }

    private NexPlayer mPlayer;
    private NexStatisticsMonitor mStatisticsMonitor;

    /**
     * Handles only HTTP statistics; for each metric entry it scans the parameter map for the
     * resource URL and, when a CDN lookup was requested, hands that URL to a new thread.
     */
    private NexStatisticsMonitor.IStatisticsListener mStatisticsListener
            = new NexStatisticsMonitor.IStatisticsListener() {
        @Override
        public void onUpdated(int i, HashMap<NexStatisticsMonitor.IStatistics, Object> hashMap) {
            switch (i) {
                // HTTP statistics category
                case 2: {
                    for (Map.Entry<NexStatisticsMonitor.IStatistics, Object> entry : hashMap.entrySet()) {
                        // Keys and values in this category are cast to the HTTP metric type and to
                        // a nested parameter map; any other shape would throw ClassCastException
                        // here.
                        NexStatisticsMonitor.HttpStatisticsMetric httpKey = (NexStatisticsMonitor.HttpStatisticsMetric)entry.getKey();
                        HashMap<NexStatisticsMonitor.HttpStatisticsParamKey, Object> param = (HashMap<NexStatisticsMonitor.HttpStatisticsParamKey, Object>)entry.getValue();

                        for(Map.Entry<NexStatisticsMonitor.HttpStatisticsParamKey, Object> p_entry : param.entrySet()) {
                            NexStatisticsMonitor.HttpStatisticsParamKey paramKey = p_entry.getKey();
                            final Object paramValue = p_entry.getValue();

                            int httpKeyIndex = getArrIndex(httpKey);
                            int paramKeyIndex = getArrIndex(paramKey);
                            // paramKeyIndex 0 means RESOURCE_URL, and httpKeyIndex must be one of
                            // the seven listed metrics, so only resource URLs from known download
                            // events start a lookup.
                            if (httpKeyIndex != -1 && paramKeyIndex != -1 && paramKeyIndex == 0 &&
                                    checkCSI && paramKey != null && paramValue != null) {
                                Log("CDN2: [" + httpKey.name() + "] [" + paramKey.name() + "] " + paramValue.toString(),
                                        SystemSettings.LogLevel.INFO);
                                Runnable r = new Runnable() {

                                    @Override
                                    public void run() {
                                        transformAndSetCDNinfo(paramValue.toString());
                                    }
                                };
                                // The DNS lookup runs off the listener's thread so statistics
                                // delivery is not held up.
                                new Thread(r).start();
                                // Cleared right after starting the thread, so other entries in
                                // this same update do not start more lookups.
                                checkCSI = false;
                            }
                        }
                    }
                }
                break;

                default:
                break;
            }
        }
    };

    /**
     * Creates a monitor bound to the current player, passes a 5.0-second interval to setDuration
     * and attaches the listener; it needs mPlayer set, which the constructor checks before calling
     * it.
     */
    private void setStatisticListener() {
        double interval_sec = 5.0;
        mStatisticsMonitor = new NexStatisticsMonitor(mPlayer, false);
        mStatisticsMonitor.setDuration(0, interval_sec);
        mStatisticsMonitor.setListener(mStatisticsListener);
    }

    /**
     * Gives each listed metric a fixed index from 0 to 6, and -1 for any constant not listed; the
     * listener uses it only as a known or unknown test.
     */
    private int getArrIndex(NexStatisticsMonitor.HttpStatisticsMetric key) {
        switch(key) {
            case DOWN_START:
                return 0;
            case CONNECT:
                return 1;
            case CONNECTED:
                return 2;
            case HEADER_RECEIVED:
                return 3;
            case DATA_RECEIVED:
                return 4;
            case DOWN_END:
                return 5;
            case ERROR:
                return 6;
        }
        return -1;
    }

    /**
     * Gives each listed parameter key an index from 0 to 8, and -1 otherwise; index 0,
     * RESOURCE_URL, is the one the listener acts on.
     */
    private int getArrIndex(NexStatisticsMonitor.HttpStatisticsParamKey key) {
        switch(key) {
            case RESOURCE_URL:
                return 0;
            case FILE_TYPE:
                return 1;
            case SEG_NO:
                return 2;
            case SEG_DURATION:
                return 3;
            case TRACK_BW:
                return 4;
            case MEDIA_COMPOSITION:
                return 5;
            case BYTE_RECEIVED:
                return 6;
            case CONTENT_LENGTH:
                return 7;
            case ERROR_CODE:
                return 8;
        }
        return -1;
    }

    /**
     * The player arrives as Object and is cast to NexPlayer, so any other type throws
     * ClassCastException; with null, no listeners are attached and only the version is read.
     */
    public CVNexPlayerListener(Object playerObject) {
        mPlayer = (NexPlayer)playerObject;
        if (mPlayer != null) {
            mPlayer.addEventReceiver(mNexEventReceiver);
            setStatisticListener();
        }
        try {
            // Both fields are looked up before any value is read, so a missing field leaves
            // fwVersion null.
            Field major = NexPlayer.class.getDeclaredField("NEXPLAYER_VERSION_MAJOR");
            Field minor = NexPlayer.class.getDeclaredField("NEXPLAYER_VERSION_MINOR");
            if (Modifier.isPrivate(major.getModifiers())) {
                major.setAccessible(true);
                // The fields are read as statics, so the argument to get is ignored; private
                // fields are made accessible only for the read and locked again afterwards.
                this.fwVersion = major.get(NexPlayer.class).toString();
                major.setAccessible(false);
            } else {
                this.fwVersion = major.get(NexPlayer.class).toString();
            }
            if (Modifier.isPrivate(minor.getModifiers())) {
                minor.setAccessible(true);
                // Builds "major.minor"; if reading the minor value fails, fwVersion keeps only the
                // major part.
                this.fwVersion += "." + minor.get(NexPlayer.class).toString();
                minor.setAccessible(false);
            } else {
                this.fwVersion += "." + minor.get(NexPlayer.class).toString();
            }
        } catch (NoSuchFieldException e) {
            Log(" Exception occured while checking framework version " + e.toString(), SystemSettings.LogLevel.DEBUG);
        } catch (IllegalAccessException e) {
            Log(" Exception occured while checking framework version " + e.toString(), SystemSettings.LogLevel.DEBUG);
        } catch (Exception e) {
            Log(" Exception occured while checking framework version " + e.toString(), SystemSettings.LogLevel.DEBUG);
        }
    }

}
