/*
 * Wraps a DefaultBandwidthMeter so that the transfer callbacks the player sends to a bandwidth
 * meter reach both the TransferTracker base, built with the event subscription manager, and the
 * wrapped meter. Bitrate and time-to-first-byte estimates and listener registration go straight to
 * the wrapped meter.
 */
package com.comcast.helio.subscription

import android.os.Handler
import androidx.media3.datasource.DataSource
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.TransferListener
import androidx.media3.exoplayer.upstream.BandwidthMeter
import androidx.media3.exoplayer.upstream.DefaultBandwidthMeter

/**
 * A wrapper to propagate [BandwidthMeter] events
 */
class BandwidthMeterSubscriber(
    private val bandwidthMeter: DefaultBandwidthMeter,
    eventSubscriptionManager: EventSubscriptionManager
) : TransferTracker(eventSubscriptionManager), BandwidthMeter {
    override fun removeEventListener(eventListener: BandwidthMeter.EventListener) {
        bandwidthMeter.removeEventListener(eventListener)
    }

    override fun getBitrateEstimate(): Long {
        return bandwidthMeter.bitrateEstimate
    }

    override fun addEventListener(eventListenerHandler: Handler, eventListener: BandwidthMeter.EventListener) {
        bandwidthMeter.addEventListener(eventListenerHandler, eventListener)
    }

    /**
     * The tracker is updated before the meter for each chunk of bytes, and the same order holds
     * for transfer start and initializing.
     */
    override fun onBytesTransferred(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean, bytesTransferred: Int) {
        super.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred)
        return bandwidthMeter.onBytesTransferred(source, dataSpec, isNetwork, bytesTransferred)
    }

    /**
     * Returning the wrapper instead of the wrapped meter's listener routes every transfer callback
     * through these overrides.
     */
    override fun getTransferListener(): TransferListener {
        return this
    }

    override fun getTimeToFirstByteEstimateUs(): Long {
        return bandwidthMeter.timeToFirstByteEstimateUs
    }

    override fun onTransferStart(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        super.onTransferStart(source, dataSpec, isNetwork)
        return bandwidthMeter.onTransferStart(source, dataSpec, isNetwork)
    }

    /**
     * Unlike the other callbacks, this skips the base method. It marks the load ended, forwards to
     * the meter, and only then removes the source from activeLoads, so the entry is still present
     * while markLoadEnded runs.
     */
    override fun onTransferEnd(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        markLoadEnded(source)
        bandwidthMeter.onTransferEnd(source, dataSpec, isNetwork)
        activeLoads.remove(source)
    }

    override fun onTransferInitializing(source: DataSource, dataSpec: DataSpec, isNetwork: Boolean) {
        super.onTransferInitializing(source, dataSpec, isNetwork)
        return bandwidthMeter.onTransferInitializing(source, dataSpec, isNetwork)
    }
}
