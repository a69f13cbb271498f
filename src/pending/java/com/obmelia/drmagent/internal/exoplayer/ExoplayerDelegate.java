/*
 * Wraps a player instance and turns its library callbacks into calls on a smaller set of listener
 * interfaces used by the DRM agent. The constructor builds the track selector and the load control
 * from the config but creates no player. buildRenderers hands a BuilderCallback to the
 * RendererBuilder; when that callback fires, initialize builds the player, and prepare later
 * assigns the media source and starts preparation. The current choice for each track family is
 * kept in _selectedTracks, indexed by the TYPE_ constants, which also index the renderer array,
 * and applyTrackSelection pushes it to the selector. Surface, volume, audio session and aux effect
 * changes are sent as messages to the video or audio renderer, so any method that touches _player
 * needs initialize to have run first.
 */
package com.obmelia.drmagent.internal.exoplayer;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.view.Surface;

import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.logging.DRMAgentLogger;
import com.lannebex.android.xoplayer.DefaultLoadControl;
import com.lannebex.android.xoplayer.ExoPlaybackException;
import com.lannebex.android.xoplayer.ExoPlayer;
import com.lannebex.android.xoplayer.ExoPlayerLibraryInfo;
import com.lannebex.android.xoplayer.Format;
import com.lannebex.android.xoplayer.LoadControl;
import com.lannebex.android.xoplayer.PlaybackParameters;
import com.lannebex.android.xoplayer.Player;
import com.lannebex.android.xoplayer.PlayerMessage;
import com.lannebex.android.xoplayer.Renderer;
import com.lannebex.android.xoplayer.audio.AudioRendererEventListener;
import com.lannebex.android.xoplayer.audio.AuxEffectInfo;
import com.lannebex.android.xoplayer.decoder.DecoderCounters;
import com.lannebex.android.xoplayer.drm.DrmSessionEventListener;
import com.lannebex.android.xoplayer.metadata.Metadata;
import com.lannebex.android.xoplayer.metadata.MetadataOutput;
import com.lannebex.android.xoplayer.source.LoadEventInfo;
import com.lannebex.android.xoplayer.source.MediaLoadData;
import com.lannebex.android.xoplayer.source.MediaSource;
import com.lannebex.android.xoplayer.source.MediaSourceEventListener;
import com.lannebex.android.xoplayer.source.TrackGroup;
import com.lannebex.android.xoplayer.source.TrackGroupArray;
import com.lannebex.android.xoplayer.text.Cue;
import com.lannebex.android.xoplayer.text.TextOutput;
import com.lannebex.android.xoplayer.trackselection.AdaptiveTrackSelection;
import com.lannebex.android.xoplayer.trackselection.DefaultTrackSelector;
import com.lannebex.android.xoplayer.trackselection.TrackSelectionArray;
import com.lannebex.android.xoplayer.upstream.BandwidthMeter;
import com.lannebex.android.xoplayer.upstream.DefaultAllocator;
import com.lannebex.android.xoplayer.upstream.LoaderErrorThrower;
import com.lannebex.android.xoplayer.video.VideoFrameReleaseTimeHelper;
import com.lannebex.android.xoplayer.video.VideoRendererEventListener;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContentFormat;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.mediaplayer.CodecCounters;
import com.lannebex.drmagent.mediaplayer.MediaPlayer;
import com.lannebex.drmagent.subtitles.Interval;
import com.lannebex.drmagent.subtitles.Subtitle;

import java.io.IOException;
import java.net.URI;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * initialize registers this object as the player's event listener. buildRenderers passes the same
 * object to the RendererBuilder together with the callback.
 */
public class ExoplayerDelegate implements Player.EventListener, AudioRendererEventListener, DrmSessionEventListener, MetadataOutput, MediaSourceEventListener, TextOutput, BandwidthMeter.EventListener,
        LoaderErrorThrower,
        VideoRendererEventListener {


    /**
     * Receives player state changes, errors and video size changes.
     */
    public interface PlayerEventListener
    {
        /**
         * Called only when either value differs from the pair last reported by reportPlayerState,
         * so repeated identical states are not delivered twice.
         */
        void onPlayerStateChanged(boolean playWhenReady, int playbackState);
        /**
         * Receives player errors, and also any exception thrown while reportPlayerState reads the
         * player state.
         */
        void onError(Exception exception);
        /**
         * Only width and height are passed on; rotation and pixel aspect ratio from the player
         * callback are dropped.
         */
        void onVideoSizeChanged2(int width, int height);
    }

    /**
     * Receives internal errors and media load errors.
     */
    public interface InternalErrorListener
    {
        /**
         * @param exception the internal error.
         */
        void onInternalException(Exception exception);

        /**
         * @param mediaError the error that occurred while loading media.
         */
        void onMediaError(MediaPlayer.MediaError mediaError);
    }

    /**
     * Receives playback information events.
     */
    public interface InfoListener
    {
        /**
         * Only the frame count is passed on; the elapsed time from the player callback is dropped.
         */
        void onDroppedFrames2(int count);
        void onVideoRenderedFirstFrame();
        void onBandwidthSample2(long bitrate);
        /**
         * Called only for downstream format changes whose track type is 0 or 2.
         */
        void onDownstreamFormatChanged2(Format format, int trackSelectionReason);


        void onAudioDisabled2(DecoderCounters counters);
        void onAudioUnderrun2(MediaPlayer.AudioSinkDataInfo audioBuffer);


        /**
         * The info is built by toLoadDataInfo from the load event: URI, elapsed realtime, load
         * duration and bytes loaded. The URI is null when the event has no data spec.
         */
        void onLoadStarted2(MediaPlayer.MediaLoadDataInfo LoadData);
        void onLoadCompleted2(MediaPlayer.MediaLoadDataInfo LoadData);
        void onLoadCanceled2(MediaPlayer.MediaLoadDataInfo LoadData);
    }


    /**
     * Receives ID3 metadata.
     */
    public interface Id3MetadataListener
    {
        /**
         * Called only while the metadata slot of _selectedTracks is not DISABLED_TRACK.
         */
        void onMetadata2(Metadata metadata);
    }

    /**
     * Receives subtitles.
     */
    public interface TextListener
    {
        /**
         * Called once per cue, or once with null text when the cue list is empty.
         */
        void onSubtitle(Subtitle subtitle);
    }



    /**
     * The {@code onRenderersBuilt} callback is called by the {@link RendererBuilder} when it finishes building the renderers.
     */
    public interface RenderersCallback {

        /**
         * Called when renderers have been built.
         *
         * @param renderers The renderers which will be used by the player.
         * @param newMediaSource the media source that will be assigned to the player
         * @param isAudioOnly whether the content has audio only
         */
        void onRenderersBuilt(Renderer[] renderers, MediaSource newMediaSource, boolean isAudioOnly);
    }

    /**
     * Builds the renderers and the media source used by the player.
     */
    public interface RendererBuilder {

        /**
         * The player is created only when the builder invokes callback.onRenderersBuilt; until
         * then _player stays null.
         */
        void buildRenderers(ExoplayerDelegate delegate, RenderersCallback callback);
        /**
         * Queried each time the adaptive factory creates a video track selection, not once at
         * construction.
         */
        BandwidthMeter getBandwidthMeter();
    }

    /**
     * Size of _selectedTracks, with one slot for each TYPE_ constant from 0 to 3.
     */
    public static final int RENDERER_COUNT = 4;

    /**
     * The metadata slot starts at 0, not DISABLED_TRACK, so ID3 metadata is forwarded until this
     * slot is set to DISABLED_TRACK.
     */
    public static final int TYPE_METADATA = 3;


    private static final String TAG = "ExoplayerDelegate";


    /**
     * Null until initialize runs from the builder callback.
     */
    protected ExoPlayer _player;

    protected Context _context;
    private RendererBuilder _rendererBuilder;
    private MediaSource _mediaSource;

    /**
     * Created on the configured looper. The delegate never posts to it itself; it is only handed
     * out by getPlayerHandler.
     */
    private final Handler _playerHandler;
    /**
     * release quits this thread and then sets the field to null, so release can run only once.
     */
    private ExoPlayerThreads.PlayerHandlerThread _exoPlayerHandlerThread;

    /**
     * Same object as _renderers[TYPE_VIDEO]; pushSurface sends its surface messages here.
     */
    private Renderer _videoRenderer;
    private TrackSelectionHelper _trackSelectionHelper;
    private DefaultTrackSelector _trackSelector;
    /**
     * Iteration works on a snapshot, so a listener added while notifications are running does not
     * break the loop.
     */
    private final CopyOnWriteArrayList<PlayerEventListener> _listeners;
    private DRMContentImpl _drmContentImpl;

    private InternalErrorListener _internalErrorListener;

    private Renderer[] _renderers;

    /**
     * Overwritten both by the audio renderer's report in onAudioSessionId and by
     * setAudioSessionId.
     */
    private int _audioSessionId;

    /**
     * Only stored here; it reaches the renderer when setAuxEffectVolume sends it.
     */
    private int _auxEffectId;

    /**
     * Null when no surface has been set, and after clearSurface or release.
     */
    private Surface _surface;

    /**
     * Read each time a video track selection is created, so a later setter call affects only
     * selections made after it.
     */
    private MediaPlayer.VideoQualityLevelEvaluator _videoQualityLevelEvaluator;

    /**
     * Both fields start as false and STATE_IDLE, so reportPlayerState sends nothing while the
     * player is idle and not set to play.
     */
    private boolean _lastReportedPlayWhenReady;
    private int _lastReportedPlaybackState;
    private BuilderCallback _builderCallback;
    private boolean _isAudioOnly;
    /**
     * Set by the first onVideoEnabled and never cleared, so the initial track selection happens
     * only once per delegate.
     */
    private boolean _isVideoEnabled;
    private InfoListener _infoListener;
    private Id3MetadataListener _id3MetadataListener;
    private TextListener _textListener;

    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
    public static final int TYPE_TEXT = 2;

    /**
     * A slot holding this value makes applyTrackSelection disable the renderer for that family.
     */
    public static final int DISABLED_TRACK = -1;

    /**
     * Java zero-fills the array, so video, audio and metadata start at track 0, and text is set to
     * disabled below.
     */
    private int[] _selectedTracks;
    /**
     * Set from the video renderer, or from the audio renderer when the content is audio only. Read
     * by fillCodecCounters.
     */
    private DecoderCounters _codecCounters;
    private LoadControl _loadControl;

    /**
     * Builds a new Exoplayer delegate. The delegate does not create the Exoplayer instance right away;
     * it is created once the renderers have been built.
     * @param config the delegate configuration
     */
    public ExoplayerDelegate(ExoplayerConfig config)
    {
        this._drmContentImpl = config.drmContentImpl;
        this._exoPlayerHandlerThread = config.exoPlayerHandlerThread;

        this._playerHandler = new Handler(config.looper);

        AdaptiveTrackSelection.Factory adaptiveVideoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory() {
                    @Override
                    public final AdaptiveTrackSelection createAdaptiveTrackSelection(TrackGroup group, BandwidthMeter bandwidthMeter, int[] thisAdaptiveTracks, int reason) {
                        // The bandwidthMeter argument is ignored; the builder's meter and the
                        // current evaluator are read at call time. _rendererBuilder is assigned
                        // later in the constructor, which is in time because the factory runs only
                        // once the player selects tracks.
                        return new VideoQualityTrackSelection(group, thisAdaptiveTracks, _rendererBuilder.getBandwidthMeter(), _drmContentImpl, _videoQualityLevelEvaluator);
                    }
                };

        this._trackSelector = new DefaultTrackSelector(config.context, adaptiveVideoTrackSelectionFactory);
        this._trackSelectionHelper = new TrackSelectionHelper(_trackSelector, this);

        DefaultLoadControl.Builder loadControlBuilder = new DefaultLoadControl.Builder();
        // Allocation segment size, buffer durations, target bytes and the time-over-size choice
        // all come from the config. The resulting control is handed to the player in initialize.
        loadControlBuilder.setAllocator(new DefaultAllocator(true, config.bufferSegmentSize));
        loadControlBuilder.setBufferDurationsMs(config.minBufferMs, config.maxBufferMs, config.bufferForPlaybackMs, config.bufferForPlaybackAfterRebufferMs);
        loadControlBuilder.setTargetBufferBytes(config.targetBufferBytes);
        loadControlBuilder.setPrioritizeTimeOverSizeThresholds(config.prioritizeTimeOverSizeThresholds);
        this._loadControl = loadControlBuilder.build();

        // This flag is static, so it affects every player in the process and follows the verbose
        // logging setting at construction time.
        ExoPlayerLibraryInfo.TRACE_ENABLED = DRMAgentLogger.isLoggableV();
        VideoFrameReleaseTimeHelper.setLoggingEnabled(config.videoFrameLoggingEnabled);


        this._listeners = new CopyOnWriteArrayList<>();
        this._lastReportedPlaybackState = Player.STATE_IDLE;

        this._selectedTracks = new int[ExoplayerDelegate.RENDERER_COUNT];
        // Text is the only family that starts with no track selected.
        this._selectedTracks[ExoplayerDelegate.TYPE_TEXT] = ExoplayerDelegate.DISABLED_TRACK;

        this._isAudioOnly = false;
        this._isVideoEnabled = false;
        this._builderCallback = new BuilderCallback();

        this._context = config.context;
        this._rendererBuilder = config.rendererBuilder;
    }

    public final void buildRenderers()
    {
        try
        {
            // Only exceptions thrown during this call are wrapped; the callback may fire later,
            // and its outcome is not caught here.
            this._rendererBuilder.buildRenderers(this, _builderCallback);
        }
        catch (Exception e)
        {
            // Any failure is rethrown as a DRMAgentException with UNEXPECTED_CONTENT_ERROR,
            // keeping the cause and its message.
            throw new DRMAgentException("Error building renderers: " + e.getMessage(), DRMError.UNEXPECTED_CONTENT_ERROR, e);
        }
    }

    public final  void addListener2(ExoplayerDelegate.PlayerEventListener listener)
    {
        // Duplicates are kept, so a listener added twice is notified twice.
        this._listeners.add(listener);
    }

    public final  void setInternalErrorListener(InternalErrorListener listener)
    {
        this._internalErrorListener = listener;
    }

    public final void setInfoListener(InfoListener listener)
    {
        this._infoListener = listener;
    }

    public final void setId3MetadataListener(Id3MetadataListener listener)
    {
        this._id3MetadataListener = listener;
    }

    public final void setTextListener(TextListener listener)
    {
        this._textListener = listener;
    }

    /**
     * Set the surface to deliver the video rendering
     * @param newSurface the newly opened Android surface
     */
    public final void setSurface(Surface newSurface)
    {
        this._surface = newSurface;
        // Does not wait for delivery, unlike clearSurface.
        pushSurface(false);
    }

    public void stop()
    {
        this._player.stop();
    }

    public final void setAudioOffset(long offsetUs)
    {
        // The first two arguments stay at 1.0 and only the third carries offsetUs.
        this._player.setPlaybackParameters(new PlaybackParameters(1.0f, 1.0f, offsetUs));
    }
    /**
     * Can be called only after ExoPlayer is initialized !
     * @param volume the audio volume
     */
    public final void setVolume(float volume) {

        // The message goes to the renderer at index TYPE_AUDIO and is not waited for.
        this._player
            .createMessage(this._renderers[ExoplayerDelegate.TYPE_AUDIO])
            .setType(2)
            .setPayload(volume)
            .send();
    }

    /**
     * Clears the surface and waits until the video renderer has received the change.
     */
    public final void clearSurface()
    {
        this._surface = null;
        // If the waiting thread is interrupted, the method returns before delivery without
        // rethrowing.
        pushSurface(true);
    }

    /**
     * Selects a track. Selecting a video track pushes the surface again; other families are applied to the track selector.
     * @param trackFamily the track type, one of the TYPE_ constants
     * @param trackIndex the index of the track in the family
     */
    public final void setSelectedTrack(int trackFamily, int trackIndex)
    {
        // Re-selecting the index already stored does nothing, so the surface is not pushed again
        // and the selector is not touched.
        if (this._selectedTracks[trackFamily] == trackIndex)
        {
            return;
        }

        this._selectedTracks[trackFamily] = trackIndex;

        // A video choice only updates the stored index and re-sends the surface;
        // applyTrackSelection would pass null to the helper for video anyway.
        if (trackFamily == ExoplayerDelegate.TYPE_VIDEO)
        {
            pushSurface(false);
        }
        else
        {
            applyTrackSelection(trackFamily);
        }
    }

    public final void unselectTextTrack(int textTrackIndex)
    {
        // Clears the selection only if the given index is the one currently selected; any other
        // index is ignored.
        if (this._selectedTracks[ExoplayerDelegate.TYPE_TEXT] == textTrackIndex)
        {
            this._selectedTracks[ExoplayerDelegate.TYPE_TEXT] = ExoplayerDelegate.DISABLED_TRACK;
            applyTrackSelection(ExoplayerDelegate.TYPE_TEXT);
        }
    }


    /**
     * Reports the current player state, assigns the media source to the player and prepares it.
     */
    public void prepare()
    {
        // Runs before the source is assigned, so listeners see the state as it was before
        // preparation.
        reportPlayerState();
        this._player.setMediaSource(this._mediaSource);
        this._player.prepare();
    }

    // Player.EventListener callback interface
    //

    public void onPlaybackStateChanged(int playbackState) {

        reportPlayerState();
    }


    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections)
    {
        // Quality levels are taken again from the DRM content on every track change, so changes in
        // the allowed levels apply to the new tracks.
        this._trackSelectionHelper.updateQualityLevels(this._drmContentImpl.getSelectedVideoQualityLevels());
    }


    @Override
    public void onPlayerError(ExoPlaybackException e) {

        notifyError(e);
    }

    /**
     * Uses the same snapshot iteration as the other listener loops, so every listener registered
     * at call time receives the error.
     */
    private void notifyError(Exception e)
    {
        Iterator<ExoplayerDelegate.PlayerEventListener> iterator = this._listeners.iterator();

        while (iterator.hasNext())
        {
            ExoplayerDelegate.PlayerEventListener listener = iterator.next();

            listener.onError(e);
        }
    }

    @Override
    public void maybeThrowError() throws IOException {
    }

    public void maybeThrowError(int minRetryCount) throws IOException {
    }

    // -------------------------------- Video events interface impl ------------------------------------

    public void onVideoEnabled(DecoderCounters counters)
    {
        DRMAgentLogger.d(TAG, "Video has been enabled: " + counters);

        // Later enable events only log, because the track setup below must run only once.
        if (this._isVideoEnabled)
        {
            return;
        }

        this._trackSelectionHelper.updateQualityLevels(this._drmContentImpl.getSelectedVideoQualityLevels());

        // For audio-only content the video slot becomes DISABLED_TRACK, so the first
        // applyTrackSelection below disables the video renderer, and the audio counters from
        // onAudioEnabled are kept.
        if (this._isAudioOnly) // Make sure to discard the video track for audio only content
        {
            this._selectedTracks[ExoplayerDelegate.TYPE_VIDEO] = ExoplayerDelegate.DISABLED_TRACK;
        }
        else
        {
            this._codecCounters = counters;
        }

        // Applies the stored choices for video, audio and text in that order; the metadata slot is
        // not applied here and is only checked in onMetadata.
        applyTrackSelection(ExoplayerDelegate.TYPE_VIDEO);
        applyTrackSelection(ExoplayerDelegate.TYPE_AUDIO);
        applyTrackSelection(ExoplayerDelegate.TYPE_TEXT);

        this._isVideoEnabled = true;
    }

    @Override
    public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {

        // Forward to the registered listeners
        Iterator<ExoplayerDelegate.PlayerEventListener> listeners = this._listeners.iterator();

        while (listeners.hasNext())
        {
            listeners.next().onVideoSizeChanged2(width, height);
        }
    }

    @Override
    public void onRenderedFirstFrame(Surface surface) {

        if (this._infoListener != null)
        {
            this._infoListener.onVideoRenderedFirstFrame();
        }

    }

    @Override
    public void onVideoDisabled(DecoderCounters counters)
    {
        DRMAgentLogger.d(TAG, "Video has been disabled: " + counters);
    }

    // ----------------------------  Audio events interface impl -----------------------------------------------

    @Override
    public void onAudioEnabled(DecoderCounters counters)
    {
        // Audio counters are kept only for audio-only content; otherwise onVideoEnabled stores the
        // video counters.
        if (this._isAudioOnly)
        {
            this._codecCounters = counters;
        }
    }

    @Override
    public void onAudioSessionId(int sessionId) {

        this._audioSessionId = sessionId;
    }

    @Override
    public void onAudioInputFormatChanged(Format format) {

    }

    @Override
    public void onAudioDecoderInitialized(String decoderName, long initializedTimestampMs, long initializationDurationMs) {

    }

    public final int getAudioSessionId() { return this._audioSessionId; }

    public final void setAudioSessionId(int audioSessionId)
    {
        // The field is updated before the renderer receives the message, so getAudioSessionId
        // returns the new id right away.
        this._audioSessionId = audioSessionId;

        this._player
                .createMessage(this._renderers[ExoplayerDelegate.TYPE_AUDIO])
                .setType(102)
                .setPayload(audioSessionId)
                .send();
    }

    public final void setAuxEffectId(int auxEffectId)
    {
        // Sends nothing to the renderer; the id takes effect on the next setAuxEffectVolume.
        this._auxEffectId = auxEffectId;
    }

    public final void setAuxEffectVolume(float sendVolume)
    {
        // For example, setAuxEffectId(7) followed by setAuxEffectVolume(0.5f) sends
        // AuxEffectInfo(7, 0.5f) to the audio renderer.
        AuxEffectInfo auxEffectInfo = new AuxEffectInfo(this._auxEffectId, sendVolume);

        this._player
                .createMessage(this._renderers[ExoplayerDelegate.TYPE_AUDIO])
                .setType(5)
                .setPayload(auxEffectInfo)
                .send();
    }



    @Override
    public void onAudioUnderrun(int bufferSize, long bufferSizeMs, long elapsedSinceLastFeedMs)
    {
        if (this._infoListener != null)
        {
            this._infoListener.onAudioUnderrun2(new MediaPlayer.AudioSinkDataInfo(bufferSize, bufferSizeMs, elapsedSinceLastFeedMs));
        }
    }

    @Override
    public void onAudioDisabled(DecoderCounters counters)
    {
        if (this._infoListener != null)
        {
            this._infoListener.onAudioDisabled2(counters);
        }
    }


    public final long getBufferedPositionMs()
    {
        return this._player.getBufferedPosition();
    }

    public void seekTo(long positionMs)
    {
       this._player.seekTo(positionMs);
    }

    public void release()
    {
       // Disabling the callback first means a late onRenderersBuilt cannot create a new player
       // after release.
       if (this._builderCallback != null)
       {
           this._builderCallback.disable();
           this._builderCallback = null;
       }

       this._surface = null;

       this._player.release();

       // From API 18, quitSafely lets messages that are already due finish; older platforms only
       // have quit, which drops pending messages.
       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
       {
            this._exoPlayerHandlerThread.quitSafely();
       }
       else
       {
            this._exoPlayerHandlerThread.quit();
       }

       this._exoPlayerHandlerThread = null;
    }

    public final void fillCodecCounters(CodecCounters codecCounters)
    {
        // Before any counters are stored, the target object is left unchanged.
        if (this._codecCounters != null)
        {
            // Brings the counters up to date before their fields are copied one by one into the
            // caller's object.
            this._codecCounters.ensureUpdated();

            codecCounters.mDecoderInitCount = this._codecCounters.decoderInitCount;
            codecCounters.mDecoderReleaseCount = this._codecCounters.decoderReleaseCount;
            codecCounters.mInputBufferCount = this._codecCounters.inputBufferCount;
            codecCounters.mSkippedInputBufferCount = this._codecCounters.skippedInputBufferCount;
            codecCounters.mRenderedOutputBufferCount = this._codecCounters.renderedOutputBufferCount;
            codecCounters.mSkippedOutputBufferCount = this._codecCounters.skippedOutputBufferCount;
            codecCounters.mDroppedBufferCount = this._codecCounters.droppedBufferCount;
            codecCounters.mMaxConsecutiveDroppedBufferCount = this._codecCounters.maxConsecutiveDroppedBufferCount;
            codecCounters.mDroppedToKeyframeCount = this._codecCounters.droppedToKeyframeCount;
        }
    }

    public final int getPlaybackState()
    {
        return this._player.getPlaybackState();
    }

    public final long getCurrentPosition()
    {
        return this._player.getCurrentPosition();
    }

    public final long getDuration()
    {
        return this._player.getDuration();
    }

    public final int getBufferedPercentage()
    {
        return this._player.getBufferedPercentage();
    }

    public final boolean getPlayWhenReady()
    {
        return this._player.getPlayWhenReady();
    }

    public final Handler getPlayerHandler()
    {
        return this._playerHandler;
    }

    // --------------------------------------------------------------------------------------------------------------

    @Override
    public void onDroppedFrames(int count, long elapsedMs)
    {
        if (this._infoListener != null)
        {
            this._infoListener.onDroppedFrames2(count);
        }
    }

    /**
     * Reached only through BuilderCallback.onRenderersBuilt. The renderer array must follow the
     * TYPE_ index order, because video and audio renderers are taken from it by those indices.
     */
    void initialize(Renderer[] newRenderers, MediaSource newMediaSource, boolean isAudioOnly) {

        ExoPlayer.Builder builder = new ExoPlayer.Builder(this._context, newRenderers);
        builder.setTrackSelector(this._trackSelector);
        builder.setLoadControl(this._loadControl);

        this._player = builder.build();
        this._player.addListener(this);
        this._renderers = newRenderers;
        this._isAudioOnly = isAudioOnly;
        this._videoRenderer = this._renderers[ExoplayerDelegate.TYPE_VIDEO];

        // Listeners get the new player's state straight away, and whatever surface is stored (null
        // if none) is sent to the new video renderer.
        reportPlayerState();
        pushSurface(false);

        // The source is only stored here; prepare assigns it to the player.
        this._mediaSource = newMediaSource;
    }

    @Override
    public void onBandwidthSample(int elapsedMs, long bytes, long bitrate)
    {
        if (this._infoListener != null)
        {
            this._infoListener.onBandwidthSample2(bitrate);
        }
    }

    public final void setPlayWhenReady(boolean playWhenReady)
    {
         this._player.setPlayWhenReady(playWhenReady);
    }

    public void onDrmSessionManagerError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, Exception exception)
    {
        // DRM session errors go to the internal error listener, not to the player listeners; with
        // no listener set, they are dropped.
        if (this._internalErrorListener != null)
        {
            this._internalErrorListener.onInternalException(exception);
        }
    }

    @Override
    public void onCues(List<Cue> cues)
    {

        // An empty cue list produces a single subtitle with no interval and null text.
        if (cues.isEmpty())
        {
            if (this._textListener != null)
            {
                Subtitle subtitle = new Subtitle(Interval.NO_INTERVAL, (String)null);
                this._textListener.onSubtitle(subtitle);
            }
        }
        else
        {
            for (Cue cue : cues)
            {
                if (this._textListener != null)
                {
                    // A cue with null text is delivered as NO_SUBTITLE.
                    Subtitle subtitle = Subtitle.NO_SUBTITLE;

                    // A SpannableStringBuilder is passed as is so its styling spans are kept; any
                    // other text is flattened with toString.
                    if (cue.text instanceof SpannableStringBuilder)
                    {
                        subtitle = new Subtitle(Interval.NO_INTERVAL, (SpannableStringBuilder) cue.text);
                    }
                    else if (cue.text != null)
                    {
                        subtitle = new Subtitle(Interval.NO_INTERVAL, cue.text.toString());
                    }

                    this._textListener.onSubtitle(subtitle);
                }
            }
        }
    }

    @Override
    public void onDownstreamFormatChanged(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, MediaLoadData mediaLoadData)
    {
        // The value is unboxed in each comparison below.
        Integer trackType = mediaLoadData.trackType;
        String formatId = mediaLoadData.trackFormat.id;

        if (this._infoListener == null)
        {
            return;
        }

        // Only track types 0 and 2 are forwarded to the info listener
        boolean isForwardedTrackType = (trackType == 0 || trackType == 2);
        // For example, trackType 2 forwards the format and the selection reason, while trackType 3
        // falls through both branches and is ignored.
        if (isForwardedTrackType)
        {
            this._infoListener.onDownstreamFormatChanged2(mediaLoadData.trackFormat, mediaLoadData.trackSelectionReason);
            return;
        }

        if (trackType == 1) // don't do anything with format selection
        {
            Format audioFormat = mediaLoadData.trackFormat;
            int trackSelectionReason = mediaLoadData.trackSelectionReason;
        }
    }


    private static MediaPlayer.MediaLoadDataInfo toLoadDataInfo(final LoadEventInfo loadEventInfo)
    {
        URI mediaUri = null;
        if (loadEventInfo.dataSpec != null)
        {
            // URI.create throws IllegalArgumentException if the data spec URI string is not valid
            // URI syntax.
            mediaUri = URI.create(loadEventInfo.dataSpec.uri.toString());
        }

        return new MediaPlayer.MediaLoadDataInfo(mediaUri, loadEventInfo.elapsedRealtimeMs, loadEventInfo.loadDurationMs, loadEventInfo.bytesLoaded);
    }

    /**
     * Called when the source starts loading data.
     */
    @Override
    public void onLoadStarted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData)
    {
        if (this._infoListener != null)
        {
            this._infoListener.onLoadStarted2(toLoadDataInfo(loadEventInfo));
        }
    }


    /**
     * Called when the source completes loading data.
     */
    @Override
    public void onLoadCompleted(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData)
    {
        // Sizes are formatted by AesCtrUtil.formatBytes; the message also gives the load duration
        // and elapsed realtime.
        DRMAgentLogger.d(TAG, "Loading completed: " + AesCtrUtil.formatBytes(loadEventInfo.bytesLoaded) + " in " + loadEventInfo.loadDurationMs + "ms (" + loadEventInfo.elapsedRealtimeMs + " ms elapsed realtime) : " + loadEventInfo.dataSpec.uri);

        if (this._infoListener != null)
        {
            this._infoListener.onLoadCompleted2(toLoadDataInfo(loadEventInfo));
        }
    }

    /**
     * Called when the source is canceled before completing.
     */

    @Override
    public void onLoadCanceled(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId,LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData)
    {
        DRMAgentLogger.d(TAG, "Loading cancelled: " + AesCtrUtil.formatBytes(loadEventInfo.bytesLoaded) + " in " + loadEventInfo.loadDurationMs + "ms (" + loadEventInfo.elapsedRealtimeMs + " ms elapsed realtime) : " + loadEventInfo.dataSpec.uri);

        if (this._infoListener != null)
        {
            this._infoListener.onLoadCanceled2(toLoadDataInfo(loadEventInfo));
        }
    }


    /**
     * Called when the source encounters an error loading data.
     */

    @Override
    public void onLoadError(int windowIndex, MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled)
    {
        // Because of the ternary, a cancelled load logs only "Cancelled", and the URI is appended
        // only when the load was not cancelled.
        DRMAgentLogger.d(TAG, "Loading error: " + AesCtrUtil.formatBytes(loadEventInfo.bytesLoaded) + " in " + loadEventInfo.loadDurationMs + "ms (" + loadEventInfo.elapsedRealtimeMs + " ms elapsed realtime) " + (wasCanceled ? "Cancelled" : "Not Cancelled : " + loadEventInfo.dataSpec.uri));

        if (this._internalErrorListener != null)
        {
            // Load errors go only to the internal error listener, with the failing URI, the
            // IOException and the cancel flag; the info listener is not told.
            this._internalErrorListener.onMediaError(new MediaPlayer.MediaError(URI.create(loadEventInfo.dataSpec.uri.toString()), error, wasCanceled));
        }
    }


    @Override
    public void onMetadata(Metadata metadata)
    {
        if (this._id3MetadataListener != null && this._selectedTracks[ExoplayerDelegate.TYPE_METADATA] != ExoplayerDelegate.DISABLED_TRACK)
        {
            this._id3MetadataListener.onMetadata2(metadata);
        }
    }

    /**
     * Notifies the listeners when the play-when-ready flag or the playback state has changed.
     */
    private void reportPlayerState() {
        try
        {
            boolean playWhenReady = this._player.getPlayWhenReady();
            int playbackState = getPlaybackState();
            // For example, if the last report was (false, STATE_IDLE) and the player is now
            // (false, STATE_BUFFERING), listeners are called and the stored pair becomes the new
            // one.
            if (this._lastReportedPlayWhenReady != playWhenReady || this._lastReportedPlaybackState != playbackState)
            {
                Iterator<PlayerEventListener> iterator = this._listeners.iterator();
                while (iterator.hasNext())
                {
                    PlayerEventListener listener = iterator.next();

                    listener.onPlayerStateChanged(playWhenReady, playbackState);
                }
                this._lastReportedPlayWhenReady = playWhenReady;
                this._lastReportedPlaybackState = playbackState;
            }
        }
        catch (Exception e)
        {
            // An exception while reading the player state is routed to the listeners' onError
            // instead of being thrown to the caller.
            notifyError(e);
        }
    }

    // ------------------------------------------------------------------------------------------------------------------


    private void pushSurface(boolean blockForSurfacePush) {

        // Sent asynchronously to the video renderer with the current surface, which may be null.
        PlayerMessage message = this._player
            .createMessage(this._videoRenderer)
            .setType(1)
            .setPayload(this._surface)
            .send();

        if (blockForSurfacePush)
        {
            try
            {
                // Waits on the calling thread until the playback thread has handled the message,
                // so the old surface is no longer used once this returns.
                message.blockUntilDelivered();
            }
            catch (InterruptedException e)
            {
                // do nothing
            }
        }
    }


    /**
     * Applies the selected track of a family: disables the renderer or selects the track.
     * @param trackFamily one of the track family constants
     */
    private void applyTrackSelection(int trackFamily)
    {
        // The renderer index equals the family constant, because the TYPE_ values match positions
        // in the renderer array.
        int trackIndex = this._selectedTracks[trackFamily];

        // Disabling works on a copy of the selector's current parameters, so other parameter
        // settings are kept.
        if (trackIndex == ExoplayerDelegate.DISABLED_TRACK)
        {
            DefaultTrackSelector.ParametersBuilder parametersBuilder = this._trackSelector.getParameters().buildUpon();
            parametersBuilder.setRendererDisabled(trackFamily, true);
            this._trackSelector.setParameters(parametersBuilder.build());
        }
        else
        {
            // For HLS, playback is paused while the track selection changes

            if (this._drmContentImpl.getDRMContentFormat() != DRMContentFormat.HTTP_LIVE_STREAMING)
            {
                // Non-video families pass their stored index; video passes null.
                this._trackSelectionHelper.selectTrack(trackFamily, (trackFamily != ExoplayerDelegate.TYPE_VIDEO) ? trackIndex : null);
            }
            else
            {
                // For example, if the player was set to play, it is paused while the helper
                // selects the track and then set to play again; if it was paused, it stays paused.
                boolean isPlaying = this._player.getPlayWhenReady();

                this._player.setPlayWhenReady(false);

                this._trackSelectionHelper.selectTrack(trackFamily, (trackFamily != ExoplayerDelegate.TYPE_VIDEO) ? trackIndex : null);

                this._player.setPlayWhenReady(isPlaying);
            }
        }
    }


    public final void setVideoQualityLevelEvaluator(MediaPlayer.VideoQualityLevelEvaluator videoQualityLevelEvaluator)
    {
        // Applies to video selections created after this call, because the adaptive factory reads
        // the field each time it builds one.
        this._videoQualityLevelEvaluator = videoQualityLevelEvaluator;
    }


    /**
     * Lets release cut off the builder's result, so a renderer build that finishes late cannot
     * call initialize.
     */
    private final class BuilderCallback implements RenderersCallback {

        private boolean disabled;

        public final void disable()
        {
            this.disabled = true;
        }

        @Override
        public final void onRenderersBuilt(Renderer[] renderers, MediaSource newMediaSource, boolean isAudioOnly) {

            // Once disable has been called, the renderers and source from the builder are ignored
            // and no player is created.
            if (!this.disabled)
            {
                ExoplayerDelegate.this.initialize(renderers, newMediaSource, isAudioOnly);
            }
        }
    }

}
