/*
 * Plays audio for one of several views that share one position clock. Only the renderer attached
 * to SharedMediaClock renders sound and drives that clock. Every other instance reads sample
 * timestamps into noDataBuffer and flushes its sink, so it keeps pace without holding audio.
 * Message 50 with payload true attaches the renderer. Before attaching, its position is reset to
 * the shared clock's position.
 */
package com.comcast.helio.player.multiview

import android.content.Context
import android.os.Handler

import androidx.media3.common.C
import androidx.media3.common.util.Util
import androidx.media3.decoder.DecoderInputBuffer
import androidx.media3.exoplayer.MediaClock
import androidx.media3.exoplayer.audio.AudioRendererEventListener
import androidx.media3.exoplayer.audio.AudioSink
import androidx.media3.exoplayer.audio.MediaCodecAudioRenderer
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector

import kotlin.math.max

internal class MultiviewAudioRenderer(
    context: Context,
    codecAdapterFactory: MediaCodecAdapter.Factory = MediaCodecAdapter.Factory.DEFAULT,
    mediaCodecSelector: MediaCodecSelector = MediaCodecSelector.DEFAULT,
    enableDecoderFallback: Boolean = false,
    eventHandler: Handler? = null,
    eventListener: AudioRendererEventListener? = null,
    private val audioSink: AudioSink,
    private val sharedMediaClock: SharedMediaClock,
) : MediaCodecAudioRenderer(
    context,
    codecAdapterFactory,
    mediaCodecSelector,
    enableDecoderFallback,
    eventHandler,
    eventListener,
    audioSink
) {

    private companion object {
        private const val MSG_PLAYBACK_SHOULD_BE_ATTACHED = 50
        private val MIN_PLAYING_TIME_US = Util.msToUs(50)
        private val MAX_UNRENDERED_AUDIO_US = Util.msToUs(200)
    }

    /**
     * Holds the timestamp of the last sample read while unattached. Render compares it with the
     * playback position to decide when to read the next sample.
     */
    private val noDataBuffer = DecoderInputBuffer.newNoDataInstance()
    /**
     * This field and the next record the position that isStalled last saw and the realtime at
     * which it last changed. Both are TIME_UNSET after a reset.
     */
    private var lastPositionUs = C.TIME_UNSET
    private var lastPositionChangeRealtimeUs = C.TIME_UNSET

    override fun getMediaClock(): MediaClock = sharedMediaClock
    /**
     * While attached, the reported position never falls behind samples already read. While
     * unattached, it follows the shared clock, which asks the attached renderer and so takes the
     * attached branch without calling back here.
     */
    override fun getPositionUs(): Long = if (sharedMediaClock.isRendererAttached(this)) {
        max(super.getPositionUs(), noDataBuffer.timeUs)
    } else {
        sharedMediaClock.positionUs
    }

    override fun handleMessage(messageType: Int, message: Any?) {
        // The Boolean cast runs only for this message type, so its payload must be a Boolean. A
        // false payload leaves the attachment unchanged.
        if (messageType == MSG_PLAYBACK_SHOULD_BE_ATTACHED && message as Boolean) {
            if (!sharedMediaClock.isRendererAttached(this)) {
                // Resetting first makes the renderer continue from the current shared position
                // with cleared tracking.
                onPositionReset(sharedMediaClock.positionUs, false)
                sharedMediaClock.attachRenderer(this)
            }
        }

        super.handleMessage(messageType, message)
    }

    /**
     * While this renderer is not attached to the shared clock, it reads its samples into noDataBuffer
     * and flushes its sink instead of rendering them, once the buffered sample is due or playback has stalled.
     * While attached, it reports whether the buffered sample is due before rendering normally.
     */
    override fun render(positionUs: Long, elapsedRealtimeUs: Long) {
        if (!sharedMediaClock.isRendererAttached(this)) {
            // Keep the buffered sample until it is due or playback has stalled
            if (noDataBuffer.timeUs > positionUs && !isStalled(positionUs, elapsedRealtimeUs)) {
                return
            }

            readSource(formatHolder, noDataBuffer, 4)
            audioSink.flush()
        } else {
            // This goes straight to the base class, bypassing the attach logic above. The flag
            // tells whether the last read sample is already due.
            super.handleMessage(MSG_PLAYBACK_SHOULD_BE_ATTACHED, noDataBuffer.timeUs <= positionUs)
            super.render(positionUs, elapsedRealtimeUs)
        }
    }

    override fun onPositionReset(positionUs: Long, joining: Boolean) {
        super.onPositionReset(positionUs, joining)
        resetPositionTracking()
    }

    override fun onPositionDiscontinuity() {
        super.onPositionDiscontinuity()
        resetPositionTracking()
    }

    private fun resetPositionTracking() {
        lastPositionUs = C.TIME_UNSET
        lastPositionChangeRealtimeUs = C.TIME_UNSET
        // TIME_UNSET compares below any position, so the next unattached render reads at once.
        noDataBuffer.timeUs = C.TIME_UNSET
        noDataBuffer.clear()
    }

    /**
     * A stall means the position has stood still for more than 50 ms while less than 200 ms of
     * audio is buffered ahead. Example: position held at 1,000,000 for 60,000 µs with a sample at
     * 1,150,000 gives 150,000 < 200,000, so true. Any position change, including the first check
     * after a reset, restarts the timer.
     */
    private fun isStalled(positionUs: Long, elapsedRealtimeUs: Long): Boolean {
        if (positionUs != lastPositionUs) {
            // Position changed, reset and return.
            lastPositionChangeRealtimeUs = elapsedRealtimeUs
            lastPositionUs = positionUs
            return false
        }
        // Position didn't change.
        val timeSinceLastPositionChangeUs = elapsedRealtimeUs - lastPositionChangeRealtimeUs
        val bufferedUs = noDataBuffer.timeUs - positionUs
        return timeSinceLastPositionChangeUs > MIN_PLAYING_TIME_US && bufferedUs < MAX_UNRENDERED_AUDIO_US
    }
}
