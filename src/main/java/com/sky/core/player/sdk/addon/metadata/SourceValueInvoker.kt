/*
 * Function of updater and input that forwards the input and the InitialisationState captured at
 * construction to updater.withPrefetchStage, returning that call's result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import ads.tracking.InitialisationState
import kotlin.jvm.internal.Lambda

internal class SourceValueInvoker(
    private val initialisationState: InitialisationState,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withPrefetchStage(input, initialisationState)
    }
}
