/*
 * Function of updater and input that passes the input and the captured dropped-frame count to
 * updater.withDroppedFrames, returning its result.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.jvm.internal.Lambda

internal class IndexValueInvoker(
    private val droppedFrames: Int,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withDroppedFrames(input, droppedFrames)
    }
}
