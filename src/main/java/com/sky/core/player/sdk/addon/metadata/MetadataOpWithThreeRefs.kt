/*
 * Captures a playout response, asset metadata that may be null, and a video stream type, then
 * forwards them with the metadata argument to withPlayoutMode on every call.
 */
package com.sky.core.player.sdk.addon.metadata

import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import app.playback.VideoStreamType

internal class MetadataOpWithThreeRefs(
    private val playoutResponse: CommonPlayoutResponseData,
    private val assetMetadata: AssetMetadata?,
    private val videoStreamType: VideoStreamType,
) : (PlaybackMetadataUpdater<Any>, Any) -> Any {
    /**
     * The metadata argument goes first, followed by the three captured values in constructor
     * order, and a null asset metadata is passed through as is.
     */
    override fun invoke(
        u: PlaybackMetadataUpdater<Any>,
        m: Any,
    ): Any =
        u.withPlayoutMode(
            m,
            playoutResponse,
            assetMetadata,
            videoStreamType,
        )
}
