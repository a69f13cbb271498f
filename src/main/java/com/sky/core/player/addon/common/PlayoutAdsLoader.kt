@file:Suppress("EXPOSED_PARAMETER_TYPE")

package com.sky.core.player.addon.common

import ads3.AdBreaks
import ads3.PlayoutAdData
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import playback.session.PlaybackParams
import ads.tracking.SessionTrackingData

/**
 * Interface for loading video advertising data from a playout service
 */
public interface PlayoutAdsLoader {
    /**
     * Loads video advertising data for ssai ads
     *
     * @param userMetadata [SessionTrackingData] - user metadata
     * @param sessionData [PlaybackParams] - session data
     * @param assetMetadata [AssetMetadata] - asset metadata
     * @param playoutResponse [CommonPlayoutResponseData] - the data to fetch ads
     * @param assetId String - asset id
     * @param isPrefetch Boolean - is prefetch
     * @param selectedAudio String? - selected audio in the variant
     * @param selectedSubtitle String? - selected subtitle in the variant
     * @param territory String? - territory
     * @param usesManifestManipulator Boolean - uses manifest manipulator
     * @param audioCodec String - audio codec
     * @return [PlayoutAdData] - Playout Ad Data
     */
    public suspend fun loadAds(
        userMetadata: SessionTrackingData?,
        sessionData: PlaybackParams?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        assetId: String,
        isPrefetch: Boolean = false,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?,
        usesManifestManipulator: Boolean = false,
        audioCodec: String,
    ): PlayoutAdData?

    /**
     * Loads video advertising data for csai ads
     *
     * @param vac [VideoAdsConfigurationResponse] - Video Ads Configuration Response
     * @return [AdBreaks] - the ad break data, empty by default
     */
    public suspend fun fetchAds(vac: VideoAdsConfigurationResponse): AdBreaks = AdBreaks.createEmpty()
}
