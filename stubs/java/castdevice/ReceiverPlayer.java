// Stand-in for the media player of the Cast device's receiver app (part of the Cast device stand-in, see
// CastModule): a session's RemoteMediaClient plays what is loaded as the device would, by the clock. The device
// is not rebuilt: this Robolectric shadow of the framework's RemoteMediaClient (registered in
// src/test/resources/robolectric.properties) stands in for the media channel to it. It decodes nothing; a loaded
// media buffers, then plays from its start point for the stream duration that its MediaInfo gives (with none, it
// plays on until stopped). The device answers each request on the main looper, as the Cast channel's messages
// come, and its clock is SystemClock's: a test sees the position move as it idles the main looper for some time.
// The client's other members run as the framework has them, on this status.
package castdevice;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.cast.MediaError;
import com.google.android.gms.cast.MediaInfo;
import com.google.android.gms.cast.MediaLoadRequestData;
import com.google.android.gms.cast.MediaQueueItem;
import com.google.android.gms.cast.MediaSeekOptions;
import com.google.android.gms.cast.MediaStatus;
import com.google.android.gms.cast.framework.media.RemoteMediaClient;
import com.google.android.gms.cast.framework.media.RemoteMediaClient.MediaChannelResult;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.common.api.internal.BasePendingResult;

import org.json.JSONObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

@Implements(value = RemoteMediaClient.class, isInAndroidSdk = false)
public final class ReceiverPlayer {
    /** How long the device buffers a loaded media before it plays. */
    private static final long BUFFERING_MILLIS = 500;

    /** The commands the receiver's player takes besides play and stop. */
    private static final long SUPPORTED_COMMANDS = MediaStatus.COMMAND_PAUSE | MediaStatus.COMMAND_SEEK;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<RemoteMediaClient.Listener> mListeners = new CopyOnWriteArrayList<>();
    private final List<RemoteMediaClient.Callback> mCallbacks = new CopyOnWriteArrayList<>();
    private final Map<RemoteMediaClient.ProgressListener, Ticker> mTickers = new LinkedHashMap<>();
    private final Runnable mFinish = () -> idle(MediaStatus.IDLE_REASON_FINISHED);
    private Runnable mLoaded;
    private Answer mLoading;
    private MediaInfo mMedia;
    private boolean mAutoplay;
    private boolean mEnded;
    /** The media session's id; 0 until the device has reported a status. */
    private long mSessionId;
    private int mItemId;
    private int mState = MediaStatus.PLAYER_STATE_IDLE;
    private int mIdleReason = MediaStatus.IDLE_REASON_NONE;
    /** The position at mSince (uptime), from which it runs on while playing. */
    private long mPosition;
    private long mSince;

    /** The media client of a new Cast session: the receiver's player, with nothing loaded. */
    public static RemoteMediaClient newClient() {
        return new RemoteMediaClient(new com.google.android.gms.cast.internal.zzas(null));
    }

    /** The session of this client ended: its player stops and tells no one any more. */
    public static void end(RemoteMediaClient client) {
        ReceiverPlayer player = Shadow.extract(client);
        player.mEnded = true;
        player.cancelLoad(RemoteMediaClient.STATUS_FAILED);
        player.move(MediaStatus.PLAYER_STATE_IDLE, 0);
        player.mTickers.clear();
        player.mListeners.clear();
        player.mCallbacks.clear();
        player.mMedia = null;
        player.mSessionId = 0;
    }

    @Implementation
    protected PendingResult<MediaChannelResult> load(MediaLoadRequestData request) {
        return send(answer -> {
            cancelLoad(RemoteMediaClient.STATUS_REPLACED);
            mMedia = request.getMediaInfo();
            mAutoplay = !Boolean.FALSE.equals(request.getAutoplay());
            mSessionId++;
            mItemId++;
            mIdleReason = MediaStatus.IDLE_REASON_NONE;
            move(MediaStatus.PLAYER_STATE_BUFFERING, request.getCurrentTime());
            mLoading = answer;
            mLoaded = () -> {
                mLoading = null;
                move(mAutoplay ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED, mPosition);
                answer.reply(RemoteMediaClient.STATUS_SUCCEEDED);
                notifyStatus(false);
            };
            mHandler.postDelayed(mLoaded, BUFFERING_MILLIS);
            notifyStatus(true);
        });
    }

    @Implementation
    protected PendingResult<MediaChannelResult> play(JSONObject customData) {
        return send(answer -> resume(answer, true, position()));
    }

    @Implementation
    protected PendingResult<MediaChannelResult> pause(JSONObject customData) {
        return send(answer -> resume(answer, false, position()));
    }

    @Implementation
    protected PendingResult<MediaChannelResult> seek(MediaSeekOptions options) {
        return send(answer -> {
            int resumeState = options.getResumeState();
            boolean play = resumeState == RemoteMediaClient.RESUME_STATE_UNCHANGED ? mAutoplay
                    : resumeState == RemoteMediaClient.RESUME_STATE_PLAY;
            resume(answer, play, options.getPosition());
        });
    }

    @Implementation
    protected PendingResult<MediaChannelResult> stop(JSONObject customData) {
        return send(answer -> {
            if (mMedia == null) {
                answer.reply(RemoteMediaClient.STATUS_FAILED);
                return;
            }
            idle(MediaStatus.IDLE_REASON_CANCELED);
            answer.reply(RemoteMediaClient.STATUS_SUCCEEDED);
        });
    }

    @Implementation
    protected PendingResult<MediaChannelResult> requestStatus() {
        return send(answer -> {
            answer.reply(RemoteMediaClient.STATUS_SUCCEEDED);
            notifyStatus(false);
        });
    }

    @Implementation
    protected MediaStatus getMediaStatus() {
        if (mSessionId == 0) {
            return null;
        }
        MediaStatus.Builder status = new MediaStatus.Builder()
                .setMediaSessionId(mSessionId)
                .setPlayerState(mState)
                .setIdleReason(mIdleReason)
                .setStreamPosition(position())
                .setPlaybackRate(1)
                .setStreamVolume(1)
                .setSupportedMediaCommands(SUPPORTED_COMMANDS);
        if (mMedia != null) {
            MediaQueueItem item = new MediaQueueItem.Builder(mMedia).setItemId(mItemId).setAutoplay(mAutoplay).build();
            status.setMediaInfo(mMedia).setCurrentItemId(mItemId).setQueueItems(Collections.singletonList(item));
        }
        return status.build();
    }

    @Implementation
    protected MediaInfo getMediaInfo() {
        return mMedia;
    }

    @Implementation
    protected long getStreamDuration() {
        return mMedia == null ? 0 : mMedia.getStreamDuration();
    }

    @Implementation
    protected long getApproximateStreamPosition() {
        return mMedia == null ? 0 : position();
    }

    @Implementation
    protected void addListener(RemoteMediaClient.Listener listener) {
        if (listener != null) {
            mListeners.add(listener);
        }
    }

    @Implementation
    protected void removeListener(RemoteMediaClient.Listener listener) {
        mListeners.remove(listener);
    }

    @Implementation
    protected void registerCallback(RemoteMediaClient.Callback callback) {
        if (callback != null) {
            mCallbacks.add(callback);
        }
    }

    @Implementation
    protected void unregisterCallback(RemoteMediaClient.Callback callback) {
        mCallbacks.remove(callback);
    }

    /** The listener gets the position and duration every interval while the media plays. */
    @Implementation
    protected boolean addProgressListener(RemoteMediaClient.ProgressListener listener, long periodInMs) {
        if (listener == null || mEnded || mTickers.containsKey(listener)) {
            return false;
        }
        Ticker ticker = new Ticker(listener, periodInMs);
        mTickers.put(listener, ticker);
        if (mState == MediaStatus.PLAYER_STATE_PLAYING) {
            mHandler.postDelayed(ticker, periodInMs);
        }
        return true;
    }

    @Implementation
    protected void removeProgressListener(RemoteMediaClient.ProgressListener listener) {
        Ticker ticker = mTickers.remove(listener);
        if (ticker != null) {
            mHandler.removeCallbacks(ticker);
        }
    }

    /** A request to the device: the listeners hear it is sent; the device acts on it as it arrives, and answers. */
    private PendingResult<MediaChannelResult> send(Consumer<Answer> command) {
        for (RemoteMediaClient.Listener listener : mListeners) {
            listener.onSendingRemoteMediaRequest();
        }
        for (RemoteMediaClient.Callback callback : mCallbacks) {
            callback.onSendingRemoteMediaRequest();
        }
        Answer answer = new Answer();
        mHandler.post(() -> {
            if (mEnded) {
                answer.reply(RemoteMediaClient.STATUS_FAILED);
            } else {
                command.accept(answer);
            }
        });
        return answer;
    }

    /** Play, pause or seek: the media plays or pauses from the position, or waits for its buffering to end. */
    private void resume(Answer answer, boolean play, long position) {
        if (mMedia == null) {
            answer.reply(RemoteMediaClient.STATUS_FAILED);
            return;
        }
        mAutoplay = play;
        int state = mState == MediaStatus.PLAYER_STATE_BUFFERING ? mState
                : play ? MediaStatus.PLAYER_STATE_PLAYING : MediaStatus.PLAYER_STATE_PAUSED;
        move(state, position);
        answer.reply(RemoteMediaClient.STATUS_SUCCEEDED);
        notifyStatus(false);
    }

    /** The media ends (finished, or stopped): the player is idle, with no media session. */
    private void idle(int reason) {
        cancelLoad(RemoteMediaClient.STATUS_REPLACED);
        move(MediaStatus.PLAYER_STATE_IDLE, position());
        mMedia = null;
        mIdleReason = reason;
        notifyStatus(true);
    }

    private void cancelLoad(int statusCode) {
        if (mLoading != null) {
            mHandler.removeCallbacks(mLoaded);
            mLoading.reply(statusCode);
            mLoading = null;
        }
    }

    /** The player goes to the state at the position: the clock runs from there while it plays, to the media's end. */
    private void move(int state, long position) {
        long duration = getStreamDuration();
        mPosition = Math.max(0, duration > 0 ? Math.min(position, duration) : position);
        mSince = SystemClock.uptimeMillis();
        mState = state;
        mHandler.removeCallbacks(mFinish);
        for (Ticker ticker : mTickers.values()) {
            mHandler.removeCallbacks(ticker);
        }
        if (state == MediaStatus.PLAYER_STATE_PLAYING) {
            if (duration > 0) {
                mHandler.postDelayed(mFinish, duration - mPosition);
            }
            for (Ticker ticker : mTickers.values()) {
                mHandler.postDelayed(ticker, ticker.mInterval);
            }
        }
    }

    private long position() {
        if (mState != MediaStatus.PLAYER_STATE_PLAYING) {
            return mPosition;
        }
        long position = mPosition + SystemClock.uptimeMillis() - mSince;
        long duration = getStreamDuration();
        return duration > 0 ? Math.min(position, duration) : position;
    }

    /** The device's status message: every listener and callback hears it, and of the new media or queue with it. */
    private void notifyStatus(boolean mediaChanged) {
        for (RemoteMediaClient.Listener listener : mListeners) {
            listener.onStatusUpdated();
            if (mediaChanged) {
                listener.onMetadataUpdated();
                listener.onQueueStatusUpdated();
            }
        }
        for (RemoteMediaClient.Callback callback : mCallbacks) {
            callback.onStatusUpdated();
            if (mediaChanged) {
                callback.onMetadataUpdated();
                callback.onQueueStatusUpdated();
            }
        }
    }

    /** Reports the position to one progress listener every interval while the media plays. */
    private final class Ticker implements Runnable {
        private final RemoteMediaClient.ProgressListener mListener;
        private final long mInterval;

        Ticker(RemoteMediaClient.ProgressListener listener, long interval) {
            mListener = listener;
            mInterval = interval;
        }

        @Override
        public void run() {
            mListener.onProgressUpdated(position(), getStreamDuration());
            if (mTickers.get(mListener) == this && mState == MediaStatus.PLAYER_STATE_PLAYING) {
                mHandler.postDelayed(this, mInterval);
            }
        }
    }

    /** A request's result, which the device gives once it has acted on the request. */
    private static final class Answer extends BasePendingResult<MediaChannelResult> {
        Answer() {
            super(Looper.getMainLooper());
        }

        void reply(int statusCode) {
            setResult(createFailedResult(new Status(statusCode)));
        }

        /** The result with the status, failed or not. */
        @Override
        protected MediaChannelResult createFailedResult(Status status) {
            return new MediaChannelResult() {
                @Override
                public Status getStatus() {
                    return status;
                }

                @Override
                public MediaError getMediaError() {
                    return null;
                }

                @Override
                public JSONObject getCustomData() {
                    return null;
                }
            };
        }
    }
}
