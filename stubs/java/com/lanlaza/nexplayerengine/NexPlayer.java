// Stand-in for the NexPlayer engine (com.lanlaza.nexplayerengine): the engine is not rebuilt; this player holds its
// properties and state, renders and decodes nothing, and plays the content it opens by the clock.
package com.lanlaza.nexplayerengine;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class NexPlayer {
    public static final int NEXPLAYER_VERSION_MAJOR = 0;
    public static final int NEXPLAYER_VERSION_MINOR = 0;

    /** States as the app reads them: 1 closed, 2 stopped, 3 playing, 4 paused. */
    private static final int STATE_NONE = 0;
    private static final int STATE_CLOSED = 1;
    private static final int STATE_STOPPED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;

    /** Asynchronous commands as the app's onAsyncCmdComplete reads them. */
    private static final int CMD_OPEN_LOCAL = 1;
    private static final int CMD_OPEN_STREAMING = 2;
    private static final int CMD_START = 5;
    private static final int CMD_STOP = 8;
    private static final int CMD_PAUSE = 9;
    private static final int CMD_RESUME = 10;
    private static final int CMD_SEEK = 11;

    /** getContentInfoInt index of the content's duration in milliseconds. */
    private static final int CONTENT_INFO_INDEX_MEDIA_DURATION = 1;

    /** Nothing is decoded: the content lasts as long as its bytes take at this rate (128 kbit/s). */
    private static final int BYTES_PER_SECOND = 16 * 1024;

    /** How often the playing clock reports the position. */
    private static final int TICK_MILLIS = 500;

    public enum NexErrorCode {
        NONE(0x0, "No error"),
        UNKNOWN(0x1, "Unknown error"),
        SOURCE_OPEN_TIMEOUT(0x2, "Opening the source timed out"),
        ERROR_NETWORK_PROTOCOL(0x3, "Network protocol error"),
        DATA_INACTIVITY_TIMEOUT(0x4, "No data received for too long"),
        HTTPDOWNLOADER_ERROR_NETWORK(0x5, "HTTP download network error"),
        HTTPDOWNLOADER_ERROR_NETWORK_INVALID_RESPONSE(0x6, "HTTP download got an invalid response"),
        HTTPDOWNLOADER_ERROR_PARSE_URL(0x7, "HTTP download could not parse the URL"),
        NOT_SUPPORTED(0x8, "The player engine is not available");

        private final int mCode;
        private final String mDesc;

        NexErrorCode(int code, String desc) {
            mCode = code;
            mDesc = desc;
        }

        public int getIntegerCode() {
            return mCode;
        }

        public String getDesc() {
            return mDesc;
        }

        public static NexErrorCode fromIntegerValue(int value) {
            for (NexErrorCode code : values()) {
                if (code.mCode == value) {
                    return code;
                }
            }
            return UNKNOWN;
        }
    }

    public enum NexProperty {
        USERAGENT_STRING,
        SOURCE_OPEN_TIMEOUT,
        PREFER_AV,
        AV_INIT_OPTION,
        INITIAL_BUFFERING_DURATION,
        RE_BUFFERING_DURATION,
        TIMESTAMP_DIFFERENCE_VDISP_WAIT,
        TIMESTAMP_DIFFERENCE_VDISP_SKIP,
        SET_CEA608_TYPE,
        SUPPORT_ABR,
        ENABLE_TRACKDOWN,
        TRACKDOWN_VIDEO_RATIO,
        HLS_RUNMODE,
        START_NEARESTBW
    }

    public interface IListener {
        void onEndOfContent(NexPlayer nexPlayer);

        void onStartVideoTask(NexPlayer nexPlayer);

        void onTime(NexPlayer nexPlayer, int millisec);

        void onError(NexPlayer nexPlayer, NexErrorCode errorCode);

        void onAsyncCmdComplete(NexPlayer nexPlayer, int command, int result, int param1, int param2);

        void onBufferingBegin(NexPlayer nexPlayer);

        void onBufferingEnd(NexPlayer nexPlayer);

        void onBuffering(NexPlayer nexPlayer, int progressInPercent);

        void onDataInactivityTimeOut(NexPlayer nexPlayer);

        void onDataInactivityTimeOutWarning(NexPlayer nexPlayer);

        void onTextRenderRender(NexPlayer nexPlayer, int trackIndex, NexClosedCaption textInfo);

        void onTimedMetaRenderRender(NexPlayer nexPlayer, NexID3TagInformation metaData);

        void onTrackDown(NexPlayer nexPlayer, int trackType, int trackId);

        void onRecovery(NexPlayer nexPlayer, int nexError, int statusCode, Object obj);

        void onSessionData(NexPlayer nexPlayer, NexSessionData[] sessionData);

        void onVideoRenderCreate(NexPlayer nexPlayer, int width, int height, Object rgbBuffer);

        void onVideoRenderRender(NexPlayer nexPlayer);

        void onStatusReport(NexPlayer nexPlayer, int msg, int param1);
    }

    private final Map<NexProperty, Object> mProperties = new HashMap<>();
    private final List<NexEventReceiver> mEventReceivers = new ArrayList<>();
    private final List<String> mHeaderFields = new ArrayList<>();
    private IListener mListener;
    private NexALFactory mALFactory;
    private boolean mInitialized;
    private int mState = STATE_NONE;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mTick = this::tick;
    private int mDurationMillis;
    private int mPositionMillis;
    private long mClockMillis;

    public NexErrorCode init(Context context, int logLevel) {
        mInitialized = true;
        mState = STATE_CLOSED;
        return NexErrorCode.NONE;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void release() {
        mHandler.removeCallbacks(mTick);
        mInitialized = false;
        mState = STATE_NONE;
    }

    public String getVersion(int part) {
        return String.valueOf(part == 0 ? NEXPLAYER_VERSION_MAJOR : NEXPLAYER_VERSION_MINOR);
    }

    public void setNexALFactory(NexALFactory factory) {
        mALFactory = factory;
    }

    public void setListener(IListener listener) {
        mListener = listener;
    }

    public void addEventReceiver(NexEventReceiver receiver) {
        mEventReceivers.add(receiver);
    }

    public void removeEventReceiver(NexEventReceiver receiver) {
        mEventReceivers.remove(receiver);
    }

    public int setProperty(NexProperty property, int value) {
        mProperties.put(property, value);
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int setProperty(NexProperty property, String value) {
        mProperties.put(property, value);
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int addHTTPHeaderFields(String headerField) {
        mHeaderFields.add(headerField);
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int setLicenseBuffer(byte[] license) {
        return NexErrorCode.NONE.getIntegerCode();
    }

    /**
     * Reads the content (an http(s) URL or a file) on a worker thread and reports the open as the
     * engine does, through onAsyncCmdComplete; its duration follows from its length.
     */
    public int open(String path, String smiPath, String externalPDPath, int type, int transportType) {
        if (!mInitialized || mState != STATE_CLOSED) {
            return NexErrorCode.UNKNOWN.getIntegerCode();
        }
        final boolean streaming = path.startsWith("http://") || path.startsWith("https://");
        final int command = streaming ? CMD_OPEN_STREAMING : CMD_OPEN_LOCAL;
        new Thread(() -> {
            long length = -1;
            try {
                length = streaming ? length(new URL(path))
                        : java.nio.file.Files.size(new File(path.startsWith("file:") ? java.net.URI.create(path).getPath() : path).toPath());
            } catch (Exception e) {
                length = -1;
            }
            final long bytes = length;
            mHandler.post(() -> {
                if (mState != STATE_CLOSED) {
                    return;
                }
                if (bytes < 0) {
                    notifyCommand(command, NexErrorCode.HTTPDOWNLOADER_ERROR_NETWORK);
                    return;
                }
                mDurationMillis = (int) (bytes * 1000 / BYTES_PER_SECOND);
                mPositionMillis = 0;
                mState = STATE_STOPPED;
                notifyCommand(command, NexErrorCode.NONE);
            }
            );
        }, "NexPlayer-open").start();
        return NexErrorCode.NONE.getIntegerCode();
    }

    /** The stream's bytes: an HLS playlist's are those of its first variant's segments. */
    private static long length(URL url) throws java.io.IOException {
        final byte[] bytes;
        try (InputStream in = url.openStream()) {
            bytes = in.readAllBytes();
        }
        final String text = new String(bytes, java.nio.charset.StandardCharsets.UTF_8);
        if (!text.startsWith("#EXTM3U")) return bytes.length;
        long length = 0;
        for (String line : text.split("\\r?\\n")) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            length += length(new URL(url, line.trim()));
            if (text.contains("#EXT-X-STREAM-INF")) break;
        }
        return length;
    }

    public int start(int msec) {
        if (mState != STATE_STOPPED) {
            return NexErrorCode.UNKNOWN.getIntegerCode();
        }
        mPositionMillis = Math.max(0, Math.min(msec, mDurationMillis));
        mState = STATE_PLAYING;
        startClock();
        notifyCommand(CMD_START, NexErrorCode.NONE);
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onStartVideoTask(this);
            }
        });
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int pause() {
        if (mState != STATE_PLAYING) {
            return NexErrorCode.UNKNOWN.getIntegerCode();
        }
        advanceClock();
        mHandler.removeCallbacks(mTick);
        mState = STATE_PAUSED;
        notifyCommand(CMD_PAUSE, NexErrorCode.NONE);
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int resume() {
        if (mState != STATE_PAUSED) {
            return NexErrorCode.UNKNOWN.getIntegerCode();
        }
        mState = STATE_PLAYING;
        startClock();
        notifyCommand(CMD_RESUME, NexErrorCode.NONE);
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int seek(int msec) {
        if (mState != STATE_PLAYING && mState != STATE_PAUSED) {
            return NexErrorCode.UNKNOWN.getIntegerCode();
        }
        advanceClock();
        mPositionMillis = Math.max(0, Math.min(msec, mDurationMillis));
        notifyCommand(CMD_SEEK, NexErrorCode.NONE);
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int stop() {
        if (mState == STATE_PLAYING || mState == STATE_PAUSED) {
            mHandler.removeCallbacks(mTick);
            mState = STATE_STOPPED;
            notifyCommand(CMD_STOP, NexErrorCode.NONE);
        }
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int close() {
        mHandler.removeCallbacks(mTick);
        mState = STATE_CLOSED;
        mDurationMillis = 0;
        mPositionMillis = 0;
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int getState() {
        return mState;
    }

    /** Everything is read at open: the buffer reaches the end of the content. */
    public int getBufferStatus() {
        return mDurationMillis;
    }

    public int getCurrentPosition() {
        if (mState == STATE_PLAYING) {
            advanceClock();
        }
        return mPositionMillis;
    }

    public int getContentInfoInt(int index) {
        return index == CONTENT_INFO_INDEX_MEDIA_DURATION ? mDurationMillis : 0;
    }

    public NexContentInformation getContentInfo() {
        return new NexContentInformation();
    }

    public int setCEA608CaptionChannel(int channel) {
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int setMediaStream(int audioStreamId, int textStreamId, int videoStreamId, int videoCustomAttrId) {
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int setVideoBitrates(int[] bitrates) {
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int setVideoBitrates(int[] bitrates, int option) {
        return NexErrorCode.NONE.getIntegerCode();
    }

    private void startClock() {
        mClockMillis = SystemClock.uptimeMillis();
        mHandler.removeCallbacks(mTick);
        mHandler.postDelayed(mTick, TICK_MILLIS);
    }

    private void advanceClock() {
        final long now = SystemClock.uptimeMillis();
        mPositionMillis = (int) Math.min(mDurationMillis, mPositionMillis + (now - mClockMillis));
        mClockMillis = now;
    }

    /** Reports the position while playing, and the end of the content once the clock reaches it. */
    private void tick() {
        if (mState != STATE_PLAYING) {
            return;
        }
        advanceClock();
        if (mListener != null) {
            mListener.onTime(this, mPositionMillis);
        }
        if (mPositionMillis >= mDurationMillis) {
            mState = STATE_STOPPED;
            if (mListener != null) {
                mListener.onEndOfContent(this);
            }
        } else {
            mHandler.postDelayed(mTick, TICK_MILLIS);
        }
    }

    private void notifyCommand(int command, NexErrorCode result) {
        mHandler.post(() -> {
            if (mListener != null) {
                mListener.onAsyncCmdComplete(this, command, result.getIntegerCode(), 0, 0);
            }
        });
    }
}
