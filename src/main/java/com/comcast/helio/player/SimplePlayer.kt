/*
 * Presents an ExoWrapper through the PlayerView, PlaybackControls and SubtitleControls interfaces,
 * forwarding calls and properties to the wrapper. At construction it ties MediaDuration events to
 * the wrapper's resumePosition and registers a PlaybackEventListener, so volume changes are posted
 * back out as events. play() applies a pending resume position once. The last surface view is kept
 * so resume() can reattach it until release().
 */
package com.comcast.helio.player

import android.view.View
import androidx.media3.ui.CaptionStyleCompat
import app.mediasource.MediaSourceProvider
import com.comcast.helio.player.model.SeekableTimeRange
import com.comcast.helio.player.wrappers.ExoWrapper
import com.comcast.helio.player.wrappers.SubtitleViewWrapper
import com.comcast.helio.player.wrappers.TimelineHolder
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.MediaDuration
import player2.PlaybackControls
import player2.PlayerView
import player2.SubtitleControls

internal class SimplePlayer(
    private val exoWrapper: ExoWrapper,
    eventSubscriptionManager: EventSubscriptionManager,
    private val mediaSource: MediaSourceProvider,
    private var resumePositionMs: Long,
    private val requiresReset: Boolean = false,
    private val useDynamicBookmark: Boolean = false
) : PlayerView, PlaybackControls, SubtitleControls {

    private var attachedView: View? = null
    /**
     * Starts true; show() clears it, reset() sets it again, and isControllerVisible returns it as
     * is.
     */
    private var ready = true

    init {
        // Every MediaDuration posted after construction overwrites the wrapper's resumePosition
        // with its durationMsValue, so the latest event wins.
        eventSubscriptionManager.subscribe(MediaDuration::class.java) {
            exoWrapper.resumePosition = it.durationMsValue
        }

        // Volume changes reaching this listener are posted as VolumeChanged events through the
        // same manager.
        exoWrapper.addPlaybackListener(PlaybackEventListener(eventSubscriptionManager))
    }

    override val playbackState: Int
        get() = exoWrapper.playbackState
    override val isPlaying: Boolean
        get() = exoWrapper.isPlaying
    override fun resetPlayer(reset: Boolean) { exoWrapper.prepareWithReset(reset) }
    override fun prepare() = setMuted(true)
    override fun stop() = exoWrapper.stopPlayback(requiresReset)
    override fun pause() = setMuted(false)
    override val isControllerVisible: Boolean
        get() {
            return ready
        }
    override fun play() {
        exoWrapper.setMediaSourceProvider(mediaSource)
        if (resumePositionMs > 0) {
            // also passes the current value and then zeroes the field, so the bookmark is used
            // once. For example, resumePositionMs 30000 resumes at 30000, and a second play() only
            // sets the provider again. Values of zero or below never resume.
            exoWrapper.resume(useDynamicBookmark, resumePositionMs.also { resumePositionMs = 0 })
        }
    }

    val mediaId: String
        get() = exoWrapper.statsSummary
    val isLiveStream: Boolean
        get() = exoWrapper.hasTimeline
    override val currentPosition: Long get() = exoWrapper.bookmarkPosition
    override val mediaModel: SeekableTimeRange get() = exoWrapper.statsModel
    override val streamStartTimeMs: Long? get() = exoWrapper.durationOrNull
    override val seekPositionMs: Long get() = exoWrapper.currentPosition
    override val durationMs: Long get() = exoWrapper.bytesLoaded
    override val bufferedPositionMs: Long get() = exoWrapper.playbackDuration

    override fun seekTo(timeMs: Long, exact: Boolean?) {
        // -10 is a special value that does not seek to a position
        if (timeMs == 0L.minus(10)) {
            exoWrapper.pause()
        } else {
            exoWrapper.seekTo(timeMs, exact)
        }
    }

    fun supportsSignal(signal: String): Boolean {
        return exoWrapper.containsEmsgSignal(signal)
    }

    override fun setVolume(value: Float) { exoWrapper.volume = value }
    override val volume: Float
        get() = exoWrapper.volume
    override fun setMuted(value: Boolean) = exoWrapper.setPlayWhenReady(value)
    override val bufferedPercentage: Int
        get() = exoWrapper.droppedFrameCount
    override fun getCaptionView(): SubtitleViewWrapper? = this.exoWrapper.subtitleView

    /**
     * Wraps the lambda so it runs on the wrapper's handler, and returns the Boolean from that
     * handler's post call.
     */
    fun postRunnable(runnable: () -> Unit): Boolean = exoWrapper.handler.post { runnable() }

    override fun resume() {
        val view = attachedView
        if (view != null) {
            // Clearing the wrapper's view before setting it again makes resume a
            // detach-then-reattach of the remembered surface. With no surface remembered, resume
            // does nothing.
            hide()
            setVideoSurface(view)
        }
    }

    override fun release() {
        exoWrapper.release()
        attachedView = null
    }

    override fun reset() {
        ready = true
    }

    override fun setVideoSurface(view: View) {
        attachedView = view
        exoWrapper.setVideoView(view)
    }

    override fun getVideoSurfaceView(): View? = exoWrapper.videoView

    override fun hide() {
        // Leaves attachedView untouched, so resume() can still reattach the surface hidden here.
        exoWrapper.clearVideoView()
    }

    override fun show() {
        ready = false
    }

    fun setListeners(
        onPlaybackStateChanged: (playbackState: Int) -> Unit = NoOpPlaybackStateCallback,
        onPositionDiscontinuity: (reason: Int) -> Unit = NoOpPositionCallback,
    ) {
        // The player-event and error slots always get no-op callbacks. Only the state and
        // discontinuity callbacks come from the caller, and they default to no-ops.
        exoWrapper.addEventCallbacks(
            NoOpPlayerEventCallback,
            onPlaybackStateChanged,
            NoOpErrorCallback,
            onPositionDiscontinuity,
        )
    }

    override fun addView(view: SubtitleViewWrapper?) {
        exoWrapper.removeSubtitleView(view)
    }
    override fun removeView(view: SubtitleViewWrapper?) {
        exoWrapper.replaceSubtitleView(view)
    }

    override fun setSubtitleStyle(
        styleCompat: CaptionStyleCompat,
        textSize: Float?,
        textSizeUnit: Int
    ) {
        exoWrapper.setSubtitleStyle(styleCompat, textSize, textSizeUnit)
    }

    override fun setBottomOffset(offsetInPixels: Int) {
        exoWrapper.setSubtitleOffset(offsetInPixels)
    }

    override fun setApplyEmbeddedStyle(applyEmbeddedSubtitleStyle: Boolean) {
        exoWrapper.setApplyEmbeddedSubtitleStyle(applyEmbeddedSubtitleStyle)
    }

    /**
     * Named singletons stand in for empty lambdas, so every default argument reuses one instance.
     */
    private object NoOpPlaybackStateCallback : (Int) -> Unit {
        override fun invoke(playbackState: Int) {
            // no-op
        }
    }

    private object NoOpPositionCallback : (Int) -> Unit {
        override fun invoke(reason: Int) {
            // no-op
        }
    }

    private object NoOpPlayerEventCallback : (TimelineHolder, Int) -> Unit {
        override fun invoke(timeline: TimelineHolder, reason: Int) {
            // no-op
        }
    }

    private object NoOpErrorCallback : (Exception?) -> Unit {
        override fun invoke(error: Exception?) {
            // no-op
        }
    }
}
