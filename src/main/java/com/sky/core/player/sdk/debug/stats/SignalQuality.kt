package com.sky.core.player.sdk.debug.stats

/**
 * Represents a snapshot of network signal quality metrics.
 *
 * @property downstream Download bandwidth.
 * @property signal Signal strength.
 * @property upstream Upload bandwidth.
 */
data class SignalQuality(
    val downstreamBps: Long,
    val upstreamBps: Long,
    val signalStrength: Int
) : StatsRecord() {

    /**
     * Read-only aliases for the constructor values; declared in the body, they are left out of
     * toString and componentN.
     */
    val downstream: Long
        get() = downstreamBps

    val signal: Int
        get() = signalStrength

    val upstream: Long
        get() = upstreamBps
}
