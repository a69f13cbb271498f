/*
 * Two-argument function that passes its input, with the companion ad and companion break fixed at
 * construction, to updater.withCompanionAdStart and returns that call's result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.CompanionAd
import ads3.CompanionAdBreakData
import kotlin.jvm.internal.Lambda

internal class ScopedPairInvoker(
    private val companionAd: CompanionAd,
    private val companionAdBreak: CompanionAdBreakData,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withCompanionAdStart(input, companionAd, companionAdBreak)
    }
}
