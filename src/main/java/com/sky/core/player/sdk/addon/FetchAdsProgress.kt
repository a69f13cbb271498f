/*
 * Emits ads-fetch progress into a flow, ending with exactly one Ready. That Ready comes either at
 * once with the empty ad-break response, or after Fetching with the loaded ads. The loader is the
 * first one resolved from the current session's addon list, and it is called with the session's
 * track, territory and codec settings.
 */
package com.sky.core.player.sdk.addon

import ads3.PlayoutAdData
import com.sky.core.player.addon.common.PlayoutAdsLoader
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import kotlinx.coroutines.flow.FlowCollector
import playback.session.PlaybackParams
import ads.tracking.SessionTrackingData

internal suspend fun FlowCollector<AddonManager.AdsFetchProgress>.fetchAdsProgress(
    playoutResponse: CommonPlayoutResponseData,
    emptyAdBreaksResponse: PlayoutAdData,
    userMetadata: SessionTrackingData?,
    sessionData: PlaybackParams?,
    impl: AddonManagerImpl,
    assetMetadata: AssetMetadata?,
    assetId: String,
    isPrefetch: Boolean,
) {
    // A null anywhere in this chain counts as false, so ads are fetched unless the flag is
    // explicitly true.
    val skipAdsFetching = playoutResponse.thirdPartyData?.freewheel?.adCompatibilityLegacyVodSupport == true
    if (skipAdsFetching) {
        emit(AddonManager.AdsFetchProgress.Ready(emptyAdBreaksResponse))
        return
    }

    // The addons are searched lazily in list order and the first non-null resolution wins. The
    // lookup used depends on whether both user metadata and session data are present.
    val adsLoader: PlayoutAdsLoader? = if (userMetadata == null || sessionData == null) {
        impl.currentSession.addonList.asSequence()
            .mapNotNull(AdPlayoutHandlerLookup)
            .firstOrNull() as PlayoutAdsLoader?
    } else {
        impl.currentSession.addonList.asSequence()
            .mapNotNull(PlayoutAdsLoaderAltLookup)
            .firstOrNull() as PlayoutAdsLoader?
    }

    if (adsLoader == null) {
        emit(AddonManager.AdsFetchProgress.Ready(emptyAdBreaksResponse))
        return
    }

    emit(AddonManager.AdsFetchProgress.Fetching)
    val playoutAdsResponse = adsLoader.loadAds(
        userMetadata, sessionData, assetMetadata, playoutResponse, assetId,
        isPrefetch,
        impl.selectedAudioTrack, impl.selectedSubtitleTrack,
        impl.territory,
        impl.usesManifestManipulator,
        impl.audioCodec,
    )
    // A null response falls back to the empty ad-break response, so Ready never carries null.
    emit(AddonManager.AdsFetchProgress.Ready(playoutAdsResponse ?: emptyAdBreaksResponse))
}
