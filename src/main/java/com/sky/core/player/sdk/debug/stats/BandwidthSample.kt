package com.sky.core.player.sdk.debug.stats

/**
 * Represents a snapshot of network bandwidth usage for a device or process.
 *
 * Byte counts are cumulative since the first sample; dividing them by the
 * elapsed [time] gives the average rate.
 *
 * @property rxBps Bytes received (downstream).
 * @property txBps Bytes transmitted (upstream).
 * @property time Elapsed time in seconds since the first sample.
 */
data class BandwidthSample(
    private val rxBps: Long,
    private val txBps: Long,
    private val time: Long
) {

    /** Combined rate, or -1 when no time has elapsed. */
    val totalBitrate: Long
        get() = if (time > 0L) (rxBps + txBps) / time else -1L

    /** Receive rate, or -1 when no time has elapsed. */
    val rxBitrate: Long
        get() = if (time > 0L) rxBps / time else -1L

    /** Transmit rate, or -1 when no time has elapsed. */
    val txBitrate: Long
        get() = if (time > 0L) txBps / time else -1L
}
