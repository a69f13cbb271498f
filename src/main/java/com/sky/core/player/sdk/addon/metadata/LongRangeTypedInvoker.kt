/*
 * Function of updater and input that forwards the input, the captured position and duration in
 * milliseconds, the companion ad and the companion break, in that order, to
 * updater.withCompanionAdPosition, returning its result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.CompanionAd
import ads3.CompanionAdBreakData
import kotlin.jvm.internal.Lambda

internal class LongRangeTypedInvoker(
    private val positionMs: Long,
    private val durationMs: Long,
    private val companionAd: CompanionAd,
    private val companionAdBreak: CompanionAdBreakData,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withCompanionAdPosition(input, positionMs, durationMs, companionAd, companionAdBreak)
    }
}
