package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.SeriesStyle
import com.sky.core.player.sdk.debug.stats.StatsSnapshot
import java.util.Stack
import strings.StringDecoder

/**
 * Holds the two scale ceilings across calls, so this instance's y-axis only grows and never
 * shrinks.
 */
class NetworkDataTransformer: DataTransformer<StatsSnapshot?> {
    // highest byte scale reached so far (kept between calls)
    private var byteScaleMax = 0f
    // highest bitrate scale reached so far (kept between calls)
    private var bitrateScaleMax = 0f

    /**
     * samples must not be empty, because the last() calls below throw NoSuchElementException on an
     * empty array. A null snapshot counts as 0 bytes and as a -1 bitrate.
     */
    override fun transform(samples: Stack<StatsSnapshot?>): List<ChartData> {
        // *** NETWORK STATS ***
        // = STAT SNAPSHOTS =
        val upstreamBytes = samples.map { it?.totalStats?.sentInBytes?.toFloat() ?: 0f }.toFloatArray()
        val downstreamBytes = samples.map { it?.totalStats?.receivedInBytes?.toFloat() ?: 0f }.toFloatArray()

        // # SCALING
        // byteScale
        // combine to get max
        val byteScaleTargetMax = (upstreamBytes.maxOrNull() ?: 0f).coerceAtLeast(
            downstreamBytes.maxOrNull() ?: 0f
        )

        // then compute a headroom ceiling (25%) that never shrinks
        val byteScaleStableMax = byteScaleMax.coerceAtLeast(
            byteScaleTargetMax * 25f / 100f + byteScaleTargetMax
        )
        // The ceiling only rises. A peak of 800 gives 800 * 1.25 = 1000, and a later peak of 400
        // (ceiling 500) leaves it at 1000.
        byteScaleMax = byteScaleStableMax

        // = BANDWIDTH SNAPSHOTS =
        val upstreamBitrates = samples.map { it?.totalBandwidth?.txBitrate?.toFloat() ?: -1f }.toFloatArray()
        // -1 stands for a missing bitrate. If every sample is missing, the target is -1 * 1.25 =
        // -1.25, so the ceiling keeps its previous value and never drops below its starting 0.
        val downstreamBitrates = samples.map { it?.totalBandwidth?.rxBitrate?.toFloat() ?: -1f }.toFloatArray()

        // bandwidthScale
        // combine to get max
        val bitrateScaleTargetMax = (upstreamBitrates.maxOrNull() ?: 0f).coerceAtLeast(
            downstreamBitrates.maxOrNull() ?: 0f
        )

        // headroom
        val bitrateScaleStableMax = bitrateScaleMax.coerceAtLeast(
            25f * bitrateScaleTargetMax / 100f + bitrateScaleTargetMax
        )
        bitrateScaleMax = bitrateScaleStableMax

        // ** formatting the latest values for the legend
        val formattedDownstreamBytes = formatBytes(downstreamBytes.last())
        val formattedUpstreamBytes = formatBytes(upstreamBytes.last())
        val formattedDownstreamBitrate = formatRate(downstreamBitrates.last())
        val formattedUpstreamBitrate = formatRate(upstreamBitrates.last())

        // = DATA ASSEMBLY =
        // assembling the data points for the chart
        return listOf(
            // Traffic — UPSTREAM
            ChartData(
                max = byteScaleStableMax,
                samples = upstreamBytes,
                style = SeriesStyle(colorIndex = 1),
                legend = StringDecoder.decode(1459) + formattedDownstreamBytes + StringDecoder.decode(1460) + formattedUpstreamBytes
            ),
            // Traffic — DOWNSTREAM
            ChartData(
                max = byteScaleStableMax,
                samples = downstreamBytes,
                style = SeriesStyle(colorIndex = 0)
            ),
            // Network Bandwidth
            ChartData(
                max = bitrateScaleStableMax,
                samples = upstreamBitrates,
                style = SeriesStyle(
                    colorIndex = 3,
                    fill = false
                ),
                legend = StringDecoder.decode(1461) + formattedDownstreamBitrate + StringDecoder.decode(1460) + formattedUpstreamBitrate
            )
        )
    }

    private companion object {
        // # CONSTANTS
        const val zero = 0f

        init {
            // Runs once when the class is first initialised, ahead of every decode call made by
            // transform and the formatters.
            StringDecoder.register(NetworkDataTransformer::class.java, 1040)
        }

        /**
         * ### formatBytes
         * ***
         * - takes a float value and return a string
         * - represents the value in easier to read format
         * - byte length is use to figure which scale to apply
         * - bytes(< 1kib)
         * - kb( >= 1kib < 1mib )
         * - mb( >= 1mib < 1gib )
         * - gb( >= 1gib )
         */
        private fun formatBytes(bytes: Float): String {
            return when {
                // Float.MIN_VALUE is the smallest positive float, not the most negative one, so
                // negative input is caught only by the < 0 test.
                bytes == Float.MIN_VALUE || bytes < 0f -> StringDecoder.decode(481)
                bytes < 1024f -> "$bytes${StringDecoder.decode(482)}"
                // Divides by 1024, so 2048 gives 2.0. The 1048524 bound is inclusive, and anything
                // above it goes to the 1048576 divisor.
                bytes <= 1048524f -> String.format(StringDecoder.decode(484), bytes.toDouble() / 1024)
                bytes <= 1.0736894E9f -> String.format(StringDecoder.decode(485), bytes.toDouble() / 1048576)
                else -> String.format(StringDecoder.decode(486), bytes.toDouble() / 1073741824)
            }
        }

        private fun formatRate(bytesPerSecond: Float): String {
            return when {
                // The -1 used for a missing bitrate lands in this branch.
                bytesPerSecond == Float.MIN_VALUE || bytesPerSecond < 0f -> StringDecoder.decode(487)
                bytesPerSecond < 1024f -> "$bytesPerSecond${StringDecoder.decode(488)}"
                bytesPerSecond <= 1048524f -> String.format(StringDecoder.decode(490), bytesPerSecond.toDouble() / 1024)
                bytesPerSecond <= 1.0736894E9f -> String.format(StringDecoder.decode(491), bytesPerSecond.toDouble() / 1048576)
                else -> String.format(StringDecoder.decode(492), bytesPerSecond.toDouble() / 1073741824)
            }
        }
    }
}
