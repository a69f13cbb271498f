/*
 * Builds four chart series from buffer samples: the actual buffered milliseconds, the min and max
 * buffer bounds, and a flat line at the newest sample's limited-buffer value. Zero bounds are
 * turned into -1. A peak kept across calls sets the y-range with 10% headroom. The style level and
 * label of the actual series come from comparing the highest actual value with the highest min and
 * max values through pickByThreshold.
 */
package com.sky.core.player.sdk.debug.transform

import cl.i_2
import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.SeriesStyle
import com.sky.core.player.sdk.debug.stats.BufferStats
import java.util.Stack

class BufferHealthDataTransformer : DataTransformer<BufferStats> {
    private var peakBuffer = 0f

    override fun transform(samples: Stack<BufferStats>): List<ChartData> {
        val actual = samples.map { it?.bufferInMs?.toFloat() ?: -1f }.toFloatArray()
        val minBuffer = samples.map { (it?.minBufferInMs?.toFloat() ?: -1f).emptyToUndefined() }.toFloatArray()
        val maxBuffer = samples.map { (it?.maxBufferInMs?.toFloat() ?: -1f).emptyToUndefined() }.toFloatArray()
        // Only the top of the stack is read, and that value is repeated once per sample to draw a
        // level line.
        val limitedBuffer: Number = samples.last()?.limitedBufferInMs ?: -1f
        val limited = samples.map { limitedBuffer.toFloat().emptyToUndefined() }.toFloatArray()
        peakBuffer = peakBuffer.coerceAtLeast(maxBuffer.max().coerceAtLeast(actual.max()))
        // For example, a peak of 2000 gives a range of 2200.
        val yRange = peakBuffer + peakBuffer / 10

        // Each series is summarised by its largest value, not by its newest one.
        val recentDuration = actual.max()
        val minDuration = minBuffer.max()
        val maxDuration = maxBuffer.max()
        val data = listOf(
            ChartData(
                yRange,
                actual,
                SeriesStyle(levelFor(recentDuration, minDuration, maxDuration)),
                i_2.a(1267) + recentDuration.formatSecondsText() + i_2.a(1268) + buildStatus(
                    recentDuration,
                    minDuration,
                    maxDuration
                )
            ),
            ChartData(yRange, minBuffer, SeriesStyle(3, false)),
            ChartData(yRange, maxBuffer, SeriesStyle(3, false)),
            ChartData(yRange, limited, SeriesStyle(4, false))
        )
        return data
    }

    private companion object BufferHealthFormatter {
        init {
            i_2.a(BufferHealthDataTransformer::class.java, 489)
        }

        private fun levelFor(now: Float, min: Float, max: Float) = when {
            // A min of -1 means every min bound was null or zero.
            min == -1f -> 0
            // An empty buffer takes level 5 before any bands are checked.
            now == 0f -> 5
            else -> pickByThreshold(now, min, max, 4, 0, 4, 5)
        }

        /**
         * The value is in milliseconds, so 2500 is formatted as 2.5.
         */
        private fun Float.formatSecondsText() =
            if (this < 0) i_2.a(7954) else String.format(i_2.a(7955), this / 1000.0)

        private fun buildStatus(now: Float, min: Float, max: Float) = when {
            min == -1f -> i_2.a(7957)
            now == 0f -> i_2.a(7958)
            else -> pickByThreshold(now, min, max, i_2.a(7961), i_2.a(7962), i_2.a(7959), i_2.a(7960))
        }

        // Picks one of four values by where [now] falls against bands derived from [min] and [max].
        private fun <T> pickByThreshold(
            now: Float,
            min: Float,
            max: Float,
            aboveUpper: T,
            aboveMiddle: T,
            aboveLower: T,
            belowLower: T
        ): T {
            // With min 1000 and max 4000, the bands are upper 4400, middle 1250 and lower 900, so
            // a value of 2000 picks aboveMiddle. With min and max both 1000, the bands become
            // 1300, 500 and 200.
            val same = min sameValue max
            val upperPercent = if (same) 30f else 10f
            val lowerPercent = if (same) 80f else 10f
            val upper = upperPercent * max / 100f + max
            val middle = when (same) {
                true -> min - 50f * min / 100f
                false -> 25f * min / 100f + min
            }
            val lower = min - lowerPercent * min / 100f
            // The checks run from the highest band down, so the first band that now reaches wins.
            // In levelFor this maps to 4, 0, 4 and 5.
            return when {
                now >= upper -> aboveUpper
                now >= middle -> aboveMiddle
                now >= lower -> aboveLower
                else -> belowLower
            }
        }

        private infix fun Float.sameValue(other: Float): Boolean {
            return this == other
        }
    }

    private fun Float.emptyToUndefined() = if (this == 0F) -1f else this
}
