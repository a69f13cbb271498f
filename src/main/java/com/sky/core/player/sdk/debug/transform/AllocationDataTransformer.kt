/*
 * Turns a stack of byte-usage samples into two chart series, bytes in cache and bytes in memory,
 * scaled against a peak that the instance keeps across calls. Null samples become -1 in both
 * arrays. The label on the in-memory series shows the newest sample's total allocated bytes,
 * formatted by size band.
 */
package com.sky.core.player.sdk.debug.transform

import cl.i_2
import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.SeriesStyle
import com.sky.core.player.sdk.debug.stats.ByteUsageStats
import java.util.Stack

class AllocationDataTransformer : DataTransformer<ByteUsageStats> {
    private var peakTotal = 0f

    override fun transform(samples: Stack<ByteUsageStats>): List<ChartData> {
        // This reads a different field from the two plotted series, and gives 0 when the stack is
        // empty or its top sample is null.
        val latest = samples.lastOrNull()?.totalBytesAllocated?.toFloat() ?: 0f
        val allocated = samples.map { it?.totalBytesInMemory?.toFloat() ?: -1f }.toFloatArray()
        val cached = samples.map { it?.totalBytesInCache?.toFloat() ?: -1f }.toFloatArray()

        // The sum of both series' maxima bounds either series, and the peak never shrinks, so the
        // scale holds after a spike.
        peakTotal = peakTotal.coerceAtLeast(allocated.max() + cached.max())

        return listOf(
            ChartData(peakTotal, cached, SeriesStyle(0)),
            ChartData(peakTotal, allocated, SeriesStyle(1), i_2.a(1354) + formatBytes(latest))
        )
    }

    private companion object ByteSizeFormatter {
        private fun formatBytes(bytes: Float): String = when {
            // A negative value covers the -1 used for null samples.
            bytes == Float.MIN_VALUE || bytes < 0 -> i_2.a(10096)
            bytes < 1024 -> bytes.toString() + i_2.a(10097)
            // For example, 2048 bytes is passed to the format as 2.0.
            bytes <= 1.048524E6f -> String.format(i_2.a(10099), bytes / 1024.0)
            bytes <= 1.0736894E9f -> String.format(i_2.a(10100), bytes / 1048576.0)
            else -> String.format(i_2.a(10101), bytes / 1073741824.0)
        }
    }
}
