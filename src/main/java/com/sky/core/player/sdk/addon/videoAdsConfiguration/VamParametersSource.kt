/*
 * Declares a source of ad-configuration inputs built from user tracking data, playback params,
 * asset metadata and the selected audio, subtitle and territory. The same ten arguments feed both
 * a synchronous build of VAMParameters and a suspending fetch that yields a
 * VideoAdsConfigurationResponse.
 */
@file:Suppress("EXPOSED_PARAMETER_TYPE", "EXPOSED_FUNCTION_RETURN_TYPE")

package com.sky.core.player.sdk.addon.videoAdsConfiguration

import ads.tracking.SessionTrackingData
import app.playback.AdInsertionServer
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu.VAMParameters
import playback.session.PlaybackParams

interface VamParametersSource {
    /**
     * Returns the parameters directly without suspending; nullable inputs such as assetMetadata,
     * vacVariant or territory may be absent.
     */
    fun buildParameters(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        isPrefetch: Boolean,
        livePrerollEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        assetMetadata: AssetMetadata?,
        vacVariant: AdInsertionServer?,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?
    ): VAMParameters

    suspend fun fetchParameters(
        userMetadata: SessionTrackingData,
        sessionData: PlaybackParams,
        isPrefetch: Boolean,
        livePrerollEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        assetMetadata: AssetMetadata?,
        vacVariant: AdInsertionServer?,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?
    ): VideoAdsConfigurationResponse
}
