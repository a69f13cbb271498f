/*
 * Wraps the base player delegate so that playback, load, decoder and DRM events also reach an
 * analytics collector. Each listener override calls the superclass first and then forwards the
 * same arguments to the collector. The server URL and subscriber id are stored at construction and
 * used only when initialize registers the player with the client interface, which is also where
 * the collector is obtained. The collector and client are null until then, so every forwarding
 * method, prepare, seekTo, stop and release depend on initialize having run first.
 */
package com.obmelia.drmagent.internal.exoplayer;

import android.app.Activity;

import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.analytics.vdc.VDCClientInterface;
import com.lannebex.android.xoplayer.ExoPlaybackException;
import com.lannebex.android.xoplayer.Renderer;
import com.lannebex.android.xoplayer.analytics.AnalyticsCollector;
import com.lannebex.android.xoplayer.source.LoadEventInfo;
import com.lannebex.android.xoplayer.source.MediaLoadData;
import com.lannebex.android.xoplayer.source.MediaSource;
import com.lannebex.android.xoplayer.source.TrackGroupArray;
import com.lannebex.android.xoplayer.trackselection.TrackSelectionArray;

import java.io.IOException;

public class ExoplayerDelegateVDC extends ExoplayerDelegate {

    /**
     * Copied from the config in the constructor and held until initialize passes them to
     * addPlayer.
     */
    private String _serverUrl;
    private String _subscriberID;

    /**
     * Created in initialize; release calls logout on it, so release must come after initialize.
     */
    private VDCClientInterface _vdcClientInterface;
    /**
     * Obtained from the client interface after the player is added; all event forwarding goes
     * through it.
     */
    private AnalyticsCollector _analyticsCollector;


    public ExoplayerDelegateVDC(ExoplayerConfig config) {
        super(config);

        AesCtrUtil.log("Analytics server url", config.serverUrl);
        AesCtrUtil.log("VideoMark service index", config.subscriberId);

        _serverUrl = config.serverUrl;
        _subscriberID = config.subscriberId;
    }


    @Override
    final void initialize(Renderer[] renderers, MediaSource mediaSource, boolean isNewMediaSource) {
        // The superclass runs first, so the analytics setup below sees whatever it leaves in
        // _player and _context.
        super.initialize(renderers, mediaSource, isNewMediaSource);

        // Setup analytics only after configuration parameters are set
        _vdcClientInterface = new VDCClientInterface(((Activity) _context).getApplication());
        // _context must be an Activity, or the cast above throws ClassCastException; the client is
        // built on its Application.
        _vdcClientInterface.addPlayer(_player, _serverUrl, _subscriberID);
        // Read after addPlayer registers the player; from here on every override forwards to this
        // collector.
        _analyticsCollector = _vdcClientInterface.getAnalyticsCollector();
    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {
        super.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
        // In each listener below, forwarding follows the superclass call, so the base handling
        // finishes before analytics sees the event.
        _analyticsCollector.onAudioDecoderInitialized(decoderName, initializedTimestampMs, initializationDurationMs);
    }

    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs) {
        super.onAudioUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
        _analyticsCollector.onAudioUnderrun(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs);
    }

    @Override
    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception error) {
        super.onDrmSessionManagerError(windowIndex, mediaPeriodId, error);
        _analyticsCollector.onDrmSessionManagerError(windowIndex, mediaPeriodId, error);
    }

    @Override
    public void onDroppedFrames(int count, long elapsedMs) {
        super.onDroppedFrames(count, elapsedMs);
        _analyticsCollector.onDroppedFrames(count, elapsedMs);
    }

    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        super.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        _analyticsCollector.onLoadCompleted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
        super.onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
        // The cancel flag is forwarded unchanged, so cancelled loads are reported as load errors
        // with wasCanceled true.
        _analyticsCollector.onLoadError(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData, error, wasCanceled);
    }

    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData) {
        super.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
        _analyticsCollector.onLoadStarted(windowIndex, mediaPeriodId, loadEventInfo, mediaLoadData);
    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {
        super.onPlayerError(error);
        // Forwarding comes after the base handler, so an exception thrown by the superclass means
        // analytics never receives the error.
        _analyticsCollector.onPlayerError(error);
    }

    @Override
    public void onPlaybackStateChanged(int state) {
        super.onPlaybackStateChanged(state);
        _analyticsCollector.onPlaybackStateChanged(state);
    }

    @Override
    public void onPositionDiscontinuity(int reason) {
        super.onPositionDiscontinuity(reason);
        _analyticsCollector.onPositionDiscontinuity(reason);
    }

    /**
     * Analytics state is reset before the player is prepared, so metrics start fresh for the new
     * media and keep the events that preparing emits.
     */
    @Override
    public final void prepare() {
        _analyticsCollector.resetForNewPlaylist();
        super.prepare();
    }

    @Override
    public final void seekTo(long positionMs) {
        // The seek start is reported to analytics before the seek is issued, so the seek's own
        // discontinuity and load events are attributed to it.
        _analyticsCollector.notifySeekStarted();
        super.seekTo(positionMs);
    }

    @Override
    public final void stop() {
        super.stop();
        // Unlike prepare, the reset comes after super.stop, so events raised while stopping still
        // count toward the old playlist.
        _analyticsCollector.resetForNewPlaylist();
    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray selections) {
        super.onTracksChanged(trackGroups, selections);
        _analyticsCollector.onTracksChanged(trackGroups, selections);
    }

    @Override
    public final void release() {
        super.release();
        // Logout comes after the base release, ending the analytics session once the player is
        // torn down.
        _vdcClientInterface.logout();
    }
}
