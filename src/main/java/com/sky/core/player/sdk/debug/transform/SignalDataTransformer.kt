/*
 * Reduces a stack of signal samples to three single-point chart series: the highest downstream
 * value, the highest upstream value and the highest signal level. Each series holds the peak
 * across the whole stack, and the companion formatters turn those peaks into legend text. The
 * signal peak also picks the series colour through bucketOf. No state is kept between calls.
 */
package com.sky.core.player.sdk.debug.transform

import com.sky.core.player.sdk.debug.chart.ChartData
import com.sky.core.player.sdk.debug.chart.SeriesStyle
import com.sky.core.player.sdk.debug.stats.SignalQuality
import java.util.Stack
import strings.StringDecoder

class SignalDataTransformer: DataTransformer<SignalQuality?> {
    override fun transform(samples: Stack<SignalQuality?>): List<ChartData> {
        // # SIGNAL
        // ** getting the signal values
        val signalDownstreamValues: List<Long> = samples.map { it?.downstream ?: 0L }
        // max() throws on an empty list, so the stack must hold at least one sample; null samples
        // count as 0 here and in the upstream list.
        val signalDownstreamValue: Long = signalDownstreamValues.max()

        val signalUpstreamValues: List<Long> = samples.map { it?.upstream ?: 0L }
        val signalUpstreamValue: Long = signalUpstreamValues.max()

        // Null samples become -1, below any level, so they only give the max when every sample is
        // null; -1 then falls to the last branch of both formatLevel and bucketOf.
        val signalQualityValues: List<Float> = samples.map { it?.signal?.toFloat() ?: -1f }
        val signalQualityValue: Float = signalQualityValues.max()
        // line colour picked from the signal level
        val charBucketsStyle: Int = bucketOf(value = signalQualityValue.toInt())
        // ** formatting the values for the legend
        val formattedDownstreamBytes = formatBytes(bytes = signalDownstreamValue)
        val formattedUpstreamBytes = formatBytes(bytes = signalUpstreamValue)
        // Uses the same truncated level as the colour, so a peak of 2.7 becomes 2 for both, giving
        // colour index 4 and the level-2 text.
        val formattedSignalQuality = formatLevel(level = signalQualityValue.toInt())
        // = FRAME METRIC SHAPING (DATA COLLECTION) =
        return listOf(
            // downstream
            ChartData(
                max = 0f,
                samples = floatArrayOf(signalDownstreamValue.toFloat()),
                legend = StringDecoder.decode(1435) + formattedDownstreamBytes
            ),
            // upstream
            ChartData(
                max = 0f,
                samples = floatArrayOf(signalUpstreamValue.toFloat()),
                legend = StringDecoder.decode(1436) + formattedUpstreamBytes
            ),
            // signal quality
            ChartData(
                max = 0f,
                samples = floatArrayOf(signalQualityValue),
                style = SeriesStyle(
                    colorIndex = charBucketsStyle
                ),
                legend = formattedSignalQuality
            )
        )
    }

    private companion object {
        /**
         * ### formatBytes
         * ***
         * - takes a long value and return a string representing the value in easier to read format
         * - byte length is use to figure which scale to apply
         * - bytes(< 1kib)
         * - kb( >= 1kib < 1mib )
         * - mb( >= 1mib )
         */
        private fun formatBytes(bytes: Long): String {
            // Negative values get a fixed text, values below 1024 print raw with a suffix, values
            // up to 1048524 are divided by 1024 and larger ones by 1048576; for example, 2048
            // formats 2.0 with the kilo pattern.
            return when {
                bytes == Long.MIN_VALUE || bytes < 0L -> StringDecoder.decode(39439)
                bytes < 1024L -> "$bytes${StringDecoder.decode(39435)}"
                bytes <= 1048524L -> String.format(StringDecoder.decode(39437), bytes.toDouble() / 1024)
                else -> String.format(StringDecoder.decode(39438), bytes.toDouble() / 1048576)
            }
        }

        /**
         * Branches are tested from the top, so 5 or more shares the level-4 text and zero or
         * negative shares the last text.
         */
        private fun formatLevel(level: Int): String {
            return when {
                level >= 4 -> StringDecoder.decode(39430)
                level >= 3 -> StringDecoder.decode(39431)
                level >= 2 -> StringDecoder.decode(39432)
                level >= 1 -> StringDecoder.decode(39433)
                else -> StringDecoder.decode(39434)
            }
        }

        /**
         * Level 3 and above, and anything below 1, both map to colour index 0; level 2 maps to 4
         * and level 1 to 5.
         */
        private fun bucketOf(value: Int): Int {
            return when {
                value >= 3 -> 0
                value >= 2 -> 4
                value >= 1 -> 5
                else -> 0
            }
        }
    }
}
