/*
 * Keeps a playback session's position reported to the server through a self-rescheduling
 * heartbeat. start resets session state and calls heartbeat, which reads the player position into
 * pos and the downloads repository. It then sends either a concurrency PUT (non-download playback
 * with a concurrency URL) or an offline-position PUT (when a URL is stored in preferences). No
 * timer runs on its own: each response or error listener decides whether to post the next tick on
 * the Handler after nextInterval, release the concurrency key, or stop. stop records a final
 * position, sends the last updates and clears running, which every scheduling path checks.
 */
package com.welravel.skystore.core.controller;

import android.os.Handler;

import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.welravel.skystore.comms.request.factories.PostRequestFactory;
import com.welravel.skystore.core.controller.error.AuthenticationErrorHandler;
import com.welravel.skystore.core.controller.listener.PlaybackPositionUpdaterListener;
import com.welravel.skystore.core.model.checker.ConnectivityChecker;
import com.welravel.skystore.core.model.database.DownloadsRepository;
import com.welravel.skystore.core.model.vo.client.DrmDownload;
import com.welravel.skystore.core.model.vo.server.payment.ServerConcurrencyRequest;
import com.welravel.skystore.core.model.vo.server.video.ServerConcurrencyResponse;
import com.welravel.skystore.core.module.model.preferences.SkyPreferencesModule;
import com.welravel.skystore.core.module.util.time.TimeFormatterModule;
import com.welravel.skystore.models.ResponseDtoBase;
import com.welravel.skystore.models.user.entitlement.OfflinePositionsVO;
import com.welravel.skystore.models.user.entitlement.UpdatePlaybackPositionBody;
import com.welravel.skystore.models.user.video.VideoDetailModel;
import com.welravel.skystore.player.media.NexPlayerWrapper;
import com.welravel.skystore.support.arrow.strings.Strings;
import com.welravel.skystore.support.util.Log;

import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class SkyPlaybackPositionUpdater implements PlaybackPositionUpdater {

    private static final String LOG_TAG = "PlayPositionConcurrency";
    /**
     * Delay in milliseconds, used at start, after any concurrency error, and whenever the server's
     * timeout is under 1000.
     */
    private static final int DEFAULT_INTERVAL = 30000;
    private static final int MILLI_SEC_CONVERSION = 1000;
    /**
     * Replaced in concurrencyUrl by the token from the last concurrency response; empty until the
     * first response.
     */
    public static final String TOKEN_PLACEHOLDER = "{{token}}";

    private int nextInterval = DEFAULT_INTERVAL;
    /**
     * Consecutive concurrency failures; reset to 0 by start and by every successful concurrency
     * response.
     */
    private int concurrencyFailedCount;
    private boolean isDownload;
    /**
     * Last known position in whole seconds, written by setCurrentPos and
     * setChromecastCurrentPosition and sent with both kinds of heartbeat.
     */
    private int pos;
    private volatile PlaybackPositionUpdaterListener listener;
    private volatile NexPlayerWrapper playerWrapper;

    /**
     * Gate for all rescheduling: scheduleUpdate, the runnable, setCurrentPos and stop do nothing
     * once this is false.
     */
    private volatile boolean running;
    /**
     * Set from the first argument of each sendConcurrencyHeartbeat; when true, the response leads
     * to releaseConcurrency instead of another tick.
     */
    private boolean releaseConcurrencyControl;
    private volatile String concurrencyUrl;
    private volatile String concurrencyReleaseUrl;
    private volatile String key;
    private volatile String hookName;
    private volatile String id;

    private final RequestQueue requestQueue;
    private final Handler handler;
    private final DownloadsRepository downloadsRepository;
    private final ConnectivityChecker connectivityChecker;
    private final AuthenticationErrorHandler authenticationErrorHandler;
    private final PostRequestFactory<UpdatePlaybackPositionBody, ResponseDtoBase> setPlaybackPositionRequestFactory;
    private final PostRequestFactory<ServerConcurrencyRequest, ServerConcurrencyResponse> concurrencyRequestFactory;
    /**
     * Send time of the latest offline-position request; the success listener stores it under the
     * preference key the download synchronizer compares saved dates against.
     */
    private String formattedDate;
    private String playbackUpdateOfflineURL;
    private String  token;
    /**
     * Kept so the error listener can rebuild the latest offline-position request with the same
     * method and body.
     */
    Request<ResponseDtoBase> playbackRequest;
    UpdatePlaybackPositionBody updatePlaybackPositionBody;

    public SkyPlaybackPositionUpdater(RequestQueue requestQueue, PostRequestFactory<UpdatePlaybackPositionBody, ResponseDtoBase> setPlaybackPositionRequestFactory,
                                      PostRequestFactory<ServerConcurrencyRequest, ServerConcurrencyResponse> concurrencyRequestFactory,
                                      Handler handler, DownloadsRepository downloadsRepository, AuthenticationErrorHandler authenticationErrorHandler,
                                      ConnectivityChecker connectivityChecker, String publicKey) {
        this.requestQueue = requestQueue;
        this.setPlaybackPositionRequestFactory = setPlaybackPositionRequestFactory;
        this.concurrencyRequestFactory = concurrencyRequestFactory;
        this.downloadsRepository = downloadsRepository;
        this.handler = handler;
        this.authenticationErrorHandler = authenticationErrorHandler;
        this.connectivityChecker = connectivityChecker;

        // Signature checking on concurrency responses is only turned on when a key is supplied.
        if(publicKey != null) {
            concurrencyRequestFactory.setSignatureCheckingRequests(publicKey);
        }
    }

    /**
     * Ignored, apart from the log, while a session is running. Otherwise it drops any posted tick
     * and pending requests from an earlier session, so their late responses can't schedule into
     * this one. It then resets state and sends the first heartbeat at once instead of waiting an
     * interval.
     */
    @Override
    public void start(NexPlayerWrapper playerWrapper, PlaybackPositionUpdaterListener playbackPositionUpdaterListener, String concurrencyUrl,
                      String concurrencyReleaseUrl, String hookName, String key, boolean isDownload, String id) {


        if(!running) {
            handler.removeCallbacks(runnable);
            cancelAllRequests();
            running = true;
            this.playerWrapper = playerWrapper;
            this.listener = playbackPositionUpdaterListener;
            this.concurrencyUrl = concurrencyUrl;
            this.concurrencyReleaseUrl = concurrencyReleaseUrl;
            this.hookName = hookName;
            this.key  = key;
            this.id = id;
            this.isDownload = isDownload;
            playbackUpdateOfflineURL = SkyPreferencesModule.skyPreferences().getString("updatePlaybackPosition", "");

            token = "";
            nextInterval = DEFAULT_INTERVAL;
            concurrencyFailedCount = 0;
            releaseConcurrencyControl = false;
            heartbeat(false);
        }

        Log.i(LOG_TAG, String.format("start [url:%s]", playbackUpdateOfflineURL));

    }

    /**
     * Only primes id, URLs, token and counters for cast playback; it sets neither running nor
     * playerWrapper and sends nothing, so scheduling stays off and positions arrive through
     * setChromecastCurrentPosition.
     */
    @Override
    public void startChromecastUpdater(String assetId, VideoDetailModel videoDetailModel) {
        cancelAllRequests();
        this.id = assetId;
        playbackUpdateOfflineURL = SkyPreferencesModule.skyPreferences().getString("updatePlaybackPosition", "");
        token = "";
        nextInterval = DEFAULT_INTERVAL;
        concurrencyFailedCount = 0;
        releaseConcurrencyControl = false;

        if(null != videoDetailModel) {
            this.concurrencyUrl = videoDetailModel.getLinkConcurrencyControl().getHRef();
            this.concurrencyReleaseUrl = videoDetailModel.getLinkConcurrencyControlRelease().getHRef();
            this.key = videoDetailModel.getConcurrencyControlKey();
            this.hookName = videoDetailModel.getConcurrencyControlHookName();
        }

    }

    /**
     * Sends the last updates before clearing running. In concurrency mode this is a heartbeat
     * flagged for release, whose response then issues the DELETE; an offline-position PUT follows
     * when that URL is set. Since responses arrive later, running is already false and their
     * listeners post no further tick.
     */
    private void stopUpdater() {
        if(running) {
            if(concurrencyEnabled()) {
                sendConcurrencyHeartbeat(true, false);
            }

            if(offlinePlaybackPositionApiEnabled()) {
                updateOfflinePlaybackPosition();
            }
            running = false;
            handler.removeCallbacks(runnable);
        }
    }

    @Override
    public void stop(boolean endedEvent) {
        // Records the final position first so the last heartbeat carries it; with endedEvent true
        // that is the full duration.
        if(running) {
            setCurrentPos(endedEvent);
            stopUpdater();
        }
    }

    @Override
    public void setCurrentPos(boolean stopIsEndedEvent) {
        if(running) {
            if (playerWrapper == null) {
                return;
            }
            // Player times are milliseconds and are truncated to whole seconds; for example,
            // 125400 ms gives 125.
            int seconds = playerWrapper.getDuration()/MILLI_SEC_CONVERSION;
            if(stopIsEndedEvent) {
                pos = seconds;
            } else {
                int currentPosition = playerWrapper.getCurrentPosition();
                // -1 means the player has no position; the updater then stops without writing to
                // the repository.
                if (currentPosition != -1) {
                    pos = currentPosition / MILLI_SEC_CONVERSION;
                } else {
                    stopUpdater();
                    return;
                }
            }
            downloadsRepository.updateOfflinePlaybackProgress(id, pos,seconds);
        }
    }

    @Override
    public void setChromecastCurrentPosition(boolean stopIsEndedEvent, long currentPosition, long duration) {
        // Unlike setCurrentPos this doesn't check running, which cast playback never sets; values
        // arrive in milliseconds and are truncated to seconds.
        int durationInSeconds = (int) duration / MILLI_SEC_CONVERSION;
        int currentPositionInSeconds = (int) currentPosition / MILLI_SEC_CONVERSION;

        if(stopIsEndedEvent) {
            pos = durationInSeconds;
        } else {
            pos = currentPositionInSeconds;
        }
        downloadsRepository.updateOfflinePlaybackProgress(id, pos, durationInSeconds);
    }

    @Override
    public int getCurrentPos() {
        return pos;
    }

    /**
     * Re-checks running so a tick that fires after stop sends nothing.
     */
    final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if(running) {
                heartbeat(false);
            }
        }
    };

    /**
     * Posting here is the only way a next heartbeat happens; it is skipped once stopped.
     */
    private void scheduleUpdate() {
        if(running) {
            handler.postDelayed(runnable, nextInterval);
        }
    }

    /**
     * With releaseKey false a fresh position is read first; with true, the position is left as is
     * and a body is forced onto the concurrency request even without a token. Concurrency mode
     * takes precedence, so ticks send no offline-position PUT while a concurrency URL is in use.
     */
    public void heartbeat(boolean releaseKey) {

        if (!releaseKey) {
            setCurrentPos(false);
        }

        if(concurrencyEnabled()) {
            sendConcurrencyHeartbeat(false, releaseKey);
        } else
        {
           if(offlinePlaybackPositionApiEnabled()) {
                    updateOfflinePlaybackPosition();
            }
        }
    }

    private void updateOfflinePlaybackPosition() {

        // Only null is checked here because heartbeat and stopUpdater already require the URL to
        // be non-empty.
        if(playbackUpdateOfflineURL != null) {
            List<OfflinePositionsVO> positions = new ArrayList<>();

            DrmDownload download = downloadsRepository.getDownloadForId(id);
            if (download == null) return;

            formattedDate = TimeFormatterModule.timeFormatter().formatDateWithTimeZone(new Date());

            // A single entry for the current id, paired with the download's own saved-date string
            // rather than the send time.
            positions.add(OfflinePositionsVO.Builder.aOfflinePositionsVO().getAssetID(this.id)
                    .getEntitlementID(download.getEntitlement().getId())
                    .getPlaybackPosition(String.valueOf( pos))
                    .getTimestamp(download.getLastPlaybackPositionSavedDate())
                    .build());

            updatePlaybackPositionBody = new UpdatePlaybackPositionBody(formattedDate, positions);

            playbackRequest = setPlaybackPositionRequestFactory.createRequest(playbackUpdateOfflineURL, Request.Method.PUT, updatePlaybackPositionBody, playbackPositionListener, playbackPositionErrorListener);
            requestQueue.add(playbackRequest);
        }
    }

    private void sendConcurrencyHeartbeat(boolean releaseKey, boolean releaseKeyHeartbeat) {

        releaseConcurrencyControl = releaseKey;
        // Before any response the token is empty, so the placeholder becomes an empty string in
        // the URL.
        String url = concurrencyUrl.replace(TOKEN_PLACEHOLDER, token != null? token : "");
        final ServerConcurrencyRequest concurrencyRequestBody;

        // The opening heartbeat of a session has no token yet and sends no body; later ones carry
        // hookName and a single key mapped to pos.
        if (!releaseKeyHeartbeat && (token == null || token.isEmpty())) {
            concurrencyRequestBody = null;
        } else {
            // Hashtable rejects null keys and values, so key must be non-null once a token exists.
            Map<String, Integer> keyValues = new Hashtable<>(1);
            keyValues.put(key, pos);
            concurrencyRequestBody = ServerConcurrencyRequest.Builder.aServerConcurrencyRequest().hookName(hookName).keyValues(keyValues).build();
        }

        Request<ServerConcurrencyResponse> request = concurrencyRequestFactory.createRequest(url, Request.Method.PUT, concurrencyRequestBody, concurrencyListener, concurrencyErrorListener);
        requestQueue.add(request);
        Log.i(LOG_TAG, String.format("sendConcurrencyHeartbeat(%s) [url:%s] [key:%s] [pos:%s]", releaseKey ? "true" : "false", url, key, pos));
    }

    private void releaseConcurrency() {
        Request<ServerConcurrencyResponse> releaseKeyRequest = concurrencyRequestFactory.createRequest(concurrencyReleaseUrl, Request.Method.DELETE, null, concurrencyReleaseListener, concurrencyErrorListener);
        requestQueue.add(releaseKeyRequest);
        Log.i(LOG_TAG, String.format("releaseConcurrency [url:%s]", concurrencyReleaseUrl));

    }

    final Response.Listener<ResponseDtoBase> playbackPositionListener = new Response.Listener<ResponseDtoBase>() {
        @Override
        public void onResponse(ResponseDtoBase responseDtoBase) {
            // Besides recording the send time, this is what schedules the next tick when
            // concurrency is off.
            SkyPreferencesModule.skyPreferences().addOrUpdateString("timeStampUpdatePlaybackPosition", formattedDate);
            scheduleUpdate();

        }
    };

    final Response.ErrorListener playbackPositionErrorListener  = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Retry request handed to the authentication handler; a second failure stops the updater
            Request<ResponseDtoBase> request = setPlaybackPositionRequestFactory.createRequest(playbackUpdateOfflineURL, playbackRequest.getMethod(), updatePlaybackPositionBody, playbackPositionListener, authenticatorErrorListener);
            // When the handler takes the rebuilt request, the next tick depends on that retry:
            // success reschedules through playbackPositionListener.
            boolean handled = authenticationErrorHandler.handleAuthenticationError(error, request);
            if (!handled) {
                scheduleUpdate();
            }
        }
    };

    final Response.ErrorListener authenticatorErrorListener  = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Through stopUpdater, stop still queues a final position PUT when the offline URL is
            // set.
            stop(false);
        }
    };

    final Response.Listener<ServerConcurrencyResponse> concurrencyListener = new Response.Listener<ServerConcurrencyResponse>() {
        @Override
        public void onResponse(ServerConcurrencyResponse concurrencyResponse) {
            // Code 0 is treated as rejection of the session: the listener is told and the updater
            // stops, so the second stop call finds running false and does nothing.
            if(concurrencyResponse.getCode() == 0) {
                onConcurrencyFailed();
                stop(false);
            } else {
                concurrencyFailedCount = 0;
                // The server timeout is used as the delay in milliseconds; for example, 500 falls
                // back to 30000 while 15000 is kept.
                nextInterval = concurrencyResponse.getTimeout();
                if (nextInterval < 1000) {
                    nextInterval = DEFAULT_INTERVAL;
                }
                token = concurrencyResponse.getToken();
                if (releaseConcurrencyControl) {
                    releaseConcurrency();
                } else {
                    scheduleUpdate();
                }
            }
        }
    };

    final Response.Listener<ServerConcurrencyResponse> concurrencyReleaseListener = new Response.Listener<ServerConcurrencyResponse>() {
        @Override
        public void onResponse(ServerConcurrencyResponse concurrencyResponse) {

        }
    };

    final Response.ErrorListener concurrencyErrorListener = new Response.ErrorListener() {
        @Override
        public void onErrorResponse(VolleyError error) {
            // Every failure returns to the default delay, dropping any shorter server timeout.
            nextInterval = DEFAULT_INTERVAL;
            // A connection error while the device is offline is neither counted nor fatal; the
            // heartbeat retries after the default delay.
            if (error instanceof NoConnectionError) {
                if (!connectivityChecker.isConnected()) {
                    scheduleUpdate();
                    return;
                }
            }
            concurrencyFailedCount++;
            // The third failure in a row ends the session; the first two retry or release.
            if(concurrencyFailedCount > 2) {
                onConcurrencyFailed();
                stop(false);
            } else {
                if (releaseConcurrencyControl) {
                    releaseConcurrency();
                } else {
                    scheduleUpdate();
                }
            }
        }
    };

    private void onConcurrencyFailed() {
        // stop runs first, so running is already false when the listener is notified.
        stop(false);
        requestQueue.cancelAll(concurrencyListener);
        if (null != listener) {
            listener.onConcurrencyFail();
        }
    }

    /**
     * Volley's cancelAll(Object) matches by request tag, so this only reaches requests the
     * factories tagged with these listener objects.
     */
    private void cancelAllRequests() {
        requestQueue.cancelAll(playbackPositionListener);
        requestQueue.cancelAll(concurrencyListener);
    }
    private boolean offlinePlaybackPositionApiEnabled(){
      return  !Strings.isNullOrEmpty(playbackUpdateOfflineURL);
    }

    /**
     * Downloads never use concurrency control; only a null URL turns it off, an empty one does
     * not.
     */
    private  boolean concurrencyEnabled(){
        return  !isDownload && null != concurrencyUrl;
    }
}
