/*
 * Function of updater and input that forwards the input and the companion break captured at
 * construction to updater.withCompanionAdBreakEnd, returning its result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.CompanionAdBreakData
import kotlin.jvm.internal.Lambda

internal class TypedValueInvoker(
    private val companionAdBreak: CompanionAdBreakData,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withCompanionAdBreakEnd(input, companionAdBreak)
    }
}
