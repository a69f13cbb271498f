/*
 * Function of updater and input that forwards the input and the presentation mode fixed at
 * construction to updater.withScreenChange, returning that call's result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.playout.PresentationMode
import kotlin.jvm.internal.Lambda

internal class PlayoutStateInvoker(
    private val presentationMode: PresentationMode,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withScreenChange(input, presentationMode)
    }
}
