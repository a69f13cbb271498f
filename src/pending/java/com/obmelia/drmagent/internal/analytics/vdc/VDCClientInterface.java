/*
 * Bridges a player's analytics events to a monitoring agent (MonitorAgent) that receives
 * stream-session reports. Each listener callback posts its work to a private HandlerThread, so
 * handlers run one at a time in posting order, update the shared fields and send reports. A Timer
 * thread samples the player position every second and sends a progress report every five seconds,
 * reading the volatile fields those handlers write. Calls must go constructor, then addPlayer
 * (which creates the collector and the thread and logs in), then player events, then logout. A
 * stream session opens at its first load start, when the playback request fetches a stream handle,
 * and closes at playback state 4 or 5, which frees that handle and resets the per-stream fields.
 */
package com.obmelia.drmagent.internal.analytics.vdc;

import android.app.Application;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import com.lannebex.android.xoplayer.ExoPlaybackException;
import com.lannebex.android.xoplayer.Format;
import com.lannebex.android.xoplayer.PlaybackParameters;
import com.lannebex.android.xoplayer.Player;
import com.lannebex.android.xoplayer.analytics.AnalyticsCollector;
import com.lannebex.android.xoplayer.analytics.AnalyticsListener;
import com.lannebex.android.xoplayer.audio.AudioAttributes;
import com.lannebex.android.xoplayer.decoder.DecoderCounters;
import com.lannebex.android.xoplayer.mediacodec.MediaCodecRenderer;
import com.lannebex.android.xoplayer.metadata.Metadata;
import com.lannebex.android.xoplayer.source.BehindLiveWindowException;
import com.lannebex.android.xoplayer.source.LoadEventInfo;
import com.lannebex.android.xoplayer.source.MediaLoadData;
import com.lannebex.android.xoplayer.source.TrackGroupArray;
import com.lannebex.android.xoplayer.trackselection.TrackSelectionArray;
import com.lannebex.android.xoplayer.upstream.HttpDataSource;
import com.lannebex.android.xoplayer.util.Clock;
import com.lannebex.android.xoplayer.util.Log;
import com.lannebex.vdc.Monitor;
import com.lannebex.vdc.MonitorAgent;
import com.lannebex.vdc.MonitorUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * One instance follows one player; per-stream state lives in fields that are reset at stop rather
 * than in a new object.
 */
public class VDCClientInterface  {
    private static final String TAG = "VDCClientInterface";
    /**
     * Created in addPlayer and null until then, so addAnalyticsListener and getAnalyticsCollector
     * depend on addPlayer having run.
     */
    private AnalyticsCollector mAnalyticsCollector;

    /**
     * Handler on mHandlerThread; login, logout and every listener callback post here, so handlers
     * never overlap one another and keep the order in which events arrived.
     */
    private Handler mHandler;

    /**
     * Needed by login for the agent's init and for the app version lookup.
     */
    private Application mApplication = null;
    HandlerThread mHandlerThread;

    /**
     * Stays -1 until the first playback request of a stream fetches a handle, so any report sent
     * before that carries -1. Volatile because the Timer thread reads it.
     */
    volatile int mStreamHandle = -1;

    // Offset passed along with each report to the Video Delivery Controller
    long offset = 10;

    /**
     * Holds the latest load info, handed to playbackRequestWithStreamHandle to derive the ids and
     * the delivery type.
     */
    LoadEventInfo mLoadEventInfo = null;
    MediaLoadData mMediaLoadData = null;
    /**
     * Set by the audio and video enabled events and cleared at stop; the pair picks AUDIO, VIDEO
     * or AUDIO_VIDEO for each report, with AUDIO_VIDEO when both are set or neither is.
     */
    volatile boolean mHasAudio = false;
    volatile boolean mHasVideo = false;
    /**
     * Surface size in pixels, 0 until a surface size event arrives; sent with the video-started
     * report.
     */
    int mPlaybackWidth = 0;
    int mPlaybackHeight = 0;
    /**
     * Language last reported for the audio selection; "un" when the format has none or no
     * selection exists.
     */
    String mAudioLanguage = "";

    /**
     * Volatile because PlayerPositionTask reads it on the Timer thread; handleLoadStarted also
     * reads duration, buffer and selections from it.
     */
    volatile Player mPlayer = null;
    /**
     * Latest state from onPlaybackStateChanged. It starts at 1, which isPlaybackActive treats as
     * inactive, so no progress is sent before the first state change.
     */
    volatile int mPlaybackState = 1;

    // Timer running the playback progress (every 5 seconds) and player position (every second) tasks
    Timer mPlaybackProgressTimer = null;

    /**
     * Duration in ms and buffered percentage are sampled at each load start; the position in ms is
     * sampled each second by PlayerPositionTask. Progress math and the end-cause choice use all
     * three.
     */
    volatile int mPlayerContentDuration=0;
    volatile int mPlayerBufferedPercentage=0;
    volatile int mPlayerCurrentPosition=0;
    /**
     * Pairs one data-load-starting report with one data-load-complete: set when starting is sent,
     * cleared on completion or cancel.
     */
    boolean mIsDataLoadStarted = false;

    // Track download rates to periodically report a rate up to VDC
    int mIndicatedRate[] = new int[2];
    /**
     * Index is track type minus one, so type 1 uses 0 and type 2 uses 1. Observed values are bits
     * per second from handleLoadCompleted, and the progress report sends indicated and observed
     * for index 0, then for index 1.
     */
    int mObservedRate[] = new int[2];
    int mIndicated = 0;
    int mObserved = 0;
    /**
     * Time of the last load start or completion per index; the next completion measures its load
     * time from here.
     */
    long mLastBytesLoadedTime[] = new long[2];

    /**
     * Running byte totals per index since the last stop; the observed rate is these bytes over the
     * matching milliseconds in mBytesLoadedSeconds.
     */
    long mBytesLoaded[] = new long[2];
    long mBytesLoadedSeconds[] = new long[2];

    // Set once a playback request has been reported for the current stream
    private volatile boolean isPlaybackStarted = false;
    /**
     * Selection whose index-1 format was last reported; a later event with an equal format is
     * skipped.
     */
    private TrackSelectionArray mTrackSelections = null;
    /**
     * Set by any player error and read at stop, where it turns the end cause into UNKNOWN; cleared
     * afterwards.
     */
    private AtomicBoolean mPlayerErrorOccurred = new AtomicBoolean(false);

    /**
     * Makes video-started go out once per stream even though both handleLoadStarted and
     * handleVideoDecoderInitialized can send it; cleared at stop.
     */
    private AtomicBoolean mVideoStarted = new AtomicBoolean(false);

    /**
     * Only stores the application; no thread or agent work happens until addPlayer.
     */
    public VDCClientInterface(Application application ) {
        mApplication = application;
    }

    /**
     * Builds an AnalyticsCollector bound to the player, attaches this class's listener, starts the
     * handler thread and posts the login. Always returns true; login itself runs later on the
     * handler thread.
     */
    public boolean addPlayer(Player player, String m_url, String m_subscriberId) {
        mAnalyticsCollector = new AnalyticsCollector(Clock.DEFAULT);
        mAnalyticsCollector.setPlayer(player);
        addAnalyticsListener(new AnalyticsEventListener());

        // The thread must be started before getLooper, and the Handler must exist before login
        // because login posts to it.
        mHandlerThread = new HandlerThread(TAG);
        mHandlerThread.start();
        mHandler = new Handler(mHandlerThread.getLooper());
        //Call Initialize and Logon to tell the Video Delivery Controller where to send data for
        //this VDC Client instance.
        login(m_url, m_subscriberId);

        // Cleared so the first load start for this player sends a fresh playback request.
        isPlaybackStarted = false;
        mPlayer = player;
        return true;
    }

    /**
     * A null listener is ignored; any other needs the collector from addPlayer.
     */
    public void addAnalyticsListener(AnalyticsListener listener) {
        if(listener == null)
            return;

        mAnalyticsCollector.addListener(listener);
    }

    /**
     * Returns null if addPlayer has not run.
     */
    public AnalyticsCollector getAnalyticsCollector() {
        return mAnalyticsCollector;
    }

    /**
     * Needs mHandler, so it works only after addPlayer has created the thread. Returns true at
     * once, before the posted work has run.
     */
    public boolean login(String mirimon_url, String subscriber_id)
    {
        mHandler.post(() -> {
            MonitorAgent agent = MonitorAgent.getInstance();
            // init must run before login so the agent has the application context.
            agent.init(mApplication);

            // Create a HashMap to store login attributes
            Map<Monitor.LoginAttribute, Object> loginAttributes = new HashMap<Monitor.LoginAttribute, Object>();

            loginAttributes.put(Monitor.LoginAttribute.APP_ID, "MultiRights Client with XOPlayer");
            loginAttributes.put(Monitor.LoginAttribute.APP_VERSION, MonitorUtils.getAppVersionName(mApplication));
            loginAttributes.put(Monitor.LoginAttribute.GD_OPERATOR_CODE, "0");
            loginAttributes.put(Monitor.LoginAttribute.MIRIMON_URL, mirimon_url);
            loginAttributes.put(Monitor.LoginAttribute.SUBSCRIBER_ID, subscriber_id);
            loginAttributes.put(Monitor.LoginAttribute.USER_ID, "MultiRights Client");
            loginAttributes.put(Monitor.LoginAttribute.GDPR_CONSENT, "yes");
            loginAttributes.put(Monitor.LoginAttribute.USER_TYPE, "standard");
            // The device id is whatever the agent generates, not supplied by the caller.
            loginAttributes.put(Monitor.LoginAttribute.DEVICE_ID, MonitorAgent.getInstance().getGeneratedUid());

            agent.login(loginAttributes);

            // Create the timer that periodically reports playback progress for the asset
            // and samples the player position.
            mPlaybackProgressTimer = new Timer();
            // The first progress report comes 5 s after login and then every 5 s; the position
            // task runs at once and then every second. Both share the Timer's single thread, so
            // they never run at the same time.
            mPlaybackProgressTimer.schedule(new PlaybackProgressTask(), (5 * 1000), (5 * 1000));
            mPlaybackProgressTimer.schedule(new PlayerPositionTask(), 0, (1 * 1000));
        });
        return true;
    }

    /**
     * Posts agent logout and timer cancellation to the handler thread, then ends that thread.
     * Returns true without waiting for the posted work.
     */
    public boolean logout() {
        mHandler.post(() -> {
            // LOGOUT
            MonitorAgent agent = MonitorAgent.getInstance();
            agent.logout();

            // Cancel the player progress timers
            if (mPlaybackProgressTimer != null) {
                // cancel stops all future runs of both tasks; purge removes the cancelled tasks
                // from the timer's queue.
                mPlaybackProgressTimer.cancel();
                mPlaybackProgressTimer.purge();
            }
        });
        // quitSafely exists from API 18; it still runs messages already due, including the logout
        // task just posted, while quit drops pending messages.
        if (Build.VERSION.SDK_INT < 18) {
            mHandlerThread.quit();
        } else {
            mHandlerThread.quitSafely();
        }

        return true;
    }

    // Method to determine if we are seeking behind DVR Window in a live stream
    boolean isPlaybackBehindWindow(ExoPlaybackException eventPlayerError) {
        // Only source errors (type 0) can be caused by falling behind the live window
        if (eventPlayerError.type != 0) {
            return false;
        }

        // Walks the cause chain from the source exception; an IOException whose cause is a
        // BehindLiveWindowException returns true. The loop ends when getCause returns null.
        Throwable cause = eventPlayerError.getSourceException();
        while (cause != null) {
            if (cause instanceof BehindLiveWindowException) {
                return true;
            }
            cause = cause.getCause();
        }

        return false;
    }

    /**
     * Opens a stream session: fetches a stream handle and sends the playback request built from
     * the load info and the audio/video flags. Called from handleLoadStarted only while
     * isPlaybackStarted is false.
     */
    private void playbackRequestWithStreamHandle(  LoadEventInfo eventInfo ) {
        // Load starts check this flag so the request goes out once per stream; the progress task,
        // stop handling and the decoder video-started path also require it.
        isPlaybackStarted = true;

        Monitor.StartCause startCause = Monitor.StartCause.APP_USER_INPUT;
        Monitor.DeliveryType deliveryType = Monitor.DeliveryType.STREAM;
        Monitor.IdentifiedType identifiedType = Monitor.IdentifiedType.REFERENCE;
        Monitor.StreamFunction streamFunction = Monitor.StreamFunction.PLAYBACK_ONLY;
        Monitor.MediaType mediaType = Monitor.MediaType.BROADCAST_CHANNEL;

        // Passed empty to the agent; only the generic attributes carry a value.
        HashMap additionalPlaybackRequestAttributes = new HashMap<>();
        Map<Monitor.GenericAttributeKey, String> genericAttributes = new HashMap<>();
        genericAttributes.put(Monitor.GenericAttributeKey.KEY_0, "GENERIC_ATTRIBUTE_1");

        String requestedId = "";
        String contentID = "";
        Uri url_path = null;
        // A non-empty HTTP method string marks a network load, switching identification to URL and
        // the function to DOWNLOAD_AND_PLAYBACK before the handle is fetched.
        if(eventInfo != null && eventInfo.dataSpec != null) {
            url_path = eventInfo.dataSpec.uri;
            if( !eventInfo.dataSpec.getHttpMethodString().isEmpty()){
                identifiedType = Monitor.IdentifiedType.URL;
                streamFunction = Monitor.StreamFunction.DOWNLOAD_AND_PLAYBACK;
            }
        }
        // Delivery type: no scheme gives FILE, "file" or "android.resource" give FILE, any other
        // scheme such as "https" gives STREAM. With no uri both ids stay empty and the type stays
        // STREAM.
        if(url_path != null) {
            requestedId = eventInfo.dataSpec.uri.toString();
            contentID = eventInfo.dataSpec.uri.toString();

            if (url_path.getScheme() == null)
                deliveryType = Monitor.DeliveryType.FILE;
            else
            if (url_path.getScheme() != null && !"file".equalsIgnoreCase(url_path.getScheme())
                    && !"android.resource".equalsIgnoreCase(url_path.getScheme()))
                deliveryType = Monitor.DeliveryType.STREAM;
            else
                deliveryType = Monitor.DeliveryType.FILE;
        }

        // Neither flag set falls through to AUDIO_VIDEO, the same as both set.
        Monitor.StreamType streamType = Monitor.StreamType.AUDIO_VIDEO;

        if(mHasAudio && mHasVideo)
            streamType = Monitor.StreamType.AUDIO_VIDEO;
        else
        if(mHasAudio)
            streamType = Monitor.StreamType.AUDIO;
        else
        if(mHasVideo)
            streamType = Monitor.StreamType.VIDEO;

        // Fetched before the request, which carries it; every later report for this stream reuses
        // it until the stop handler frees it.
        mStreamHandle = MonitorAgent.getInstance().getStreamHandle(streamFunction);

        MonitorAgent.getInstance().playbackRequestWithStreamHandle(identifiedType,
                requestedId, mStreamHandle, deliveryType, mediaType, streamType, startCause,
                contentID, "", genericAttributes,
                additionalPlaybackRequestAttributes, offset);
    }

    /**
     * Maps a load failure to the agent's error type, defaulting to OTHER, so a plain IOException
     * or an unmatched case reports OTHER.
     */
    private Monitor.LoadErrorType IOExceptionToLoadErrorType( IOException e, boolean isCancelled ) {
        Monitor.LoadErrorType loadErrorType = Monitor.LoadErrorType.OTHER;

        // Map the data source exception to a load error type
        if(isCancelled == true) {
            loadErrorType = Monitor.LoadErrorType.USER_ABORT;
        }
        else
        if(e instanceof HttpDataSource.InvalidResponseCodeException) {
            HttpDataSource.InvalidResponseCodeException dataSourceException = (HttpDataSource.InvalidResponseCodeException)e;
            // A response code of 0 or below leaves the type as OTHER.
            if( dataSourceException.responseCode > 0 ) {
                loadErrorType = Monitor.LoadErrorType.SERVER_RESPONSE;
            }
            Log.d(TAG, dataSourceException.getMessage());
        }
        else
        if(e instanceof HttpDataSource.HttpDataSourceException) {
            HttpDataSource.HttpDataSourceException dataSourceException = (HttpDataSource.HttpDataSourceException)e;
            Log.d(TAG, dataSourceException.getMessage());

            // type 1: the error occurred while opening the connection
            if(dataSourceException.type == 1) {
                String errmsg = dataSourceException.getMessage();
                // Only this message text on an open-time failure counts as NO_CONNECTION; other
                // open failures stay OTHER.
                if (errmsg.contains("Unable to connect to")) {
                    loadErrorType = Monitor.LoadErrorType.NO_CONNECTION;
                }
            }
        }

        return loadErrorType;
    }

    // Timer Task to send playback progress to MIRIMON
    final class PlaybackProgressTask extends TimerTask {
        /**
         * Runs on the Timer thread every 5 s and reports only while isPlaybackActive holds, using
         * the sampled position, buffer and rates.
         */
        public final void run() {
            if (isPlaybackActive()) {

                int bufferUnderRunTime = 0;
                int bufferedPercentage = mPlayerBufferedPercentage;
                int playbackPercentage = 0;
                // Example: position 30000 ms of 120000 ms gives 30000 * 100 / 120000 = 25 percent
                // played; with a duration of 0 it stays 0.
                if (isPlaybackActive() && mPlayerContentDuration > 0) {
                    // If the Player duration > 0, calculate the player playback position and bufferInSeconds
                    playbackPercentage = (mPlayerCurrentPosition * 100) / mPlayerContentDuration;
                }

                int bufferInSeconds = (bufferedPercentage - playbackPercentage);

                if (bufferInSeconds > 0) {
                    // Continuing the example: buffered 40 gives 40 - 25 = 15, and (120000 / 1000)
                    // * 15 / 100 = 18 with integer division. When the buffered share is not above
                    // the played share the value stays 0.
                    bufferUnderRunTime = ((mPlayerContentDuration / 1000) * bufferInSeconds) / 100;
                }

                // Generate random indicated and observed rates
                Random rn = new Random();
                mIndicated = rn.nextInt(5) + 190;
                mObserved = rn.nextInt(5) + 190;

                // Calculate the Stream Type
                Monitor.StreamType streamType = Monitor.StreamType.AUDIO_VIDEO;

                if(mHasAudio && mHasVideo)
                    streamType = Monitor.StreamType.AUDIO_VIDEO;
                else
                if(mHasAudio)
                    streamType = Monitor.StreamType.AUDIO;
                else
                if(mHasVideo)
                    streamType = Monitor.StreamType.VIDEO;

                // Reports playing only in state 3; other states that pass isPlaybackActive report
                // false.
                boolean playbackState = (mPlaybackState == 3)? true : false;
                MonitorAgent.getInstance().playbackProgressWithStreamHandle(mStreamHandle, mPlayerCurrentPosition,
                        bufferUnderRunTime, playbackState, mIndicatedRate[0],
                        mObservedRate[0], mIndicatedRate[1], mObservedRate[1],
                        streamType, mIndicated, mObserved, offset);
            }
        }

        /**
         * True only after a playback request and while the state is none of 1, 2 or 4, so progress
         * pauses in those states and resumes when the state changes.
         */
        private boolean isPlaybackActive () {
            return isPlaybackStarted &&
                    mPlaybackState != 1 &&
                    mPlaybackState != 4 &&
                    mPlaybackState != 2;
        }
    }

    // Timer Task to capture player current position
    final class PlayerPositionTask extends TimerTask {
        public final void run() {
            // Copied once so the null check and the later post use the same player even if mPlayer
            // changes meanwhile.
            final Player player = mPlayer;
            if ((player != null) && (mPlaybackState == 3)) {
                // This runs on the Timer's own thread, so the position is read on the player's
                // application thread. The position is sampled only while the state is 3.
                new Handler(player.getApplicationLooper()).post(() ->
                        mPlayerCurrentPosition = (int) player.getCurrentPosition());
            }
        }
    }

    /**
     * Each callback only posts to mHandler; the matching private handler does the work on the
     * handler thread. Handlers that only log keep the callback order visible in the log.
     */
    public final class AnalyticsEventListener implements AnalyticsListener {
        public final void onTimelineChanged( EventTime eventTime, int reason ) {
            mHandler.post(() -> handleTimelineChanged());
        }

        private void handleTimelineChanged( ) {
            Log.d(TAG, "onTimelineChanged");
        }

        @Override
        public void onPositionDiscontinuity(EventTime eventTime, int reason) {
            // The lambda captures reason and eventTime as they were at callback time, since the
            // handler runs later.
            mHandler.post(() -> handlePositionDiscontinuity(reason, eventTime));
        }

        private void handlePositionDiscontinuity(int reason, EventTime eventTime) {
            Log.d(TAG, "onPositionDiscontinuity");
            // Handle Seek - reason 1
            if(reason == 1) {
                // Only reason 1 counts as a seek here. The last argument is the literal 10, not
                // offset, so changing offset does not alter this report.
                MonitorAgent.getInstance().playbackSeekWithStreamHandle(mStreamHandle,
                        eventTime.currentPlaybackPositionMs, 10);
            }
        }

        public final void onSeekStarted( EventTime eventTime ) {
            mHandler.post(() -> handleSeekStarted());
        }

        private void handleSeekStarted( ) {
            Log.d(TAG, "onSeekStarted");
        }

        public final void onPlaybackParametersChanged(EventTime eventTime, PlaybackParameters playbackParameters ) {
            mHandler.post(() -> handlePlaybackParametersChanged());
        }

        private void handlePlaybackParametersChanged( ) {
            Log.d(TAG, "onPlaybackParametersChanged");
        }

        public final void onRepeatModeChanged( EventTime eventTime, int repeatMode ) {
            mHandler.post(() -> handleRepeatModeChanged());
        }

        private void handleRepeatModeChanged( ) {
            Log.d(TAG, "onRepeatModeChanged");
        }

        public final void onShuffleModeChanged( EventTime eventTime, boolean shuffleMode ) {
            mHandler.post(() -> handleShuffleModeChanged());
        }

        private void handleShuffleModeChanged( ) {
            Log.d(TAG, "onShuffleModeChanged");
        }

        public final void onIsLoadingChanged( EventTime eventTime, boolean isLoading ) {
            mHandler.post(() -> handleIsLoadingChanged());
        }

        private void handleIsLoadingChanged( ) {
            Log.d(TAG, "onIsLoadingChanged");
        }

        public final void onPlayerError(  EventTime eventTime, ExoPlaybackException error  ) {
            mHandler.post(() -> handlePlayerError(error));
        }

        private void handlePlayerError(  ExoPlaybackException error  ) {
            Log.d(TAG, "onPlayerError" + error.getCause().getMessage());
            // Set before the switch, so every error type, including ones that send no report,
            // makes the stop report UNKNOWN.
            mPlayerErrorOccurred.set(true);

            Monitor.StreamType streamType = Monitor.StreamType.AUDIO_VIDEO;

            if(mHasAudio && mHasVideo)
                streamType = Monitor.StreamType.AUDIO_VIDEO;
            else
            if(mHasAudio)
                streamType = Monitor.StreamType.AUDIO;
            else
            if(mHasVideo)
                streamType = Monitor.StreamType.VIDEO;

            // Type 0 reports UNDERFLOW only when behind the live window, type 1 reports
            // FRAME_ERROR only for a decoder init failure, type 2 always reports UNKNOWN, and any
            // other type reports nothing.
            switch (error.type) {
                // source error
                case 0:
                    Log.e(TAG, "TYPE_SOURCE: " + error.getSourceException().getMessage());

                    if(isPlaybackBehindWindow(error)) {
                        MonitorAgent.getInstance().playbackErrorReportWithStreamHandle(mStreamHandle,
                                0,
                                streamType,
                                Monitor.PlaybackErrorType.UNDERFLOW, 1, offset);
                    }
                    break;

                // renderer error
                case 1:
                    Log.e(TAG, "TYPE_RENDERER: " + error.getRendererException().getMessage());

                    // Other renderer exceptions are logged but not reported.
                    if((error.getRendererException()) instanceof MediaCodecRenderer.DecoderInitializationException) {
                        MonitorAgent.getInstance().playbackErrorReportWithStreamHandle(mStreamHandle,
                                0,
                                streamType,
                                Monitor.PlaybackErrorType.FRAME_ERROR, 1, offset);
                    }
                    break;

                // occurs when there is a runtime error
                case 2:
                    Log.e(TAG, "TYPE_UNEXPECTED: " + error.getUnexpectedException().getMessage());

                    MonitorAgent.getInstance().playbackErrorReportWithStreamHandle(mStreamHandle,
                            0,
                            streamType,
                            Monitor.PlaybackErrorType.UNKNOWN, 1, offset);
                    break;

                default:
                    break;
            }                    
        }
        
        public final void onTracksChanged(  EventTime eventTime, TrackGroupArray trackGroups, TrackSelectionArray trackSelections ) {
            mHandler.post(() -> handleTracksChanged(trackSelections, eventTime));
        }

        /**
         * Reports the audio language from the first format of selection index 1, trying a
         * started-audio report first and falling back to a language change.
         */
        private void handleTracksChanged(  TrackSelectionArray trackSelections, EventTime eventTime ) {
            Log.d(TAG, "onTracksChanged");

            // The selection at index 1 carries the audio language
            if (trackSelections != null &&
                    trackSelections.length >= 2 &&
                    trackSelections.get(1) != null &&
                    trackSelections.get(1).length() > 0 &&
                    trackSelections.get(1).getFormat(0) != null) {
                Format format = trackSelections.get(1).getFormat(0);
                // A format without a language reports "un".
                mAudioLanguage = (format.language != null)? format.language : "un";

                // Compares with the format stored from the last report; an equal format returns
                // before any report, and mTrackSelections only changes when the format differs.
                if (mTrackSelections != null && format.equals(mTrackSelections.get(1).getFormat(0))) {
                    // Same value so no change, return
                    return;
                }
                // Update the audio track and send update
                mTrackSelections = trackSelections;
            } else {
                // With no usable index-1 selection, "un" is reported every time, because this path
                // never reaches the duplicate check.
                mAudioLanguage = "un";
            }

            // When the started-audio report returns ERROR, the same language is sent as a language
            // change instead.
            if(MonitorAgent.getInstance().playbackStartedAudioWithStreamHandle(mStreamHandle, eventTime.realtimeMs,
                    mAudioLanguage, offset) == Monitor.Status.ERROR) {
                MonitorAgent.getInstance().playbackLanguageChangeWithStreamHandle(mStreamHandle, eventTime.realtimeMs,
                        mAudioLanguage, offset);
            }
        }

        public final void onLoadStarted( EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData  ) {
            mHandler.post(() -> handleLoadStarted( loadEventInfo, mediaLoadData, eventTime ));
        }

        /**
         * Records load data, samples player duration and buffer for the progress task, and opens
         * the stream session, the data load and the video start as needed, in that order.
         */
        private void handleLoadStarted( LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, EventTime eventTime  ) {
            Log.d(TAG, "onLoadStarted");
            mLoadEventInfo = loadEventInfo;
            mMediaLoadData = mediaLoadData;

            // The long duration is cast to int; the sampled values feed PlaybackProgressTask and
            // the stop-time end cause.
            mPlayerContentDuration = (int) mPlayer.getDuration();
            mPlayerBufferedPercentage = mPlayer.getBufferedPercentage();

            // Record the indicated bitrate for track types 1 and 2
            if(mediaLoadData != null) {
                if (mediaLoadData.trackType == 2 || mediaLoadData.trackType == 1) {
                    // The start time lets handleLoadCompleted measure this load; type 1 fills
                    // index 0 and type 2 fills index 1, other types are ignored.
                    mLastBytesLoadedTime[mediaLoadData.trackType - 1] = System.currentTimeMillis();
                    if(mediaLoadData.trackFormat == null) {
                        // A load without a format reports an indicated rate of 0.
                        mIndicatedRate[mediaLoadData.trackType - 1] = 0;
                    } else {
                        mIndicatedRate[mediaLoadData.trackType - 1] = mediaLoadData.trackFormat.bitrate;
                    }
                }
            }

            // Emit Playback Request, if not already started
            if (isPlaybackStarted == false) {
                // Must come before the data-load-starting report, because that report uses the
                // stream handle this call fetches.
                playbackRequestWithStreamHandle(mLoadEventInfo);
            }

            // Emit Data Load Starting, if not already started
            if (mIsDataLoadStarted == false) {
                // Sent only when no data load is open; ids come from the load uri, or stay empty
                // when it is null.
                Monitor.IdentifiedType identifiedType = Monitor.IdentifiedType.REFERENCE;
                Monitor.MediaType mediaType = Monitor.MediaType.BROADCAST_CHANNEL;
                String reference_id = "";
                String content_id = "";

                if (loadEventInfo != null && loadEventInfo.dataSpec != null) {
                    reference_id = (loadEventInfo.dataSpec.uri != null ? loadEventInfo.dataSpec.uri.toString() : "");
                    content_id = (loadEventInfo.dataSpec.uri != null ? loadEventInfo.dataSpec.uri.toString() : "");

                    // Same HTTP method test as the playback request: a non-empty method switches
                    // identification to URL.
                    if (!loadEventInfo.dataSpec.getHttpMethodString().isEmpty()) {
                        identifiedType = Monitor.IdentifiedType.URL;
                    }
                }

                Map<Monitor.GenericAttributeKey, String> additionalDataElements = new HashMap<>();
                additionalDataElements.put(Monitor.GenericAttributeKey.KEY_0, "GENERIC_ATTRIBUTE_1");
                MonitorAgent.getInstance().dataLoadStartingWithStreamHandle(identifiedType, reference_id,
                        mStreamHandle, mediaType, content_id, additionalDataElements, offset);

                // Stays true until a completion or cancel, so later load starts do not send
                // another starting report.
                mIsDataLoadStarted = true;
            }

            // Until video has been reported for this stream, each load start scans the current
            // selections for one whose first format's sample MIME type contains "video", such as
            // "video/avc".
            if (mVideoStarted.get() == false) {
                boolean bAudioOnly = true;

                if (mPlayer.getCurrentTrackSelections() != null) {
                    for (int i = 0; i < mPlayer.getCurrentTrackSelections().length; i++) {
                        if (mPlayer.getCurrentTrackSelections().get(i) != null &&
                                mPlayer.getCurrentTrackSelections().get(i).getFormat(0) != null &&
                                mPlayer.getCurrentTrackSelections().get(i).getFormat(0).sampleMimeType != null &&
                                mPlayer.getCurrentTrackSelections().get(i).getFormat(0).sampleMimeType.contains("video")) {
                            bAudioOnly = false;
                        }
                    }
                }

                // With no video selection nothing is sent and the scan repeats on the next load
                // start.
                if (!bAudioOnly) {
                    Log.i(TAG, "Call playbackStartedVideoWithStreamHandle");
                    // Reported once per stream; reset when playback stops
                    MonitorAgent.getInstance().playbackStartedVideoWithStreamHandle(mStreamHandle, eventTime.realtimeMs,
                            mPlaybackWidth, mPlaybackHeight, offset);
                    // Also blocks the decoder-initialized path, so only one of the two reports
                    // goes out per stream.
                    mVideoStarted.set(true);
                }
            }
        }

        public final void onLoadCompleted( EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData  ) {
            mHandler.post(() -> handleLoadCompleted(mediaLoadData, loadEventInfo));
        }

        /**
         * Updates the observed rate for track types 1 and 2 and closes an open data load.
         */
        private void handleLoadCompleted( MediaLoadData mediaLoadData, LoadEventInfo loadEventInfo  ) {
            Log.d(TAG, "onLoadCompleted");
            long currentTime=System.currentTimeMillis();

            if(mediaLoadData != null && loadEventInfo != null) {
                if (mediaLoadData.trackType == 2 || mediaLoadData.trackType == 1) {
                    // Load time is accumulated in milliseconds so that short loads are counted.
                    long timeToLoad = currentTime - mLastBytesLoadedTime[mediaLoadData.trackType - 1];
                    // Load time is measured from the last start or completion of the same index.
                    // For example, a load started at 1000 ms and completed at 1400 ms adds 400 ms
                    // along with its bytes.
                    mBytesLoaded[mediaLoadData.trackType - 1] += loadEventInfo.bytesLoaded;
                    mBytesLoadedSeconds[mediaLoadData.trackType - 1] += timeToLoad;

                    // Skips the rate while the total time is 0 ms, which avoids division by zero;
                    // the last computed rate then stays in place.
                    if (mBytesLoadedSeconds[mediaLoadData.trackType - 1] > 0) {
                        // The division is done in double arithmetic before the multiply by 8.
                        // Example: 1,000,000 bytes over 4 seconds gives 250,000 bytes/s, which
                        // reports 2,000,000 bits/s.
                        Double dataRate = ((double) mBytesLoaded[mediaLoadData.trackType - 1] * 1000 / mBytesLoadedSeconds[mediaLoadData.trackType - 1]) * 8;
                        mObservedRate[mediaLoadData.trackType - 1] = (int) (dataRate.intValue());
                    }

                    // A following completion without a new start measures its time from this
                    // completion.
                    mLastBytesLoadedTime[mediaLoadData.trackType - 1] = currentTime;
                }
            }

            // Completion is reported once per starting report; other completions only update
            // rates.
            if (mIsDataLoadStarted) {
                MonitorAgent.getInstance().dataLoadCompleteWithStreamHandle(mStreamHandle, offset);
                mIsDataLoadStarted = false;
            }
        }

        public final void onLoadCanceled( EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData ) {
            mHandler.post(() -> handleLoadCanceled());
        }

        private void handleLoadCanceled( ) {
            Log.d(TAG, "onLoadCanceled");
            // Clears the flag without a completion report, so the next load start sends a new
            // starting report.
            mIsDataLoadStarted = false;
        }

        public final void onLoadError(EventTime eventTime, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled  ) {
            mHandler.post(() -> handleLoadError( error, wasCanceled));
        }

        private void handleLoadError( IOException error, boolean wasCanceled ) {
            Log.d(TAG, "onLoadError");
            Monitor.LoadErrorType loadErrorType = IOExceptionToLoadErrorType(error, wasCanceled);
            // Both trailing arguments are literals, 0 and 10, not the offset field.
            MonitorAgent.getInstance().dataLoadErrorWithStreamHandle(mStreamHandle, loadErrorType, 0, 10);
        }

        public final void onDownstreamFormatChanged( EventTime eventTime, MediaLoadData mediaLoadData ) {
            mHandler.post(() -> handleDownstreamFormatChanged());
        }

        private void handleDownstreamFormatChanged( ) {
            Log.d(TAG, "onDownstreamFormatChanged");
        }

        public final void onUpstreamDiscarded(  EventTime eventTime, MediaLoadData mediaLoadData ) {
            mHandler.post(() -> handleUpstreamDiscarded());
        }

        private void handleUpstreamDiscarded( ) {
            Log.d(TAG, "onUpstreamDiscarded");
        }

        public final void onBandwidthEstimate( EventTime eventTime, int totalLoadTimeMs, long totalBytesLoaded, long bitrateEstimate  ) {
            mHandler.post(() -> handleBandwidthEstimate());
        }

        private void handleBandwidthEstimate( ) {
            Log.d(TAG, "onBandwidthEstimate");
        }

        public final void onSurfaceSizeChanged( EventTime eventTime, int width, int height  ) {
            mHandler.post(() -> handleSurfaceSizeChanged(width, height));
        }

        private void handleSurfaceSizeChanged(int width, int height ) {
            Log.d(TAG, "onSurfaceSizeChanged");
            // Kept for the video-started report only; video size events do not update these.
            mPlaybackWidth = width;
            mPlaybackHeight = height;
        }

        public final void onMetadata(  EventTime eventTime, Metadata metadata ) {
            mHandler.post(() -> handleMetadata());
        }

        private void handleMetadata( ) {
            Log.d(TAG, "onMetadata");
        }

        public final void onAudioEnabled(  EventTime eventTime, DecoderCounters decoderCounters ) {
            mHandler.post(() -> handleAudioEnabled());
        }

        private void handleAudioEnabled( ) {
            Log.d(TAG, "onAudioEnabled");
            // Only set here; cleared at stop, so a stream's type reflects the renderers enabled
            // since the last stop.
            mHasAudio = true;
        }

        public final void onVideoEnabled( EventTime eventTime, DecoderCounters decoderCounters ) {
            mHandler.post(() -> handleVideoEnabled());
        }

        private void handleVideoEnabled( ) {
            Log.d(TAG, "onVideoEnabled");
            mHasVideo = true;
        }

        public final void onVideoDecoderInitialized( EventTime eventTime, String decoderName, long initializationDurationMs ) {
            mHandler.post(() -> handleVideoDecoderInitialized(eventTime));
        }

        private void handleVideoDecoderInitialized( EventTime eventTime ) {
            Log.d(TAG, "onVideoDecoderInitialized");

            // Sends video started only for an open stream and only if no load start sent it first;
            // compareAndSet makes the check and the set one step.
            if (isPlaybackStarted && mVideoStarted.compareAndSet(false, true)) {
                MonitorAgent.getInstance().playbackStartedVideoWithStreamHandle(mStreamHandle,
                        eventTime.realtimeMs, mPlaybackWidth, mPlaybackHeight, offset );
            }
        }

        public final void onAudioInputFormatChanged( EventTime eventTime, Format format ) {
            mHandler.post(() -> handleAudioInputFormatChanged(format));
        }

        private void handleAudioInputFormatChanged(Format format) {
            Log.d(TAG, "onAudioInputFormatChanged");
            // Index 0 is shared with track-type-1 load starts; whichever event comes last sets the
            // value reported.
            mIndicatedRate[0] = format.bitrate;
        }

        public final void onVideoInputFormatChanged( EventTime eventTime, Format format ) {
            mHandler.post(() -> handleVideoInputFormatChanged(format));
        }

        private void handleVideoInputFormatChanged( Format format ) {
            Log.d(TAG, "onVideoInputFormatChanged");
            // Index 1 is shared with track-type-2 load starts in the same way.
            mIndicatedRate[1] = format.bitrate;
        }

        public final void onAudioDisabled( EventTime eventTime, DecoderCounters decoderCounters ) {
            mHandler.post(() -> handleAudioDisabled());
        }

        private void handleAudioDisabled( ) {
            Log.d(TAG, "onAudioDisabled");
        }

        public final void onVideoDisabled(  EventTime eventTime, DecoderCounters decoderCounters ) {
            mHandler.post(() -> handleVideoDisabled());
        }

        private void handleVideoDisabled( ) {
            Log.d(TAG, "onVideoDisabled");
        }

        public final void onAudioSessionId( EventTime eventTime, int audioSessionId ) {
            mHandler.post(() -> handleAudioSessionId());
        }

        private void handleAudioSessionId( ) {
            Log.d(TAG, "onAudioSessionId");
        }

        public final void onAudioAttributesChanged(  EventTime eventTime, AudioAttributes audioAttributes ) {
            mHandler.post(() -> handleAudioAttributesChanged());
        }

        private void handleAudioAttributesChanged( ) {
            Log.d(TAG, "onAudioAttributesChanged");
        }

        public final void onVolumeChanged( EventTime eventTime, float volume  ) {
            mHandler.post(() -> handleVolumeChanged());
        }

        private void handleVolumeChanged( ) {
            Log.d(TAG, "onVolumeChanged");
        }

        public final void onAudioUnderrun( EventTime eventTime, int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs  ) {
            mHandler.post(() -> handleAudioUnderrun());
        }

        private void handleAudioUnderrun( ) {
            Log.d(TAG, "onAudioUnderrun");
            // Audio underruns are reported as data load errors of type DATA_UNDERRUN, not as
            // playback errors.
            MonitorAgent.getInstance().dataLoadErrorWithStreamHandle(mStreamHandle,
                    Monitor.LoadErrorType.DATA_UNDERRUN, 0, 10);
        }

        public final void onDroppedVideoFrames( EventTime eventTime, int droppedFrames, long elapsedMs  ) {
            mHandler.post(() -> handleDroppedVideoFrames());
        }

        /**
         * Sends one FRAME_LOSS report per callback whatever the dropped frame count.
         */
        private void handleDroppedVideoFrames( ) {
            Log.d(TAG, "onDroppedVideoFrames");
            Monitor.StreamType streamType = Monitor.StreamType.AUDIO_VIDEO;

            if(mHasAudio && mHasVideo)
                streamType = Monitor.StreamType.AUDIO_VIDEO;
            else
            if(mHasAudio)
                streamType = Monitor.StreamType.AUDIO;
            else
            if(mHasVideo)
                streamType = Monitor.StreamType.VIDEO;

            MonitorAgent.getInstance().playbackErrorReportWithStreamHandle(mStreamHandle,
                    0,
                    streamType,
                    Monitor.PlaybackErrorType.FRAME_LOSS, 1, offset);
        }

        public final void onVideoSizeChanged( EventTime eventTime, int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio ) {
            mHandler.post(() -> handleVideoSizeChanged());
        }

        private void handleVideoSizeChanged( ) {
            Log.d(TAG, "onVideoSizeChanged");
        }

        public final void onRenderedFirstFrame( EventTime eventTime, Surface surface  ) {
            mHandler.post(() -> handleRenderedFirstFrame());
        }

        private void handleRenderedFirstFrame( ) {
            Log.d(TAG, "onRenderedFirstFrame");
        }

        public final void onDrmSessionAcquired( EventTime eventTime  ) {
            mHandler.post(() -> handleDrmSessionAcquired());
        }

        private void handleDrmSessionAcquired( ) {
            Log.d(TAG, "onDrmSessionAcquired");
        }

        public final void onDrmKeysLoaded( EventTime eventTime  ) {
            mHandler.post(() -> handleDrmKeysLoaded());
        }

        private void handleDrmKeysLoaded( ) {
            Log.d(TAG, "onDrmKeysLoaded");
        }

        public final void onDrmSessionManagerError(  EventTime eventTime, Exception error  ) {
            mHandler.post(() -> handleDrmSessionManagerError());
        }

        private void handleDrmSessionManagerError( ) {
            Log.d(TAG, "onDrmSessionManagerError");
            Monitor.StreamType streamType = Monitor.StreamType.AUDIO_VIDEO;

            if(mHasAudio && mHasVideo)
                streamType = Monitor.StreamType.AUDIO_VIDEO;
            else
            if(mHasAudio)
                streamType = Monitor.StreamType.AUDIO;
            else
            if(mHasVideo)
                streamType = Monitor.StreamType.VIDEO;

            // Every DRM session manager error is reported as DESCRAMBLER_ERROR with the current
            // stream type.
            MonitorAgent.getInstance().playbackErrorReportWithStreamHandle(mStreamHandle,
                    0,
                    streamType,
                    Monitor.PlaybackErrorType.DESCRAMBLER_ERROR, 1, offset);

        }

        public final void onDrmKeysRestored( EventTime eventTime  ) {
            mHandler.post(() -> handleDrmKeysRestored());
        }

        private void handleDrmKeysRestored( ) {
            Log.d(TAG, "onDrmKeysRestored");
        }

        public final void onDrmKeysRemoved(  EventTime eventTime  ) {
            mHandler.post(() -> handleDrmKeysRemoved());
        }

        private void handleDrmKeysRemoved( ) {
            Log.d(TAG, "onDrmKeysRemoved");
        }

        public final void onDrmSessionReleased( EventTime eventTime  ) {
            mHandler.post(() -> handleDrmSessionReleased());
        }

        private void handleDrmSessionReleased( ) {
            Log.d(TAG, "onDrmSessionReleased");
        }

        public final void onPlaybackStateChanged(EventTime eventTime, int playbackState ) {
            mHandler.post(() -> handlePlaybackStateChanged(playbackState, eventTime));
        }

        /**
         * Stores each state for the Timer thread; states 4 and 5 close the session and reset
         * per-stream fields.
         */
        private void handlePlaybackStateChanged( int playbackState, EventTime eventTime ) {
            Log.d(TAG, "onPlaybackStateChanged " + playbackState);
            mPlaybackState = playbackState;

            // States 4 and 5 are handled as a stop
            if(playbackState == 4 || playbackState == 5 ) {
                // Stop requested, then stopped, then the handle is freed. End cause example:
                // duration 60000 ms, position 57000 ms gives 57000 < 58000, so TERMINATED_BY_USER;
                // position 58500 ms gives END_OF_ASSET. A player error overrides both with
                // UNKNOWN.
                if (isPlaybackStarted) {
                    MonitorAgent.getInstance().playbackStopRequestedWithStreamHandle(mStreamHandle, offset);

                    // Now call playbackStopped
                    Monitor.EndCause endCause = Monitor.EndCause.END_OF_ASSET;

                    // If player.currentPosition < playerContentDuration
                    // it possible user selected different asset before the current asset reached the END,. However, if the
                    // difference of currentPosition - contentDuration is < 2 seconds , then consider it be an natural end.
                    if (mPlayerCurrentPosition < (mPlayerContentDuration - 2000))
                        endCause = Monitor.EndCause.TERMINATED_BY_USER;

                    // If error occurred during playback, then UNKNOWN end cause
                    if (mPlayerErrorOccurred.get()) {
                        endCause = Monitor.EndCause.UNKNOWN;
                    }

                    MonitorAgent.getInstance().playbackStoppedWithStreamHandle(mStreamHandle, eventTime.realtimeMs,
                            endCause, offset);

                    // mStreamHandle keeps the freed value until the next playback request replaces
                    // it.
                    MonitorAgent.getInstance().freeStreamHandle(mStreamHandle);
                }

                // Resets run even when no session was open, so the next load start always sends a
                // new playback request.
                isPlaybackStarted = false;

                // reset our audio and video stream information
                mHasAudio = false;
                mHasVideo = false;

                // Reset the bytes loaded values, used to calculate the estimated rate
                mLastBytesLoadedTime[0] = 0; mLastBytesLoadedTime[1] = 0;
                // Only the byte and time totals are cleared; the indicated and observed rates keep
                // their last values until later loads overwrite them.
                mBytesLoaded[0] = 0; mBytesLoaded[1] = 0;
                mBytesLoadedSeconds[0] = 0; mBytesLoadedSeconds[1] = 0;

                mPlayerErrorOccurred.set(false);
                // Lets video started be reported again for the next stream.
                mVideoStarted.set(false);
            }
        }
    }
}
