package com.sky.core.player.sdk.debug.stats

import android.app.ActivityManager
import android.content.Context

/**
 * [StatsTracker] implementation that collects memory statistics for
 * a single snapshot.
 *
 * ## Collected Metrics
 *
 * - **Device memory** — via [ActivityManager.getMemoryInfo]
 * - **Process memory** — via [Runtime.getRuntime]
 * - **Heap memory** — values provided via [HeapSizeProvider]
 *
 * @param context Android [Context] used to retrieve [ActivityManager].
 * @param heapSizeProvider Provider that exposes heap usage values.
 */

class MemoryStatsCollector(
    context: Context,
    private val heapSizeProvider: HeapSizeProvider = DefaultHeapSizeProvider(),
) : StatsTracker<MemorySnapshot> {
    /**
     * Shared [ActivityManager] instance used to query device memory statistics.
     */
    private val activityManager: ActivityManager =
        context.getSystemService(cl.i_2.a(16084)) as ActivityManager

    /**
     * Current process [Runtime] used to access JVM memory statistics.
     */
    private val runtime: Runtime = Runtime.getRuntime()

    /**
     * Playback events are ignored; memory is read only when sample is called.
     */
    override fun onPlaybackProgress(position: Long, buffered: Long, duration: Long) {}

    override fun onVideoSizeChanged(width: Int, height: Int, pixelAspectRatio: Float) {}

    override fun onFramesDropped(dropped: Int, total: Int) {}

    override fun onBufferLengthChanged(bufferLength: Long) {}

    /**
     * Takes fresh readings on every call and keeps no state between calls.
     */
    override suspend fun stats(): MemorySnapshot {
        val info = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(info)

        val deviceTotal = info.totalMem
        // Used is total minus available, e.g. 4 GiB total with 1.5 GiB available gives 2.5 GiB
        // used.
        val deviceUsed = info.totalMem - info.availMem

        val processTotal = runtime.totalMemory()
        // totalMemory is the heap the runtime has currently reserved, not its maximum, so used is
        // measured against that; e.g. 64 MB reserved with 20 MB free gives 44 MB used.
        val processUsed = processTotal - runtime.freeMemory()

        // Total and used come from two separate calls, so they need not describe the same instant.
        val heapTotal = heapSizeProvider.heapTotal()
        val heapUsed = heapSizeProvider.heapUsed()

        return MemorySnapshot(
            system  = MemoryUsage(deviceTotal, deviceUsed),
            process = MemoryUsage(processTotal, processUsed),
            heap    = MemoryUsage(heapTotal, heapUsed),
        )
    }

    override fun onFrameRateChanged(frameRate: Float) {}

    override fun onBufferingChanged(isBuffering: Boolean) {}

    override fun onSeek(isSeeking: Boolean, from: Long, to: Long) {}

    override fun isEnabled(): Boolean = true

    override fun onVideoQualityChanged(bitrate: Int, width: Int, height: Int, minBitrate: Int, maxBitrate: Int) {}

    override fun onBitrateChanged(bitrate: Int) {}

    override fun onLiveOffsetChanged(offset: Long) {}

    override fun onBandwidth(bandwidthBps: Long) {}

    override fun onPlaybackRateChanged(rate: Float) {}

    override fun onAudioFormatChanged(channels: Int, sampleRate: Int) {}

    /**
     * Tag identifying this tracker.
     */
    override fun tag(): String = cl.i_2.a(16086)

    override fun onVolumeChanged(volume: Float) {}

    private companion object {
        /**
         * Legacy logging tag for [MemoryStatsCollector], filled in when the
         * companion is initialised.
         */
        @JvmField
        val LEGACY_TAG: String? = null

        init {
            cl.i_2.a(MemoryStatsCollector::class.java, 1113)
        }
    }
}
