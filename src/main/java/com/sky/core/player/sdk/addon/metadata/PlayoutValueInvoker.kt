/*
 * Function of updater and input that forwards the input and the PlayerMetrics captured at
 * construction to updater.withDeviceHealth, returning that call's result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.PlayerMetrics
import kotlin.jvm.internal.Lambda

internal class PlayoutValueInvoker(
    private val playerMetrics: PlayerMetrics,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withDeviceHealth(input, playerMetrics)
    }
}
