/*
 * Holds a playout response and asset metadata that may be null, and passes both after the metadata
 * argument to withPlayoutAsset on each call.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData

internal class MetadataOpWithTwoRefs(
    private val playoutResponse: CommonPlayoutResponseData,
    private val assetMetadata: AssetMetadata?,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    /**
     * Asset metadata is forwarded even when null, while the response is always present because its
     * type is non-nullable.
     */
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any =
        u.withPlayoutAsset(
            m,
            playoutResponse,
            assetMetadata,
        )
}
