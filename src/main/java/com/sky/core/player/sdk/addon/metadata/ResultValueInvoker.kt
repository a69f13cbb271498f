/*
 * Function of updater and input that hands the input and the captured CreativeGroup to
 * updater.withNonLinearAdStart, returning its result unchanged.
 */
package com.sky.core.player.sdk.addon.metadata

import ads3.CreativeGroup
import kotlin.jvm.internal.Lambda

internal class ResultValueInvoker(
    private val creativeGroup: CreativeGroup,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withNonLinearAdStart(input, creativeGroup)
    }
}
