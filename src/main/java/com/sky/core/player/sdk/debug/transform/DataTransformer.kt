/*
 * The contract shared by the chart transformers: a stack of samples, which may be null, goes in,
 * and a list of chart series comes out.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.stats.StatsRecord
import java.util.Stack

interface DataTransformer<T : StatsRecord?> {
    fun transform(samples: Stack<T>): List<ChartData>
}
