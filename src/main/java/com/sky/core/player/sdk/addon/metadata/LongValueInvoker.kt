/*
 * Function of updater and input that passes the input and the captured long value to
 * updater.withLongValue, returning its result.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.jvm.internal.Lambda

internal class LongValueInvoker(
    private val longValue: Long,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withLongValue(input, longValue)
    }
}
