/*
 * Function of updater and input that hands the input and the captured AdException to
 * updater.withException, returning its result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import app.errors.AdException
import kotlin.jvm.internal.Lambda

internal class SingleValueInvoker(
    private val exception: AdException,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withException(input, exception)
    }
}
