/*
 * Function of updater and input that forwards the input and the captured asset metadata, which may
 * be null, to updater.withAssetMetadata and returns its result.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.metadata.AssetMetadata
import kotlin.jvm.internal.Lambda

internal class MetadataValueInvoker(
    private val assetMetadata: AssetMetadata?,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withAssetMetadata(input, assetMetadata)
    }
}
