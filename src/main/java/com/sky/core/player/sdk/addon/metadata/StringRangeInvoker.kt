/*
 * Function of updater and input that forwards the input, the source and target CDN strings in that
 * order, and the captured PlayerError to updater.withFailover, returning its result.
 */
package com.sky.core.player.sdk.addon.metadata

import app.errors.PlayerError
import kotlin.jvm.internal.Lambda

internal class StringRangeInvoker(
    private val fromCdn: String,
    private val toCdn: String,
    private val error: PlayerError,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withFailover(input, fromCdn, toCdn, error)
    }
}
