/*
 * Function of updater and input that forwards the input, the captured ad and then its ad break to
 * updater.withAdCompleted, returning that call's result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.AdBreakData
import ads3.AdData
import kotlin.jvm.internal.Lambda

internal class TripleValueInvoker(
    private val adData: AdData,
    private val adBreak: AdBreakData,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withAdCompleted(input, adData, adBreak)
    }
}
