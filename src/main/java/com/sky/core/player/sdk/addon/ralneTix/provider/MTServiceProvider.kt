/*
 * Declares the one contract by which an advertising integration turns a playout response, session
 * and asset metadata and feature flags into an AdvertConfig, using a caller-supplied factory to
 * build the ad service. The file-level suppression lets types with narrower visibility appear in
 * this public signature.
 */
@file:Suppress("EXPOSED_FUNCTION_RETURN_TYPE", "EXPOSED_PARAMETER_TYPE")

package com.sky.core.player.sdk.addon.ralneTix.provider

import ads.tracking.SessionTrackingData
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.addon.ralneTix.RalneTixAdvertServiceFactory
import ralnetix.AdvertConfig
import playback.session.PlaybackParams

/**
 * Creates in-session ralnetix config
 */
public interface MTServiceProvider {
    /**
     * The result is nullable, but ManualMTServiceProvider and ProxyMTServiceProvider either return
     * a non-null config or throw IllegalStateException when required input is missing.
     */
    public suspend fun createPlaybackSession(
        userMetadata: SessionTrackingData?,
        sessionData: PlaybackParams?,
        assetMetadata: AssetMetadata?,
        playoutResponse: CommonPlayoutResponseData,
        isAdsOnPauseEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean,
        isPrefetch: Boolean,
        livePrerollEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        ralneTixAdvertServiceFactory: RalneTixAdvertServiceFactory,
        selectedAudio: String?,
        selectedSubtitle: String?,
        territory: String?,
        manifestManipulatorEnabled: Boolean,
        audioCodec: String
    ): AdvertConfig?
}
