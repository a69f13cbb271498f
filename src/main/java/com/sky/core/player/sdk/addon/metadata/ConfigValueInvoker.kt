/*
 * Function of updater and input that forwards the input and the captured TrackSelectionDecision to
 * updater.withInfo, returning whatever that call returns.
 */
package com.sky.core.player.sdk.addon.metadata

import app.playback.TrackSelectionDecision
import kotlin.jvm.internal.Lambda

internal class ConfigValueInvoker(
    private val decision: TrackSelectionDecision,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withInfo(input, decision)
    }
}
