/*
 * Function of updater and input that forwards the input, the captured position and duration in
 * milliseconds, the ad and the ad break, in that order, to updater.withAdPosition and returns its
 * result.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData
import kotlin.jvm.internal.Lambda

internal class LongRangeInvoker(
    private val positionMs: Long,
    private val durationMs: Long,
    private val adData: AdData,
    private val adBreak: AdBreakData,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withAdPosition(input, positionMs, durationMs, adData, adBreak)
    }
}
