/*
 * Measures the rate of video frames actually rendered and, while the renderer is started, posts it
 * as a FrameRateChanged event about once per second. Both render overrides bump a counter under
 * the instance lock. A ticker coroutine takes and clears that count on each tick, divides it by
 * the nanoseconds since the previous sample, and publishes the result. onStarted begins sampling,
 * and onStopped ends it and resets the counter and timestamp.
 */
package com.comcast.helio.performance

import android.content.Context
import android.os.Handler
import androidx.media3.exoplayer.mediacodec.MediaCodecAdapter
import androidx.media3.exoplayer.mediacodec.MediaCodecSelector
import androidx.media3.exoplayer.video.MediaCodecVideoRenderer
import androidx.media3.exoplayer.video.VideoRendererEventListener
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.FrameRateChanged
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.channels.ticker
import kotlinx.coroutines.launch

/**
 *  This MediaCodecMetricCollectorVideoRenderer is an extension of MediaCodecVideoRenderer
 *  which collects playback metrics and sends events to the player event subscription manager.
 *  @param context Context instance
 */
class MediaCodecMetricCollectorVideoRenderer(
        context: Context,
        mediaCodecAdapterFactory: MediaCodecAdapter.Factory,
        mediaCodecSelector: MediaCodecSelector,
        allowedJoiningTimeMs: Long,
        enableDecoderFallback: Boolean,
        eventHandler: Handler?,
        eventListener: VideoRendererEventListener?,
        maxDroppedFramesToNotify: Int,
        private val eventSubscriptionManager: EventSubscriptionManager) :

        MediaCodecVideoRenderer(
                context,
                mediaCodecAdapterFactory,
                mediaCodecSelector,
                allowedJoiningTimeMs,
                enableDecoderFallback,
                eventHandler,
                eventListener,
                maxDroppedFramesToNotify
        ) {

        /**
         * Runs the ticker and sampling loop on the default dispatcher, apart from the thread that
         * calls the render methods.
         */
        private val scope = CoroutineScope(Dispatchers.Default)
        private var isSampling = false
        private lateinit var tickerChannel: ReceiveChannel<Unit>
        /**
         * Frames rendered since the last sample; it is read and written only inside
         * synchronized(this).
         */
        private var renderedFrameCount = defaultOffsetUs.toInt()
        /**
         * System.nanoTime of the last sample, or 0 while not sampling.
         */
        private var lastSampleTimeNs = defaultDelayUs

    companion object {
        private const val defaultOffsetUs = 0L
        private const val defaultDelayUs = 0L
    }

    private fun computeFps(): Float {
        // Reading and clearing under the same lock as the increments means each rendered frame
        // lands in exactly one sample.
        val frames = synchronized(this) {
            val count = renderedFrameCount
            renderedFrameCount = defaultOffsetUs.toInt()
            count
        }
        val now = System.nanoTime()
        val elapsedNs = now - lastSampleTimeNs
        lastSampleTimeNs = now
        // Long arithmetic drops the fraction before toFloat: 29 frames over 1_020_000_000 ns gives
        // 28, not 28.43.
        return (frames * 1_000_000_000L / elapsedNs).toFloat()
    }

    private fun publishFps(fps: Float) {
        eventSubscriptionManager.post(FrameRateChanged(fps))
    }

    override fun renderOutputBuffer(
        codec: MediaCodecAdapter,
        index: Int,
        presentationTimeUs: Long) {
        super.renderOutputBuffer(codec, index, presentationTimeUs)
        // Counted only after the superclass has handed the buffer over for rendering.
        synchronized(this) { renderedFrameCount++ }
    }

    override fun renderOutputBufferV21(
        codec: MediaCodecAdapter,
        index: Int,
        presentationTimeUs: Long,
        releaseTimeNs: Long) {
        super.renderOutputBufferV21(codec, index, presentationTimeUs, releaseTimeNs)
        synchronized(this) { renderedFrameCount++ }
    }

    override fun onStarted() {
        super.onStarted()
        startSampling()
    }

    override fun onStopped() {
        stopSampling()
        super.onStopped()
    }

    fun startSampling() {
        // The guard keeps a second start from creating another ticker and loop.
        if (!isSampling) {
            // Ticks once per second; the first tick also comes after one second
            tickerChannel = ticker(1000L, context = scope.coroutineContext)
            isSampling = true
            scope.launch {
                // Set inside the coroutine so the first tick measures from when sampling began.
                lastSampleTimeNs = System.nanoTime()
                for (unused in tickerChannel) {
                    publishFps(computeFps())
                }
            }
        }
    }

    fun stopSampling() {
        // Cancelling the channel ends the for loop in the sampling coroutine.
        if (isSampling) tickerChannel.cancel()
        isSampling = false
        lastSampleTimeNs = defaultDelayUs
        synchronized(this) { renderedFrameCount = defaultOffsetUs.toInt() }
    }

    override fun dropOutputBuffer(
        codec: MediaCodecAdapter,
        index: Int,
        presentationTimeUs: Long) {
        // Only delegates, so dropped frames never add to the rendered count.
        super.dropOutputBuffer(codec, index, presentationTimeUs)
    }
}
