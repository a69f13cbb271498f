/*
 * Packages one bandwidth sample as an Event subclass for subscribers.
 */
package com.comcast.helio.subscription

data class BandwidthSample(
    val elapsedMs: Int,
    val bytes: Long,
    val bandwidthBps: Long
) : Event() {
    /**
     * Each Value getter returns its constructor property unchanged.
     */
    val elapsedMsValue: Int get() = elapsedMs
    val bytesValue: Long get() = bytes
    val bandwidthBpsValue: Long get() = bandwidthBps
}
