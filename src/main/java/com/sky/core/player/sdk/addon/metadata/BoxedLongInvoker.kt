/*
 * Function of updater and input that forwards the input and the captured nullable position to
 * updater.withPosition, returning its result.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.jvm.internal.Lambda

internal class BoxedLongInvoker(
    private val position: Long?,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withPosition(input, position)
    }
}
