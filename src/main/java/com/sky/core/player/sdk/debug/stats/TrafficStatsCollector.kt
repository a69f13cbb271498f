/*
 * Turns cumulative traffic counters read from a TrafficStatsProvider into a StatsSnapshot on each
 * stats() call. The first call records a baseline time and baseline counter values. Every call
 * reports deltas since the previous call, together with BandwidthSample totals measured from that
 * baseline. stats() updates shared mutable fields, so calls should not overlap. The latest value
 * passed to onBandwidth is copied unchanged into each snapshot.
 */
package com.sky.core.player.sdk.debug.stats

import androidx.annotation.VisibleForTesting

class TrafficStatsCollector(
    private val trafficStatsProvider: TrafficStatsProvider = TrafficStatsReader()
) : StatsTracker<StatsSnapshot> {

    /** Timestamp (ns) of the first sample; 0 until then */
    @VisibleForTesting
    var startNanos: Long = 0L

    /** Number of samples taken */
    private var sampleCount = 0

    /**
     * Counter readings taken at the first sample; the cumulative bandwidth figures are measured
     * from these.
     */
    private var startRx = 0L
    private var startTx = 0L
    private var startProcessRx = 0L
    private var startProcessTx = 0L

    /**
     * Readings from the previous stats() call. A field still at 0 is seeded with the current
     * reading, so its first delta is 0.
     */
    private var lastRx = 0L
    private var lastTx = 0L
    private var lastProcessRx = 0L
    private var lastProcessTx = 0L

    /** Latest reported bandwidth; -1 until one is reported. */
    private var bandwidthBps: Long = -1L

    override fun onPlaybackProgress(position: Long, buffered: Long, duration: Long) {}

    override fun onVideoSizeChanged(width: Int, height: Int, pixelAspectRatio: Float) {}

    override fun onFramesDropped(dropped: Int, total: Int) {}

    override fun onBufferLengthChanged(bufferLength: Long) {}

    /**
     * Example: the baseline call reads rx 1,000. A call 3.5 s later reads 4,000.
     * totalStats.receivedInBytes is 3,000 and totalBandwidth gets rxBps 3,000 with time 3, so
     * rxBitrate is 1,000.
     */
    override suspend fun stats(): StatsSnapshot {
        sampleCount++

        // Device totals
        val rxTotal = trafficStatsProvider.getRxBytes()
        val txTotal = trafficStatsProvider.getTxBytes()

        // Process totals
        val rxProcess = trafficStatsProvider.getRxPackets()
        // The process-level figures come from the provider's packet counters.
        val txProcess = trafficStatsProvider.getTxPackets()

        // First sample baseline
        if (startNanos == 0L) {
            // startNanos doubles as the first-sample flag, so the baseline is captured only once
            // per instance.
            startNanos = System.nanoTime()

            startRx = rxTotal
            startTx = txTotal
            startProcessRx = rxProcess
            startProcessTx = txProcess
        }

        // Initialize last values
        if (lastRx == 0L) lastRx = rxTotal
        if (lastTx == 0L) lastTx = txTotal
        if (lastProcessRx == 0L) lastProcessRx = rxProcess
        if (lastProcessTx == 0L) lastProcessTx = txProcess

        // ---- Step deltas ----
        val totalDelta =
            TrafficTotals(receivedInBytes = rxTotal - lastRx, sentInBytes = txTotal - lastTx)
        val processDelta = TrafficTotals(
            receivedInBytes = rxProcess - lastProcessRx,
            sentInBytes = txProcess - lastProcessTx
        )

        // ---- Time elapsed (seconds) ----
        val elapsedMs = if (sampleCount > 0) {
            (System.nanoTime() - startNanos) / 1_000_000_000L
        } else 0L

        // Elapsed time is in whole seconds by integer division, so 2.9 s gives 2. Within the first
        // second it is 0, so every rate on both samples is -1. The sampleCount check always passes
        // because the counter was just incremented.
        val totalBandwidth = BandwidthSample(
            rxBps = rxTotal - startRx,
            txBps = txTotal - startTx,
            time = elapsedMs
        )

        val processBandwidth = BandwidthSample(
            rxBps = rxProcess - startProcessRx,
            txBps = txProcess - startProcessTx,
            time = elapsedMs
        )

        // Update last values
        lastRx = rxTotal
        lastTx = txTotal
        lastProcessRx = rxProcess
        lastProcessTx = txProcess

        // Deltas were computed from the previous readings before the last fields were overwritten.
        // That order keeps each delta spanning exactly the interval between consecutive calls.
        return StatsSnapshot(
            totalStats = totalDelta,
            totalBandwidth = totalBandwidth,
            processStats = processDelta,
            processBandwidth = processBandwidth,
            bandwidthBps = bandwidthBps
        )
    }

    override fun onFrameRateChanged(frameRate: Float) {}

    override fun onBufferingChanged(isBuffering: Boolean) {}

    override fun onSeek(isSeeking: Boolean, from: Long, to: Long) {}

    override fun isEnabled(): Boolean = true

    override fun onVideoQualityChanged(bitrate: Int, width: Int, height: Int, minBitrate: Int, maxBitrate: Int) {}

    override fun onBitrateChanged(bitrate: Int) {}

    override fun onLiveOffsetChanged(offset: Long) {}

    /**
     * Stores the latest reported bandwidth for the next snapshot.
     */
    override fun onBandwidth(bandwidthBps: Long) {
        // The value is stored without checks and appears in every later snapshot until it is
        // replaced.
        this.bandwidthBps = bandwidthBps
    }

    override fun onPlaybackRateChanged(rate: Float) {}

    override fun onAudioFormatChanged(channels: Int, sampleRate: Int) {}

    /**
     * Tag identifying this tracker.
     */
    override fun tag(): String = cl.i_2.a(16139)

    override fun onVolumeChanged(volume: Float) {}

    private companion object {
        /** Legacy tag, filled in when the companion is initialised */
        @JvmField
        val LEGACY_TAG: String? = null

        /**
         * Initial statistic value.
         */
        private const val INITIAL_VALUE = 0

        init {
            cl.i_2.a(TrafficStatsCollector::class.java, 794)
        }
    }
}
