/*
 * Holds an AssetMetadata that may be null and forwards it without a null check, alongside the
 * metadata argument, to withAssetMetadataUpdate.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.metadata.AssetMetadata

internal class MetadataOpWithRefA(
    private val assetMetadata: AssetMetadata?,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any = u.withAssetMetadataUpdate(m, assetMetadata)
}
