/*
 * Forwards bandwidth samples and time-to-first-byte values as events, posting each only when it
 * differs from the last value posted.
 */
package com.comcast.helio.subscription

import androidx.media3.exoplayer.upstream.BandwidthMeter

/**
 * A listener for forwarding bitrate events from ExoPlayer through the provided EventSubscriptionManager.
 *
 */
class BandwidthListener(private val eventSubscriptionManager: EventSubscriptionManager) : BandwidthMeter.EventListener {
    /**
     * Starts at -1 so the first real sample always differs and gets posted.
     */
    private var lastBitrate = -1L
    private var lastTtfb = -1L

    override fun onBandwidthSample(elapsedMs: Int, bytes: Long, bitrate: Long) {
        // Repeated samples with an unchanged bitrate are dropped even if the elapsed time or byte
        // count differs.
        if (lastBitrate != bitrate) {
            lastBitrate = bitrate
            eventSubscriptionManager.post(BandwidthSample(elapsedMs, bytes, bitrate))
        }
    }

    /**
     * Unlike the bitrate check, this deduplicates on the time-to-first-byte value alone.
     */
    fun onTimeToFirstByte(ttfb: Long) {
        if (lastTtfb != ttfb) {
            lastTtfb = ttfb
            eventSubscriptionManager.post(TimeToFirstByte(ttfb))
        }
    }
}
