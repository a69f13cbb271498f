/*
 * Function of updater and input that forwards the input and the captured live-edge delta to
 * updater.withLiveEdgeDelta, returning its result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.jvm.internal.Lambda

internal class DurationValueInvoker(
    private val liveEdgeDelta: Long,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withLiveEdgeDelta(input, liveEdgeDelta)
    }
}
