// Stand-in for the NexPlayer engine (com.lanlaza.nexplayerengine): the engine is not rebuilt; this player holds its
// properties and state, renders and decodes nothing, and fails to open any content.
package com.lanlaza.nexplayerengine;

import android.content.Context;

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

    public NexErrorCode init(Context context, int logLevel) {
        mInitialized = true;
        mState = STATE_CLOSED;
        return NexErrorCode.NONE;
    }

    public boolean isInitialized() {
        return mInitialized;
    }

    public void release() {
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

    /** There is no engine to open content with: opening always fails. */
    public int open(String path, String smiPath, String externalPDPath, int type, int transportType) {
        return NexErrorCode.NOT_SUPPORTED.getIntegerCode();
    }

    public int start(int msec) {
        return NexErrorCode.NOT_SUPPORTED.getIntegerCode();
    }

    public int pause() {
        return NexErrorCode.NOT_SUPPORTED.getIntegerCode();
    }

    public int resume() {
        return NexErrorCode.NOT_SUPPORTED.getIntegerCode();
    }

    public int seek(int msec) {
        return NexErrorCode.NOT_SUPPORTED.getIntegerCode();
    }

    public int stop() {
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int close() {
        mState = STATE_CLOSED;
        return NexErrorCode.NONE.getIntegerCode();
    }

    public int getState() {
        return mState;
    }

    public int getBufferStatus() {
        return 0;
    }

    public int getCurrentPosition() {
        return 0;
    }

    public int getContentInfoInt(int index) {
        return 0;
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
}
