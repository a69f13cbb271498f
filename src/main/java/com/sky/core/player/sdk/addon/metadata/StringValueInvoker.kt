/*
 * Function of updater and input that passes the input and the captured user-agent string to
 * updater.withUserAgent, returning its result.
 */
package com.sky.core.player.sdk.addon.metadata

import kotlin.jvm.internal.Lambda

internal class StringValueInvoker(
    private val userAgent: String,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withUserAgent(input, userAgent)
    }
}
