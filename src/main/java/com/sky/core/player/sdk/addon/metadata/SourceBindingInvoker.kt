/*
 * Function of updater and input that hands the input and the captured AddonError to
 * updater.withPlaybackFailure, returning its result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import app.errors.AddonError
import kotlin.jvm.internal.Lambda

internal class SourceBindingInvoker(
    private val addonError: AddonError,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withPlaybackFailure(input, addonError)
    }
}
