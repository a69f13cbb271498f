/*
 * Plots two series, the device's total used memory and the process's used memory, where null
 * samples become -1. The scale is a peak kept across calls, taken from the newest sample's total
 * capacity. That peak only grows. The label shows the highest total-used value, formatted by size
 * band.
 */
package com.sky.core.player.sdk.debug.transform

import cl.i_2
import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.SeriesStyle
import com.sky.core.player.sdk.debug.stats.MemorySnapshot
import java.util.Stack

class MemoryDataTransformer : DataTransformer<MemorySnapshot> {
    private var peakMemory = 0f

    override fun transform(samples: Stack<MemorySnapshot>): List<ChartData> {
        val totalUsed = samples.map { it?.total?.used?.toFloat() ?: -1f }.toFloatArray()

        val appUsed = samples.map { it?.process?.used?.toFloat() ?: -1f }.toFloatArray()

        // Null samples count as 0 capacity here rather than -1, so they never raise the peak.
        val totalAllocated = samples.map { it?.total?.total?.toFloat() ?: 0f }
        // Only the newest sample's capacity feeds the peak, and the older capacities are ignored.
        val allocated = totalAllocated.last()
        peakMemory = peakMemory.coerceAtLeast(allocated)

        return listOf(
            ChartData(peakMemory, totalUsed, SeriesStyle(1), i_2.a(1298) + totalUsed.max().formatBytes()),
            ChartData(peakMemory, appUsed, SeriesStyle(0))
        )
    }

    private companion object MemoryFormatter {
        private fun Float.formatBytes(): String {
            val usedMb = this
            return when {
                // A negative value catches the -1 used for null samples.
                usedMb == Float.MIN_VALUE || usedMb < 0 -> i_2.a(22789)
                usedMb < 1024 -> usedMb.toString() + i_2.a(22790)
                // For example, 3072 is passed to the format as 3.0.
                usedMb <= 1.048524E6f -> String.format(i_2.a(22792), usedMb / 1024.0)
                usedMb <= 1.0736894E9f -> String.format(
                    i_2.a(22793),
                    usedMb / 1048576.0
                )

                else -> String.format(i_2.a(22794), usedMb / 1073741824.0)
            }
        }
    }
}
