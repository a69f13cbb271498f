/*
 * Plots device CPU usage as one series on a fixed 0–100 scale. Null samples become -1, and both
 * the series style and the label come from the highest sample.
 */
package com.sky.core.player.sdk.debug.transform

import cl.i_2
import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.SeriesStyle
import com.sky.core.player.sdk.debug.stats.CpuUsageStats
import java.util.Stack

class CpuDataTransformer : DataTransformer<CpuUsageStats> {

    override fun transform(samples: Stack<CpuUsageStats>): List<ChartData> {
        val cpuUsage = samples.map { it?.deviceUsage ?: -1f }.toFloatArray()
        val peakCpuUsage = cpuUsage.max()
        val yRange = 100f
        return listOf(
            ChartData(
                yRange, cpuUsage, SeriesStyle(peakCpuUsage.levelFor()),
                "${i_2.a(1258)}${peakCpuUsage.formatPercentText()}"
            )
        )
    }

    private companion object CpuFormatter {
        private fun Float.levelFor() =
            when {
                // The -1 used for null samples falls here and maps to level 0.
                this == Float.MIN_VALUE || this < 0 -> 0
                // For example, a peak of 90 gives level 5, 70 gives level 4, and 50 gives level 0.
                this >= 85 -> 5
                this >= 60 -> 4
                else -> 0
            }

        private fun Float.formatPercentText() =
            when {
                this == Float.MIN_VALUE || this < 0 -> i_2.a(27024)
                else -> String.format(i_2.a(27025), this.toDouble())
            }
    }
}
