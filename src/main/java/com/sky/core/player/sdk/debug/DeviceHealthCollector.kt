/*
 * Samples device and playback statistics on a timer and hands each result to a caller-supplied
 * callback as PlayerMetrics. start stores the trackers and registers each one as a listener on the
 * registry. It then launches a loop on the injected scope that runs collectData once for every
 * element received from the ticker channel. collectData queries the enabled trackers concurrently
 * and keeps the first record of each type. stop cancels the channel, which ends that loop, and
 * unregisters the trackers.
 */
package com.sky.core.player.sdk.debug

import android.content.Context
import cl.StringDecoder
import com.sky.core.player.addon.common.playout.PlayerMetrics
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.TickerConfig
import com.sky.core.player.sdk.debug.stats.BufferStats
import com.sky.core.player.sdk.debug.stats.BufferTracker
import com.sky.core.player.sdk.debug.stats.CpuUsageStats
import com.sky.core.player.sdk.debug.stats.CpuUsageTracker
import com.sky.core.player.sdk.debug.stats.MemorySnapshot
import com.sky.core.player.sdk.debug.stats.MemoryStatsCollector
import com.sky.core.player.sdk.debug.stats.PlaybackPosition
import com.sky.core.player.sdk.debug.stats.StatsRecord
import com.sky.core.player.sdk.debug.stats.StatsSnapshot
import com.sky.core.player.sdk.debug.stats.StatsTracker
import com.sky.core.player.sdk.debug.stats.TrafficStatsCollector
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.channels.ReceiveChannel
import kotlinx.coroutines.launch
import org.kodein.di.DI
import org.kodein.di.instance

public class DeviceHealthCollector(
    private val videoDebugEventProvider: PlayerListenerRegistry,
    kodein: DI,
) {

    private val dataSource: PlayerConfiguration2 by kodein.instance()

    private val scope: CoroutineScope by kodein.instance(StringDecoder.decode(7000))

    /**
     * Read eagerly when the object is built, so dataSource is resolved then; it sets the ticker
     * period used when the channel is first accessed.
     */
    private val sampleInterval: Long = dataSource.analyticsEventsSamplingMilliseconds
    private val channel: ReceiveChannel<Unit> by kodein.instance(
        arg = TickerConfig(sampleInterval, scope.coroutineContext),
    )

    /**
     * Null until start and again after stop; collectData does nothing while it is null.
     */
    private var dataCollectors: List<StatsTracker<*>>? = null

    /**
     * Each enabled tracker's stats() runs in its own async on scope, and awaitAll suspends until
     * every one of them has finished.
     */
    private suspend fun collectData(deviceHealthResponse: Function1<PlayerMetrics, Unit>) {
        dataCollectors?.let { collectors ->
            val tasks = collectors.filter { it.isEnabled() }
                .map { collector -> scope.async { collector.stats() } }
                .awaitAll()

            // Any missing record type becomes -1, or null for the two CPU values. bandwidthBps is
            // divided by 8, so 8,000,000 becomes 1,000,000.
            deviceHealthResponse(
                PlayerMetrics(
                    tasks.filterNonNull<StatsSnapshot>()?.bandwidthBps?.div(8) ?: -1L,
                    tasks.filterNonNull<CpuUsageStats>()?.appUsage,
                    tasks.filterNonNull<CpuUsageStats>()?.deviceUsage,
                    tasks.filterNonNull<MemorySnapshot>()?.heap?.usagePercent ?: -1f,
                    tasks.filterNonNull<BufferStats>()?.bufferInMs ?: -1L,
                    tasks.filterNonNull<PlaybackPosition>()?.playbackPosition ?: -1L,
                ),
            )
        }
    }

    /**
     * filterIsInstance drops null entries and other types, so this returns the first record of
     * type T, or null if there is none.
     */
    private inline fun <reified T : StatsRecord> List<StatsRecord?>.filterNonNull(): T? =
        filterIsInstance<T>().firstOrNull()

    public fun start(dataCollector: List<StatsTracker<*>>, deviceHealthResponse: Function1<PlayerMetrics, Unit>) {
        dataCollectors = dataCollector.apply {
            forEach {
                videoDebugEventProvider.addListener(it)
            }
        }
        scope.launch {
            for (tick in channel) {
                collectData(deviceHealthResponse)
            }
        }
    }

    public fun stop() {
        // Cancelling the channel ends the for loop in the coroutine that start launched.
        channel.cancel()
        dataCollectors?.forEach { videoDebugEventProvider.removeListener(it) }
        dataCollectors = null
    }

    public companion object {

        init {
            // registers this class with the string decoder
            StringDecoder.register(DeviceHealthCollector::class.java, 1037)
        }

        /**
         * A non-positive interval yields no trackers, so every metric falls back to -1 or null.
         */
        public fun createCollectors(context: Context, samplingInterval: Long): List<StatsTracker<*>> =
            if (samplingInterval > 0) {
                listOf(
                    CpuUsageTracker(),
                    MemoryStatsCollector(context),
                    TrafficStatsCollector(),
                    BufferTracker(samplingInterval),
                )
            } else {
                emptyList()
            }

    }
}
