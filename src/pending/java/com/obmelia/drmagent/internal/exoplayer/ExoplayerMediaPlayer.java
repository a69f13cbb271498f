/*
 * Adapts a delegated ExoPlayer-based engine to the agent's MediaPlayer interface, with a
 * DRMContentImpl holding track, subtitle and rights state. The constructor installs callbacks on
 * the delegate. Engine playback-state reports drive an ExoplayerStateMachine, engine failures
 * become MediaError objects carrying DRMError codes, and format, load, ID3 metadata and subtitle
 * events become application callbacks. Public control methods push a state into the machine before
 * calling the delegate, so later engine reports can tell which operation (prepare, seek, pause,
 * release) they are completing. Application listeners are stored as wrappers that pass this player
 * as the source, and are invoked through MainThreadPoster on the constructor's looper; each posted
 * runnable re-reads the listener field so a listener cleared in the meantime is skipped.
 */
package com.obmelia.drmagent.internal.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.view.Surface;
import android.view.SurfaceHolder;

import com.obmelia.drmagent.internal.AesCtrUtil;
import com.obmelia.drmagent.internal.DRMContentImpl;
import com.obmelia.drmagent.internal.PlayerType;
import com.obmelia.drmagent.internal.exoplayer.ExoplayerStateMachine.PlayerState;
import com.obmelia.drmagent.internal.nativeplayer.TrackLookup;
import com.obmelia.drmagent.internal.utils.MainThreadPoster;
import com.lannebex.android.xoplayer.ExoPlaybackException;
import com.lannebex.android.xoplayer.ExoPlayer;
import com.lannebex.android.xoplayer.Format;
import com.lannebex.android.xoplayer.decoder.DecoderCounters;
import com.lannebex.android.xoplayer.metadata.Metadata;
import com.lannebex.android.xoplayer.metadata.id3.ApicFrame;
import com.lannebex.android.xoplayer.metadata.id3.BinaryFrame;
import com.lannebex.android.xoplayer.metadata.id3.ChapterFrame;
import com.lannebex.android.xoplayer.metadata.id3.CommentFrame;
import com.lannebex.android.xoplayer.metadata.id3.GeobFrame;
import com.lannebex.android.xoplayer.metadata.id3.PrivFrame;
import com.lannebex.android.xoplayer.metadata.id3.TextInformationFrame;
import com.lannebex.android.xoplayer.metadata.id3.UrlLinkFrame;
import com.lannebex.android.xoplayer.source.BehindLiveWindowException;
import com.lannebex.android.xoplayer.upstream.HttpDataSource;
import com.lannebex.drmagent.DRMAgentException;
import com.lannebex.drmagent.DRMContent;
import com.lannebex.drmagent.DRMContentFormat;
import com.lannebex.drmagent.DRMError;
import com.lannebex.drmagent.DRMRights;
import com.lannebex.drmagent.id3.Id3Frame;
import com.lannebex.drmagent.mediaplayer.CodecCounters;
import com.lannebex.drmagent.mediaplayer.MediaPlayer;
import com.lannebex.drmagent.subtitles.Subtitle;
import com.lannebex.drmagent.utils.SubtitleTrackHelper;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ExoplayerMediaPlayer
        implements MediaPlayer
{
    private static final String TAG = "ExoplayerMediaPlayer";
    /**
     * Logical player state shared by two sides: the public control methods write it on the
     * caller's thread, and the delegate callbacks write it. prepare() and release() poll it while
     * they wait for the engine.
     */
    private ExoplayerStateMachine _exoplayerStateMachine = new ExoplayerStateMachine();
    /**
     * Taken only by release(), so two concurrent release calls run their teardown one after the
     * other.
     */
    private Lock mLock = new ReentrantLock();
    /**
     * Set as the last step of a successful release(); after that, release() and reset() return at
     * once without touching the content or the delegate.
     */
    private boolean mReleased = false;

    /**
     * Main player delegate
     */
    private ExoplayerDelegate _exoplayerDelegate;
    /**
     * Content being played. It supplies URIs for error reports, rights, live status and track
     * lists, and it is told about stops, errors and player reset.
     */
    protected DRMContentImpl _drmContentImpl;
    /**
     * Handler on the looper given to the constructor; every listener runnable in this class is
     * posted through it.
     */
    protected final Handler _mainHandler;

    /**
     * Always EXOPLAYER, as set in the constructor.
     */
    protected PlayerType _playerType;

    /**
     * Listeners
     */
    OnCompletionListener _onCompletionListener;
    /**
     * Like the other listener fields, this holds the wrapper built by its setter rather than the
     * application's object; null means nothing is posted for that event.
     */
    OnErrorListener _onErrorListener;
    protected OnTimedTextListener _onTimedTextListener;
    OnVideoSizeChangedListener _onVideoSizeChangedListener;
    Id3MetadataListener _id3MetadataListener;
    private OnBufferingUpdateListener _onBuffereringUpdateLister;
    private OnPreparedListener _onPreparedListener;
    private OnSeekCompleteListener _onSeekCompleteListener;
    private OnInfoListener _onInfoListener;

    /**
     * Info
     */
    private int mVideoWidth;
    /**
     * Width and height from the last onVideoSizeChanged2 report; both stay 0 until the engine
     * reports a size.
     */
    private int mVideoHeight;

    /**
     * Bitrate of the last downstream format seen. A quality-change info event fires only when a
     * new format's bitrate differs from it; for example, formats at 800000, 800000 and 1200000
     * produce two events. Because the field starts at 0, the first format with a nonzero bitrate
     * is always reported.
     */
    int oldBitrate = 0;


    /**
     * Requires non-null content and looper. The delegate is dereferenced right away through
     * buildRenderers, so it must be non-null as well. The state machine ends in IDLE only after
     * every delegate listener has been installed.
     */
    public ExoplayerMediaPlayer( DRMContentImpl drmContent, Looper mainLooper, ExoplayerDelegate exoplayerDelegate)
    {
        AesCtrUtil.requireNonNull( "drmContent", drmContent );
        AesCtrUtil.requireNonNull( "mainLooper", mainLooper );

        this._playerType = PlayerType.EXOPLAYER;
        this._drmContentImpl = drmContent;
        this._mainHandler = new Handler( mainLooper );

        /**
         * Build internal delegated player.
         */
        this._exoplayerDelegate = exoplayerDelegate;
        this._exoplayerDelegate.buildRenderers();
        // Internal engine failures are always treated as fatal. A bare exception is wrapped as
        // GENERAL_DRM_ERROR against the content's original URI, keeping the exception as the
        // cause. A ready-made MediaError is passed through unchanged.
        this._exoplayerDelegate.setInternalErrorListener(new ExoplayerDelegate.InternalErrorListener()
        {
            @Override
            public void onInternalException ( Exception exception )
            {
                handleMediaError(new MediaError(DRMError.GENERAL_DRM_ERROR,
                        _drmContentImpl.getOriginalContentURI(),
                        new DRMAgentException(exception.getMessage(), DRMError.GENERAL_DRM_ERROR, exception),
                        true));
            }

            @Override
            public void onMediaError ( final MediaError mediaError )
            {
                handleMediaError( mediaError );
            }
        });

        this._exoplayerDelegate.addListener2(new ExoplayerDelegate.PlayerEventListener()
        {
            @Override
            public synchronized void onPlayerStateChanged( boolean playWhenReady, int playbackState )
            {
                switch( playbackState )
                {
                    // An idle report completes a pending release (RELEASING to END). It leaves
                    // ERROR and END in place, so an idle report after a failure or after teardown
                    // does not reopen the player. Any other state falls back to IDLE.
                    case ExoPlayer.STATE_IDLE:
                    {
                        PlayerState playerState = _exoplayerStateMachine.getState();
                        switch( playerState )
                        {
                            case RELEASING:
                                /**
                                 * Release operation has completed
                                 */
                                _exoplayerStateMachine.setState( PlayerState.END );
                                break;

                            case ERROR:
                            case END:
                                break;

                            default:
                                _exoplayerStateMachine.setState( PlayerState.IDLE );
                        }
                    }
                    break;

                    // Buffering reports are ignored while releasing, ended or stopped. Otherwise
                    // only the first report of a run switches the state and fires BUFFERING_START.
                    // Every report, including repeats, posts a buffering update, so the
                    // application sees the percentage grow.
                    case ExoPlayer.STATE_BUFFERING:
                    {
                        PlayerState playerState = _exoplayerStateMachine.getState();
                        switch( playerState )
                        {
                            case RELEASING:
                            case END:
                            case STOPPED:
                                break;

                            default:
                            {
                                if ( playerState != PlayerState.BUFFERING )
                                {
                                    _exoplayerStateMachine.setState( PlayerState.BUFFERING );

                                    dispatchInfo( OnInfoEventType.MEDIA_INFO_BUFFERING_START, _exoplayerDelegate.getBufferedPercentage() );
                                }

                                postBufferingUpdate();
                            }
                        }
                    }
                    break;

                    // Ready resolves whatever operation was waiting on the engine: a release
                    // finishes, a seek completes, a prepare succeeds, or a buffering pause ends.
                    case ExoPlayer.STATE_READY:
                    {
                        PlayerState playerState = _exoplayerStateMachine.getState();
                        switch( playerState )
                        {
                            case RELEASING:
                            {
                                _exoplayerStateMachine.setState( PlayerState.END );
                            }
                            break;

                            case BUFFERING:
                            {
                                // onBufferingEnd sets LAST_PUSHED_STATE, and the state is then
                                // re-read, so the switch below acts on the operation that was
                                // interrupted by buffering. For example, seekTo sets SEEKING, the
                                // engine reports BUFFERING and then READY, and the re-read state
                                // leads to finishSeek.
                                onBufferingEnd();
                                playerState = _exoplayerStateMachine.getState();
                                switch( playerState )
                                {
                                    case SEEKING:
                                    {
                                        finishSeek();
                                    }
                                    break;

                                    case PREPARING:
                                    {
                                        // Entering PREPARED here is what ends the polling loop in
                                        // prepare().
                                        handlePrepared();
                                    }
                                    break;

                                    case PLAYING:
                                    {
                                        PlayerState previousState = _exoplayerStateMachine.getPreviousState();
                                        if ( previousState == PlayerState.SEEKING || previousState == PlayerState.PAUSED )
                                        {
                                            // Resuming after a seek or pause: report the seek as complete
                                            handleSeekComplete();
                                        }
                                    }
                                    break;

                                    default:
                                        break;
                                }
                            }
                            break;

                            case SEEKING:
                            {
                                // A seek that completed without a buffering phase is finished
                                // directly.
                                finishSeek();
                            }
                            break;

                            case PREPARING:
                            {
                                handlePrepared();
                            }
                            break;

                            default:
                                break;
                        }
                    }
                    break;


                    case ExoPlayer.STATE_ENDED:
                    {
                        // Settle pending buffering and seeking before completing
                        boolean pending = true;
                        // Each pass calls a method that sets LAST_PUSHED_STATE. The loop repeats
                        // until the state is neither BUFFERING nor SEEKING, so a buffering run
                        // that interrupted a seek takes two passes before COMPLETE is set.
                        while ( pending )
                        {
                            switch( _exoplayerStateMachine.getState() )
                            {
                                case BUFFERING:
                                    onBufferingEnd();
                                    break;

                                case SEEKING:
                                    finishSeek();
                                    break;

                                default:
                                    pending = false;
                                    break;
                            }
                        }

                        // COMPLETE is set whether or not a completion listener exists, so
                        // isPlaying() reports false afterwards.
                        _exoplayerStateMachine.setState( PlayerState.COMPLETE );

                        // The listener is checked here only to avoid posting a useless runnable.
                        // It is checked again inside run(), because the setter may clear it before
                        // the main looper gets to the runnable. The same double check is used for
                        // every posted callback in this class.
                        if ( _onCompletionListener != null )
                        {
                            MainThreadPoster.post( new Runnable()
                            {
                                @Override
                                public void run ()
                                {
                                    OnCompletionListener completionListener = _onCompletionListener;
                                    if ( completionListener != null )
                                    {
                                        completionListener.onCompletion( ExoplayerMediaPlayer.this );
                                    }
                                }
                            }, _mainHandler );
                        }
                    }
                    break;

                    default:
                        break;
                }
            }

            @Override
            public void onError( Exception error )
            {
                // Engine failures of type ExoPlaybackException are split by type. Source errors
                // are mapped by the kind of IOException underneath, while renderer and unexpected
                // errors become MEDIA_PLAYER_INTERNAL_ERROR. Every MediaError built here is fatal,
                // except that a behind-live-window condition becomes an info event.
                if( error instanceof ExoPlaybackException )
                {
                    ExoPlaybackException exception = (ExoPlaybackException)error;
                    switch( exception.type )
                    {
                        case ExoPlaybackException.TYPE_SOURCE:
                            IOException sourceException = exception.getSourceException();
                            if( sourceException instanceof HttpDataSource.InvalidResponseCodeException )
                            {
                                final HttpDataSource.InvalidResponseCodeException invalidResponseCodeException = (HttpDataSource.InvalidResponseCodeException)sourceException;
                                // A 404 is mapped directly. Other response codes pass a null
                                // DRMError, which handleMediaError then derives (IO_ERROR, or
                                // NO_RIGHTS when the rights have expired). The reported URI is the
                                // failing request's URI, not the content's original URI.
                                handleMediaError(new MediaError(   invalidResponseCodeException.responseCode == HttpURLConnection.HTTP_NOT_FOUND ? DRMError.IO_HTTP_ERROR_NOT_FOUND : null,
                                        URI.create( invalidResponseCodeException.dataSpec.uri.toString() ),
                                        invalidResponseCodeException,
                                        true) );
                            }
                            else if( sourceException instanceof HttpDataSource.HttpDataSourceException )
                            {
                                // Starts from MEDIA_PLAYER_INTERNAL_ERROR and narrows it by
                                // exception type: a read failure gives IO_HTTP_READ_ERROR and an
                                // open failure gives IO_ERROR. Other types, such as close, keep
                                // the internal error.
                                DRMError drmError = DRMError.MEDIA_PLAYER_INTERNAL_ERROR;
                                final HttpDataSource.HttpDataSourceException httpDataSourceException = (HttpDataSource.HttpDataSourceException)sourceException;
                                if ( httpDataSourceException.type == HttpDataSource.HttpDataSourceException.TYPE_READ )
                                {
                                    drmError = DRMError.IO_HTTP_READ_ERROR;
                                }
                                else if ( httpDataSourceException.type == HttpDataSource.HttpDataSourceException.TYPE_OPEN )
                                {
                                    drmError = DRMError.IO_ERROR;
                                }
                                handleMediaError(new MediaError(   drmError,
                                        URI.create( httpDataSourceException.dataSpec.uri.toString() ),
                                        httpDataSourceException,
                                        true) );
                            }
                            else if( sourceException instanceof BehindLiveWindowException)
                            {
                                // Falling behind the live window is reported as an info event
                                // carrying the exception. handleMediaError is not called, so the
                                // state machine and the content's error handling are left
                                // untouched.
                                dispatchInfo(OnInfoEventType.MEDIA_INFO_PLAYBACK_FALLING_BEHIND_LIVE_POINT, error);
                            }
                            else
                            {
                                // A source exception whose message is exactly "Rights expired" is
                                // reported as NO_RIGHTS only when the cached rights are of type
                                // RIGHTS_IN_FUTURE. The message is null-checked first, because
                                // IOException messages may be null.
                                DRMRights rights = _drmContentImpl.getCachedDRMRights();
                                if(sourceException.getMessage() != null && sourceException.getMessage().equals(
                                        "Rights expired")
                                        && rights.getDRMRightsType() == DRMRights.DRMRightsType.RIGHTS_IN_FUTURE)
                                {
                                    handleMediaError(new MediaError(   DRMError.NO_RIGHTS,
                                            _drmContentImpl.getOriginalContentURI(),
                                            new DRMAgentException( DRMRights.DRMRightsType.RIGHTS_IN_FUTURE.toString(), DRMError.NO_RIGHTS, sourceException ),
                                            true) );
                                }
                                else{
                                    // Any other source exception is reported as a fatal IO_ERROR
                                    // against the content's original URI.
                                    handleMediaError(new MediaError( DRMError.IO_ERROR,
                                            _drmContentImpl.getOriginalContentURI(),
                                            sourceException,
                                            true ) );
                                }

                            }
                            break;

                        case ExoPlaybackException.TYPE_RENDERER:
                        case ExoPlaybackException.TYPE_UNEXPECTED:
                        {
                            // The full stack trace becomes the DRMAgentException message, and the
                            // original error is kept as the cause.
                            handleMediaError(new MediaError( DRMError.MEDIA_PLAYER_INTERNAL_ERROR,
                                    _drmContentImpl.getOriginalContentURI(),
                                    new DRMAgentException(     AesCtrUtil.toStackTraceString( error ),
                                            DRMError.MEDIA_PLAYER_INTERNAL_ERROR,
                                            error ),
                                    true ) );
                            break;
                        }
                    }
                }
                else {
                    // Errors that are not ExoPlaybackException are handled like renderer errors:
                    // fatal MEDIA_PLAYER_INTERNAL_ERROR with the stack trace as the message.
                    handleMediaError(new MediaError(DRMError.MEDIA_PLAYER_INTERNAL_ERROR,
                            _drmContentImpl.getOriginalContentURI(),
                            new DRMAgentException(AesCtrUtil.toStackTraceString(error),
                                    DRMError.MEDIA_PLAYER_INTERNAL_ERROR,
                                    error),
                            true));
                }
            }

            @Override
            public void onVideoSizeChanged2( final int width, final int height )
            {
                // The size is stored before the listener check, so getVideoWidth and
                // getVideoHeight reflect it even when no size listener is registered.
                mVideoWidth = width;
                mVideoHeight = height;
                if ( ExoplayerMediaPlayer.this._onVideoSizeChangedListener != null )
                {
                    MainThreadPoster.post( new Runnable()
                    {
                        @Override
                        public void run ()
                        {
                            OnVideoSizeChangedListener videoSizeChangedListener = _onVideoSizeChangedListener;
                            if ( videoSizeChangedListener != null )
                            {
                                videoSizeChangedListener.onVideoSizeChanged( ExoplayerMediaPlayer.this, width, height );
                            }
                        }
                    } , _mainHandler);
                }
            }
        }   );

        // Engine statistics are forwarded as info events. The extra object's type depends on the
        // event: an Integer for bitrate, dropped-frame count and bandwidth, and the delegate's
        // data objects for load, underrun and audio-disabled events.
        this._exoplayerDelegate.setInfoListener( new ExoplayerDelegate.InfoListener()
        {

            @Override
            public void onDownstreamFormatChanged2( Format format, int trigger )
            {
                if ( oldBitrate != format.bitrate )
                {
                    dispatchInfo( OnInfoEventType.MEDIA_INFO_VIDEO_QUALITY_LEVEL_CHANGE, format.bitrate );
                    oldBitrate = format.bitrate;
                }
            }


            @Override
            public void onDroppedFrames2( int count )
            {
                // The extra is the count passed with this callback.
                dispatchInfo( OnInfoEventType.MEDIA_INFO_VIDEO_TRACK_LAGGING, count );
            }

            @Override
            public void onBandwidthSample2( long bytesPerSecond )
            {
                // Narrowed to int, so values above Integer.MAX_VALUE bytes per second wrap around.
                dispatchInfo( OnInfoEventType.MEDIA_INFO_BANDWIDTH, (int)bytesPerSecond );
            }

            @Override
            public void onLoadStarted2( MediaLoadDataInfo info )
            {
                dispatchInfo( OnInfoEventType.MEDIA_INFO_LOAD_STARTED, info );
            }

            @Override
            public void onLoadCompleted2( MediaLoadDataInfo info )
            {
                dispatchInfo( OnInfoEventType.MEDIA_INFO_LOAD_COMPLETED, info );
            }

            @Override
            public void onLoadCanceled2( MediaLoadDataInfo info )
            {
                dispatchInfo( OnInfoEventType.MEDIA_INFO_LOAD_CANCELLED, info );
            }

            @Override
            public void onVideoRenderedFirstFrame()
            {
                // The extra is always 0; the event itself is the information.
                dispatchInfo( OnInfoEventType.MEDIA_INFO_VIDEO_RENDERING_START, 0 );
            }

            @Override
            public void onAudioUnderrun2( AudioSinkDataInfo info )
            {
                dispatchInfo( OnInfoEventType.MEDIA_INFO_AUDIO_SINK_UNDERRUN, info );
            }

            @Override
            public void onAudioDisabled2( DecoderCounters counters )
            {
                dispatchInfo( OnInfoEventType.MEDIA_INFO_AUDIO_DISABLED, counters );
            }
        } );

        this._exoplayerDelegate.setId3MetadataListener(new ExoplayerDelegate.Id3MetadataListener()
        {


            @Override
            public void onMetadata2( final Metadata metadata )
            {
                if ( _id3MetadataListener != null )
                {
                    // The engine's Metadata object is captured, and its frames are converted
                    // inside the runnable, on the main looper, rather than on the callback thread.
                    MainThreadPoster.post( new Runnable()
                    {
                        @Override
                        public void run ()
                        {
                            final Id3MetadataListener listener = _id3MetadataListener;
                            if ( listener != null )
                            {
                                // Only picture, encapsulated-object, private and binary frames are
                                // converted, each copied field by field into the agent's own frame
                                // type, in their original order. The listener is called even when
                                // nothing was converted; for example, metadata holding only text
                                // frames yields an empty list.
                                final List<Id3Frame> id3Frames = new ArrayList<Id3Frame>();

                                for ( int i = 0; i< metadata.length(); i++ )
                                {
                                    if ( metadata.get( i ) instanceof ApicFrame )
                                    {
                                        ApicFrame apicFrame = (ApicFrame)metadata.get( i );
                                        id3Frames.add( new com.lannebex.drmagent.id3.ApicFrame( apicFrame.mimeType, apicFrame.description, apicFrame.pictureType, apicFrame.pictureData ) );
                                    }
                                    else if ( metadata.get( i ) instanceof GeobFrame )
                                    {
                                        GeobFrame geobFrame = (GeobFrame) metadata.get(i);
                                        id3Frames.add( new com.lannebex.drmagent.id3.GeobFrame( geobFrame.mimeType, geobFrame.filename, geobFrame.description, geobFrame.data ) );
                                    }
                                    else if ( metadata.get( i ) instanceof PrivFrame )
                                    {
                                        PrivFrame privFrame = (PrivFrame) metadata.get(i);
                                        id3Frames.add( new com.lannebex.drmagent.id3.PrivFrame( privFrame.owner, privFrame.privateData ) );
                                    }
                                    else if ( metadata.get( i ) instanceof BinaryFrame )
                                    {
                                        BinaryFrame trackFragmentFrame = (BinaryFrame) metadata.get(i);
                                        id3Frames.add( new com.lannebex.drmagent.id3.BinaryFrame( trackFragmentFrame.id, trackFragmentFrame.data ) );
                                    }
                                    // Chapter, text, URL link, comment and other frames are not forwarded
                                    else if ( metadata.get( i ) instanceof ChapterFrame )
                                    {
                                    }
                                    else if ( metadata.get( i ) instanceof TextInformationFrame )
                                    {
                                    }
                                    else if ( metadata.get( i ) instanceof UrlLinkFrame )
                                    {
                                    }
                                    else if ( metadata.get( i ) instanceof CommentFrame )
                                    {
                                    }
                                    else {
                                        metadata.get( i );
                                    }

                                }

                                listener.onId3Metadata( id3Frames );
                            }
                        }
                    }, _mainHandler );
                }
            }
        } );

        // IDLE is the initial state once wiring is complete.
        _exoplayerStateMachine.setState( PlayerState.IDLE );
    }

    /**
     * Only the PREPARED state is rejected, with a DRMAgentException carrying INVALID_STATE. Every
     * other state passes the call to the delegate.
     */
    @Override
    public void attachAuxEffect( int arg0 )
    {
        PlayerState playerState = _exoplayerStateMachine.getState();
        if( playerState == PlayerState.PREPARED )
        {
            throw new DRMAgentException( "Error while calling attachAuxEffect",
                    DRMError.INVALID_STATE );
        }
        this._exoplayerDelegate.attachAuxEffect( arg0 );
    }

    /**
     * Posts one info event to the main looper. Primitive extras are autoboxed at the call site,
     * and the listener receives whatever object the caller passed.
     */
    private void dispatchInfo( final OnInfoEventType what, final Object extra )
    {
        if ( this._onInfoListener != null )
        {
            MainThreadPoster.post( new Runnable()
            {
                @Override
                public void run ()
                {
                    OnInfoListener infoListener = _onInfoListener;
                    if ( infoListener != null )
                    {
                        infoListener.onInfo( ExoplayerMediaPlayer.this, what, extra );
                    }
                }
            }, _mainHandler );
        }
    }

    /**
     * Maps a MediaError to an application event type, and fills in a DRMError when none was given.
     * mThrowable must be non-null, since its cause is read. Every MediaError built in this class
     * has one. For example, an IOException whose direct cause is a SocketTimeoutException yields
     * MEDIA_ERROR_TIMED_OUT and IO_NETWORK_ERROR. Only the direct cause is examined, so a
     * SocketTimeoutException passed as the throwable itself yields MEDIA_ERROR_IO.
     */
    private void handleMediaError( final MediaError mediaError )
    {
        Throwable throwable = mediaError.mThrowable;

        OnErrorEventType onErrorEventType = OnErrorEventType.MEDIA_ERROR_IO;
        if ( throwable instanceof HttpDataSource.InvalidResponseCodeException )
        {
            if ( ((HttpDataSource.InvalidResponseCodeException)throwable).responseCode == HttpURLConnection.HTTP_NOT_FOUND )
            {
                onErrorEventType = OnErrorEventType.MEDIA_ERROR_IO_NOT_FOUND;
            }
            else {
                onErrorEventType = OnErrorEventType.MEDIA_ERROR_IO;
            }
        }
        else if ( throwable.getCause() != null && throwable.getCause() instanceof SocketTimeoutException )
        {
            onErrorEventType = OnErrorEventType.MEDIA_ERROR_TIMED_OUT;
        }
        else {
            onErrorEventType = OnErrorEventType.MEDIA_ERROR_IO;
        }


        // Derive a DRM error from the event type when none was given
        if ( mediaError.mDRMError == null )
        {
            // Derivation for a missing DRMError. For a plain IO event, expired rights give
            // NO_RIGHTS; otherwise control falls through to the default and gives IO_ERROR.
            switch ( onErrorEventType )
            {
                case MEDIA_ERROR_TIMED_OUT:
                    mediaError.mDRMError = DRMError.IO_NETWORK_ERROR;
                    break;
                case MEDIA_ERROR_UNKNOWN:
                    mediaError.mDRMError = DRMError.MEDIA_PLAYER_INTERNAL_ERROR;
                    break;
                case MEDIA_ERROR_IO_NOT_FOUND:
                    mediaError.mDRMError = DRMError.IO_HTTP_ERROR_NOT_FOUND;
                    break;
                case MEDIA_ERROR_IO:
                    if ( _drmContentImpl.getDRMRights().getDRMRightsType() == DRMRights.DRMRightsType.EXPIRED )
                    {
                        mediaError.mDRMError = DRMError.NO_RIGHTS;
                        break;
                    }
                default:
                    mediaError.mDRMError = DRMError.IO_ERROR;

            }
        }

        // For fatal errors the content's error handling runs first, and then ERROR is set.
        // prepare() sees ERROR and throws. Idle reports keep ERROR, and release() skips its wait
        // loop when it started from ERROR. Non-fatal errors only reach the listener.
        if ( mediaError.mFatal )
        {
            _drmContentImpl.handleError( mediaError.mDRMError, mediaError.mThrowable );

            /**
             * Fatal errors put the player into the ERROR state.
             */
            _exoplayerStateMachine.setState( PlayerState.ERROR );
        }

        if ( this._onErrorListener != null )
        {
            // Copied into a final local so the runnable can capture it.
            final OnErrorEventType errorType = onErrorEventType;
            MainThreadPoster.post( new Runnable()
            {
                @Override
                public void run ()
                {
                    OnErrorListener errorListener = _onErrorListener;
                    if ( errorListener != null )
                    {
                        errorListener.onError( ExoplayerMediaPlayer.this, errorType, mediaError );
                    }
                }
            }, _mainHandler );
        }
    }

    /**
     * Only schedules the update. The buffered percentage and position are read later in
     * dispatchBufferingUpdate on the main looper, so they reflect the engine at delivery time
     * rather than at the moment of the report.
     */
    private void postBufferingUpdate()
    {
        final OnBufferingUpdateListener onBuffereringUpdateLister = this._onBuffereringUpdateLister;
        if ( onBuffereringUpdateLister != null )
        {
            MainThreadPoster.post( this::dispatchBufferingUpdate, _mainHandler );
        }
    }

    private void dispatchBufferingUpdate()
    {
        final OnBufferingUpdateListener onBuffereringUpdateLister = this._onBuffereringUpdateLister;
        if ( onBuffereringUpdateLister != null )
        {
            onBuffereringUpdateLister.onBufferingUpdate( this, _exoplayerDelegate.getBufferedPercentage(), _exoplayerDelegate.getBufferedPositionMs() );
        }
    }

    /**
     * Ends a buffering phase by restoring the last externally pushed state, then posts a buffering
     * update and BUFFERING_END with the current percentage. Callers re-read the state afterwards
     * to finish the interrupted operation.
     */
    private void onBufferingEnd()
    {
        _exoplayerStateMachine.setState( PlayerState.LAST_PUSHED_STATE );

        postBufferingUpdate();

        dispatchInfo( OnInfoEventType.MEDIA_INFO_BUFFERING_END, _exoplayerDelegate.getBufferedPercentage() );
    }

    /**
     * Moves to PREPARED, which releases prepare()'s wait loop, and posts onPrepared. For live
     * content it also posts NOT_SEEKABLE with extra 0, after onPrepared has been posted.
     */
    private void handlePrepared()
    {
        // Inform the player that the player is prepared
        _exoplayerStateMachine.setState( PlayerState.PREPARED );

        if ( this._onPreparedListener != null )
        {
            MainThreadPoster.post( new Runnable()
            {
                @Override
                public void run ()
                {
                    OnPreparedListener preparedListener = _onPreparedListener;
                    if ( preparedListener != null )
                    {
                        preparedListener.onPrepared( ExoplayerMediaPlayer.this );
                    }
                }
            }, this._mainHandler );
        }

        if ( this._drmContentImpl.isLive() )
        {
            dispatchInfo( OnInfoEventType.MEDIA_INFO_NOT_SEEKABLE, 0 );
        }
    }

    /**
     * seekTo enables subtitles, and they are disabled again here. With a seek listener registered,
     * the wrapper calls clearSeeking on the main looper just before the application callback; with
     * no listener, clearSeeking runs immediately on the callback thread.
     */
    private void handleSeekComplete()
    {
        if ( this._onSeekCompleteListener != null )
        {
            MainThreadPoster.post( new Runnable()
            {
                @Override
                public void run ()
                {
                    OnSeekCompleteListener seekCompleteListener = _onSeekCompleteListener;
                    if ( seekCompleteListener != null )
                    {
                        seekCompleteListener.onSeekComplete( ExoplayerMediaPlayer.this );
                    }
                }
            }, this._mainHandler );
        }
        else {
            clearSeeking();
        }
    }

    /**
     * The delegate is told the seek was processed, the state returns to the last pushed one, and
     * only then is completion reported. A caller that re-reads the state therefore sees PLAYING or
     * PAUSED rather than SEEKING.
     */
    private void finishSeek()
    {
        this._exoplayerDelegate.onSeekProcessed();
        /**
         * Automatically switch player state to the
         * last state that was pushed externally (through
         * external APIs such as pause(), start(), ...)
         */
        _exoplayerStateMachine.setState( PlayerState.LAST_PUSHED_STATE );

        handleSeekComplete();
    }



    @Override
    public long getBufferedPositionMs()
    {
        return this._exoplayerDelegate.getBufferedPositionMs();
    }

    @Override
    public int getAudioSessionId()
    {
        return this._exoplayerDelegate.getAudioSessionId();
    }

    @Override
    public long getCurrentPosition()
    {
        // Returns 0 instead of failing when no delegate is set.
        if (this._exoplayerDelegate == null) {
            return 0;
        }

        return this._exoplayerDelegate.getCurrentPosition();
    }

    @Override
    public long getDuration()
    {
        return this._exoplayerDelegate.getDuration();
    }

    @Override
    public int getVideoHeight()
    {
        return mVideoHeight;
    }

    @Override
    public int getVideoWidth()
    {
        return mVideoWidth;
    }

    /**
     * Requires both that the engine will play when ready and a state of PLAYING, BUFFERING or
     * SEEKING. For example, a seek issued after pause() leaves playWhenReady false, so the result
     * is false even though the state is SEEKING. IllegalStateException from the delegate also
     * gives false.
     */
    @Override
    public boolean isPlaying()
    {
        boolean result = false;
        try {
            if ( this._exoplayerDelegate == null || !this._exoplayerDelegate.getPlayWhenReady() )
                return false;

            switch( _exoplayerStateMachine.getState() )
            {
                case PLAYING:
                case BUFFERING:
                case SEEKING:
                {
                    result = true;
                }
                break;
            }
        }
        catch( IllegalStateException exception )
        {
            /**
             * Treated as not playing
             */
        }
        return result;
    }

    @Override
    public void pause() throws IllegalStateException
    {
        // The state is pushed before the delegate call, so a READY report caused by this pause
        // already finds PAUSED.
        _exoplayerStateMachine.setState( PlayerState.PAUSED );
        this._exoplayerDelegate.setPlayWhenReady( false );
    }

    @Override
    public void prepare() throws IOException, IllegalStateException
    {
        // PREPARING must be set before the delegate starts, because the READY handler only calls
        // handlePrepared when it finds PREPARING (directly, or after buffering).
        _exoplayerStateMachine.setState( PlayerState.PREPARING );
        this._exoplayerDelegate.prepare();

        //After prepare wait on PREPARED state from the state machine
        while (_exoplayerStateMachine.getState() != PlayerState.PREPARED)
        {
            if (_exoplayerStateMachine.getState() == PlayerState.ERROR)
            {
                throw new IOException("Error while preparing");
            }
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new IOException("Interrupted while waiting for preparation");
            }
        }
    }

    /**
     * Returns at once. The delegate is prepared on a new thread, and the outcome arrives through
     * onPrepared or onError.
     */
    @Override
    public void prepareAsync() throws IllegalStateException {
        _exoplayerStateMachine.setState( PlayerState.PREPARING );
        new Thread(new Runnable()
        {
            @Override
            public void run()
            {
                _exoplayerDelegate.prepare();
            }
        }).start();
    }

    @Override
    public void release()
    {
        // Checked before the lock, so a call made after a completed release returns without
        // waiting for the lock.
        if ( mReleased )
            return;

        mLock.lock();
        try
        {
            long start = System.currentTimeMillis();
            // Content playback is stopped and the stop callbacks are notified before any player
            // state changes.
            this._drmContentImpl.stopPlayback();
            Long.valueOf(System.currentTimeMillis()-start);

            this._drmContentImpl.notifyStopCallbacks();
            /**
             * Release may be called in any state, including
             * after an error.
             */
            long releaseStart = System.currentTimeMillis();
            // The prior state decides how the engine is torn down. RELEASING is set before any
            // delegate call, so reports arriving during teardown turn IDLE and READY into END and
            // ignore buffering.
            PlayerState playerState = _exoplayerStateMachine.getState() ;
            _exoplayerStateMachine.setState( PlayerState.RELEASING );
            try
            {
                switch( playerState )
                {
                // In these states nothing is playing, so END is set directly, and the wait loop
                // below then finishes on its first check.
                case ERROR:
                case PREPARING:
                case COMPLETE:
                case STOPPED:
                case PREPARED:
                    this._exoplayerStateMachine.setState( PlayerState.END );
                    break;

                // Active playback is stopped on the engine before it is released.
                case BUFFERING:
                case SEEKING:
                case PLAYING:
                    this._exoplayerDelegate.stop();
                    break;

                default:
                    break;
                }

                // The delegate is released whatever the prior state was.
                this._exoplayerDelegate.release();

                // Outside the error path, release waits up to 2000 ms for an engine report to move
                // the state to STOPPED, END or ERROR. After the timeout it continues anyway, so
                // release() does not hang on an engine that stays silent.
                if ( playerState != PlayerState.ERROR )
                {
                    /**
                     * Wait up to 2 seconds for the player to reach a final state.
                     */
                    boolean done = false;
                    long timeoutStart = System.currentTimeMillis();
                    while( !done && System.currentTimeMillis() - timeoutStart < 2000  )
                    {
                        PlayerState currentState = _exoplayerStateMachine.getState();
                        switch( currentState )
                        {
                            case STOPPED:
                            case END:
                            case ERROR:
                                done = true;
                        }
                    }
                }
                else {
                    // When release started from ERROR, no engine report is awaited and END is set
                    // directly.
                    this._exoplayerStateMachine.setState( PlayerState.END );
                }

                Long.valueOf(System.currentTimeMillis()-releaseStart);
            }
            catch( Exception exception )
            {
                //We can't throw since we are in the release()
            }

            // resetPlayer runs even when stopping or releasing the delegate threw, since those
            // exceptions are caught above.
            _drmContentImpl.resetPlayer();
            Long.valueOf(System.currentTimeMillis()-start);

            // Set only after teardown has run. If stopPlayback throws, the finally block still
            // unlocks, mReleased stays false, and a later release() tries again.
            mReleased = true;
        }
        finally
        {
            mLock.unlock();
        }
    }

    /**
     * Stops only content playback; the state machine and the delegate are not touched.
     */
    @Override
    public void reset()
    {
        if ( mReleased )
            return;

        this._drmContentImpl.stopPlayback();
    }

    @Override
    public void seekTo( long millis ) throws IllegalStateException
    {
        // SEEKING must be set before the delegate seeks, so the READY and BUFFERING reports that
        // follow are read as part of this seek.
        _exoplayerStateMachine.setState( PlayerState.SEEKING );
        this._exoplayerDelegate.seekTo( millis );

        /**
         * Enable subtitle to be displayed
         * while seeking
         */
        _drmContentImpl.setSubtitleEnabled(true);

    }

    /**
     * Same rule as attachAuxEffect: only PREPARED is rejected with INVALID_STATE.
     */
    @Override
    public void setAudioSessionId( int arg0 ) throws IllegalArgumentException,
            IllegalStateException
    {
        PlayerState playerState = _exoplayerStateMachine.getState();
        if( playerState == PlayerState.PREPARED )
        {
            throw new DRMAgentException( "Error while calling setAudioSessionId",
                    DRMError.INVALID_STATE );
        }
        this._exoplayerDelegate.setAudioSessionId( arg0 );
    }

    /**
     * The content records the new track first. Its index is then looked up with TrackLookup.find
     * in the list that matches the content's origin, and passed to the delegate's setSelectedTrack
     * with 1 as the first argument.
     */
    @Override
    public void setAudioTrack(DRMContent.AudioTrack audioTrack)
    {
        this._drmContentImpl.setAudioTrack(audioTrack);

        /**
         * Offline HLS takes its tracks from the download request
         */
        List<DRMContent.AudioTrack> audioTracks;
        if (this._drmContentImpl.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING && this._drmContentImpl.isDownloadAndPlay()) {
            audioTracks = this._drmContentImpl.getDownloadAndPlayRequest().mAudioTracks;
        }
        else {
            audioTracks = this._drmContentImpl.getAudioTracks();
        }

        // setSubtitleTrack and setupClosedCaptionTrack pass 2 as this first argument instead.
        this._exoplayerDelegate.setSelectedTrack(1, TrackLookup.find(audioTracks, audioTrack));
    }

    /**
     * The delegate's text selection changes only when the subtitle controller is off, the
     * requested track differs from the current one, and there are no sideloaded tracks. The
     * content's subtitle track is always updated at the end, so getSubtitleTrack returns the
     * request even when the delegate was left alone.
     */
    @Override
    public void setSubtitleTrack( DRMContent.SubtitleTrack subtitleTrack)
    {
        /*
         * Player tracks are left untouched while the subtitle controller
         * is enabled or sideloaded subtitle tracks are present.
         */
        if ( !this._drmContentImpl.getSubtitleController().isEnabled()
                && !SubtitleTrackHelper.isSame(subtitleTrack,  this._drmContentImpl.getSubtitleTrack() )
                && !this._drmContentImpl.getSideloadedSubtitleManager().hasSideloadedSubtitleTracks()
                )
        {
            /**
             * Offline HLS takes its tracks from the download request
             */
            List<DRMContent.SubtitleTrack> subtitleTracks;
            if (this._drmContentImpl.getDRMContentFormat() == DRMContentFormat.HTTP_LIVE_STREAMING && this._drmContentImpl.isDownloadAndPlay()) {
                subtitleTracks = this._drmContentImpl.getDownloadAndPlayRequest().mSubtitleTracks;
            }
            else {
                subtitleTracks = this._drmContentImpl.getSubtitleTracks();
            }

            // Choosing NO_SUBTITLE_TRACK unselects the currently recorded track. This works only
            // because the content's track is overwritten after this point, not before.
            if ( SubtitleTrackHelper.isSame(subtitleTrack, DRMContent.NO_SUBTITLE_TRACK))
            {
                this._exoplayerDelegate.unselectTextTrack(TrackLookup.find(subtitleTracks, this._drmContentImpl.getSubtitleTrack()));
            }
            else {
                this._exoplayerDelegate.setSelectedTrack(2, TrackLookup.find(subtitleTracks, subtitleTrack));
            }
        }

        this._drmContentImpl.setSubtitleTrack(subtitleTrack);
    }

    /**
     * Any exception from the delegate is rethrown as a DRMAgentException with
     * MEDIA_PLAYER_PREPARATION_ERROR.
     */
    @Override
    public void setAuxEffectSendLevel( float level )
    {

        try
        {
            this._exoplayerDelegate.setAuxEffectVolume( level );
        }
        catch( Exception e )
        {
            throw new DRMAgentException( "Error while calling setAuxEffectSendLevel on the delegated player",
                    DRMError.MEDIA_PLAYER_PREPARATION_ERROR );

        }
    }

    @Override
    public void setVideoOffset( long offset )
    {
        this._exoplayerDelegate.setVideoOffset( offset );
    }


    /**
     * Counterpart of the subtitle enabling in seekTo. It is called from handleSeekComplete when no
     * seek listener exists, or from the seek-complete wrapper.
     */
    final void clearSeeking()
    {
        /**
         * Disable subtitle after seek complete
         */
        _drmContentImpl.setSubtitleEnabled(false);
    }

    /**
     * Posts one subtitle to the timed-text listener on the main looper. While no listener is
     * registered, subtitles are dropped.
     */
    public final void dispatchSubtitle( final Subtitle subtitle )
    {
        if ( this._onTimedTextListener != null )
        {
            MainThreadPoster.post( new Runnable()
            {
                @Override
                public void run ()
                {
                    OnTimedTextListener timedTextListener = _onTimedTextListener;
                    if ( timedTextListener != null )
                    {
                        timedTextListener.onSubtitle( ExoplayerMediaPlayer.this, subtitle );
                    }
                }
            }, this._mainHandler );
        }
    }

    /**
     * Lets outside code move the state machine to INITIALIZED; nothing in this class sets that
     * state otherwise.
     */
    public final void markInitialized()
    {
        this._exoplayerStateMachine.setState( PlayerState.INITIALIZED );
    }

    @Override
    public void setDisplay( SurfaceHolder surfaceHolder )
    {
        // A null holder clears the surface. Unlike setSurface, IllegalStateException from the
        // delegate is swallowed here rather than rethrown.
        try
        {
            if ( surfaceHolder != null )
            {
                this._exoplayerDelegate.setSurface( surfaceHolder.getSurface() );
            }
            else {
                this._exoplayerDelegate.clearSurface();
            }
        }
        catch( IllegalStateException exception )
        {}
    }

    @Override
    public void setOnBufferingUpdateListener( final OnBufferingUpdateListener listener )
    {
        if ( listener != null )
        {
            // The wrapper replaces whatever player the engine side reports with this instance. The
            // other listener setters follow the same pattern, and null clears the field.
            this._onBuffereringUpdateLister = new OnBufferingUpdateListener()
            {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent, long bufferedPositionMs)
                {
                    listener.onBufferingUpdate(ExoplayerMediaPlayer.this, percent, bufferedPositionMs );
                }
            };
        }
        else
        {
            this._onBuffereringUpdateLister = null;
        }
    }

    @Override
    public void setOnCompletionListener( final OnCompletionListener listener )
    {
        if ( listener != null )
        {
            this._onCompletionListener = new OnCompletionListener()
            {
                @Override
                public void onCompletion( MediaPlayer mp )
                {
                    listener.onCompletion( ExoplayerMediaPlayer.this );
                }
            };
        }
        else
        {
            this._onCompletionListener = null;
        }
    }

    @Override
    public void setOnErrorListener( final OnErrorListener listener )
    {
        if ( listener != null )
        {
            this._onErrorListener = new OnErrorListener()
            {
                @Override
                public boolean onError( MediaPlayer mp, OnErrorEventType what, Object extra )
                {
                    // Content playback is stopped on the main looper before the application sees
                    // the error. The application's return value is passed back unchanged.
                    _drmContentImpl.stopPlayback();
                    return listener.onError( ExoplayerMediaPlayer.this, what, extra );
                }
            };
        }
        else
        {
            this._onErrorListener = null;
        }
    }

    @Override
    public void setOnInfoListener( final OnInfoListener listener )
    {
        if ( listener != null )
        {
            this._onInfoListener = new OnInfoListener()
            {
                @Override
                public boolean onInfo( MediaPlayer mp, OnInfoEventType what, Object extra )
                {
                    return listener.onInfo( ExoplayerMediaPlayer.this, what, extra );
                }
            };
        }
        else
        {
            this._onInfoListener = null;
        }
    }

    @Override
    public void setId3MetadataListener( final Id3MetadataListener listener )
    {
        if ( listener != null )
        {
            this._id3MetadataListener = new Id3MetadataListener()
            {
                @Override
                public void onId3Metadata(List<Id3Frame> id3Frames)
                {
                    listener.onId3Metadata(id3Frames);
                }
            };
        }
        else
        {
            this._id3MetadataListener = null;
        }
    }

    @Override
    public void setOnPreparedListener( final OnPreparedListener listener )
    {
        if ( listener != null )
        {
            this._onPreparedListener = new OnPreparedListener()
            {
                @Override
                public void onPrepared( MediaPlayer mp )
                {
                    listener.onPrepared( ExoplayerMediaPlayer.this );
                }
            };
        }
        else
        {
            this._onPreparedListener = null;
        }
    }

    @Override
    public void setOnSeekCompleteListener( final OnSeekCompleteListener listener )
    {
        if ( listener != null )
        {
            this._onSeekCompleteListener = new OnSeekCompleteListener()
            {
                @Override
                public void onSeekComplete( MediaPlayer mp )
                {
                    // Subtitles are disabled before the application's onSeekComplete runs, on the
                    // main looper.
                    clearSeeking();
                    listener.onSeekComplete( ExoplayerMediaPlayer.this );
                }
            };
        }
        else
        {
            this._onSeekCompleteListener = null;
        }
    }

    @Override
    public void setOnTimedTextListener( final OnTimedTextListener listener )
    {
        if ( listener != null )
        {
            registerTimedTextListener( new OnTimedTextListener()
            {
                @Override
                public void onSubtitle( MediaPlayer mp, Subtitle subtitle )
                {
                    listener.onSubtitle( ExoplayerMediaPlayer.this, subtitle );
                }
            } );
        }
        else
        {
            registerTimedTextListener( null );
        }
    }

    /**
     * A fresh TextListener is installed on the delegate at every registration, including when
     * clearing. The listener field set here is what dispatchSubtitle checks, so a null field makes
     * it drop subtitles.
     */
    private void registerTimedTextListener( final OnTimedTextListener listener )
    {
        this._onTimedTextListener = listener;
        this._exoplayerDelegate.setTextListener( new ExoplayerDelegate.TextListener()
        {
            @Override
            public void onSubtitle( Subtitle subtitle )
            {
                /**
                 * Subtitles are delivered to the application
                 * through the main handler.
                 */
                dispatchSubtitle( subtitle );
            }
        } );
    }

    @Override
    public void setOnVideoSizeChangedListener(final OnVideoSizeChangedListener listener)
    {
        if ( listener != null )
        {
            this._onVideoSizeChangedListener = new OnVideoSizeChangedListener()
            {
                @Override
                public void onVideoSizeChanged(MediaPlayer mp, final int width, final int height)
                {
                    listener.onVideoSizeChanged(ExoplayerMediaPlayer.this, width, height);
                }
            };
        }
        else
        {
            this._onVideoSizeChangedListener = null;
        }
    }

    @Override
    public void setSurface(Surface surface)
    {
        try
        {
            if ( surface != null )
            {
                this._exoplayerDelegate.setSurface( surface );
            }
            else {
                this._exoplayerDelegate.clearSurface();
            }
        }
        catch( Exception e )
        {
            throw new DRMAgentException( "Error while calling setSurfaceMethod on the delegated player",
                    DRMError.MEDIA_PLAYER_PREPARATION_ERROR );
        }
    }

    @Override
    public void setVolume(float leftVolume, float rightVolume)
    {
        // Only equal channel volumes are accepted. For example, 0.5 and 0.5 set the delegate
        // volume to 0.5, while 0.5 and 0.4 throw IllegalArgumentException.
        if ( leftVolume == rightVolume )
        {
            this._exoplayerDelegate.setVolume( leftVolume );
        }
        else {
            throw new IllegalArgumentException( "Different volumes left/rigth is not supported" );
        }
    }

    @Override
    public void start() throws IllegalStateException
    {
        // PLAYING is pushed first, so READY after a paused seek or buffering run resolves back to
        // playing.
        _exoplayerStateMachine.setState( PlayerState.PLAYING );
        this._exoplayerDelegate.setPlayWhenReady( true );
    }

    @Override
    public void stop() throws IllegalStateException
    {
        try
        {
            // STOPPED makes later buffering reports be ignored and satisfies release()'s wait
            // loop. Any exception here is swallowed, so stop() never throws.
            this._exoplayerStateMachine.setState( PlayerState.STOPPED );
            this._exoplayerDelegate.setPlayWhenReady( false );

            isPlaying();
        }
        catch( Exception exception )
        {
            /**
             * Errors while stopping are ignored
             */
        }
    }

    @Override
    public void setupClosedCaptionTrack( int arg0, boolean arg1 )
    {
        // True selects track arg0 with 2 as the delegate's first argument, as setSubtitleTrack
        // does; false unselects that index.
        if( arg1 )
        {
            this._exoplayerDelegate.setSelectedTrack( 2, arg0 );
        }
        else
        {
            this._exoplayerDelegate.unselectTextTrack( arg0 );
        }
    }

    @Override
    public void updateCodecCounters( final CodecCounters codecCounters )
    {
        // The caller's counters object is filled in place by the delegate.
        this._exoplayerDelegate.fillCodecCounters( codecCounters );
    }

    @Override
    public void setVideoQualityLevelEvaluator( final VideoQualityLevelEvaluator videoQualityLevelEvaluator )
    {
        this._exoplayerDelegate.setVideoQualityLevelEvaluator( videoQualityLevelEvaluator );
    }

    @Override
    public DRMContent.SubtitleTrack getSubtitleTrack()
    {
        return this._drmContentImpl.getSubtitleTrack();
    }

    @Override
    public List<DRMContent.AudioTrack> getAudioTracks()
    {
        // Always reads the content's own list, even for offline HLS, where setAudioTrack looks the
        // track up in the download request's list.
        return this._drmContentImpl.getAudioTracks();
    }

    @Override
    public List<DRMContent.SubtitleTrack> getSubtitleTracks()
    {
        return this._drmContentImpl.getSubtitleTracks();
    }

    @Override
    public List<DRMContent.VideoQualityLevel> getVideoQualityLevels() { return this._drmContentImpl.getVideoQualityLevels(); }

    @Override
    public DRMContent.AudioTrack getAudioTrack() {
        return this._drmContentImpl.getAudioTrack();
    }

}
