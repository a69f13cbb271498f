package com.sky.core.player.addon.common

import ads3.AdBreaks
import ads3.AssetCueData
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse

public interface InstreamCsaiAdsLoader : PlayoutAdsLoader {
    /**
     * Loads CSAI (Client-Side Ad Insertion) advertising data
     *
     * @param params The ad repository
     * @return AdBreaks containing ad break data
     */
    public suspend fun getInstreamCSAIAds(params: AssetCueData): AdBreaks

    /**
     * This repeats the empty default from PlayoutAdsLoader, so fetchAds yields no ad breaks unless
     * a class overrides it again.
     */
    override suspend fun fetchAds(vac: VideoAdsConfigurationResponse): AdBreaks = AdBreaks.createEmpty()
}
