/*
 * Function of updater and input that passes the input plus the captured width, then height, to
 * updater.withVideoDimensions, returning its result.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.jvm.internal.Lambda

internal class IntRangeInvoker(
    private val width: Int,
    private val height: Int,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withVideoDimensions(input, width, height)
    }
}
