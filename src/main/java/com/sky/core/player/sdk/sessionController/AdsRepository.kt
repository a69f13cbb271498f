package com.sky.core.player.sdk.sessionController

import ads.tracking.CdnRouteInfo
import ads.tracking.SessionTrackingData
import ads3.AdBreakData
import ads3.AdBreaks
import ads3.CreativeGroup
import app.download.PlayoutResponse
import com.sky.core.player.sdk.common.AdProvider
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem

/**
 * Repository to fetch initial ads as well as handling ads in different scenarios
 */
interface AdsRepository {

    /**
     * Initializes the session.
     *
     * @param sessionItem session item
     * @param sessionOptions Session options
     * @param clientData tracking data, if any
     * @param remoteConfigData remote config data
     */
    fun initializeSession(
        sessionItem: SessionItem,
        sessionOptions: PlayerConfiguration,
        clientData: SessionTrackingData?,
        remoteConfigData: CdnRouteInfo
    )

    /**
     * Suspending function to fetch the initial ad breaks that will be used to create the timeline.
     *
     * @param playoutResponse object containing a playout session's response data
     * @param sessionItem session item to use
     * @param isPrefetch whether this is a prefetch session
     * @param onStartedFetchingAds callback that will be invoked when the requests to fetch ads have been triggered
     *
     * @return [Pair] of the [PlayoutResponse] and the [AdBreaks], or null
     */
    suspend fun fetchAds(
        playoutResponse: PlayoutResponse,
        sessionItem: SessionItem,
        isPrefetch: Boolean = false,
        onStartedFetchingAds: () -> Unit = {}
    ): Pair<PlayoutResponse, AdBreaks>?

    /**
     * Create a specific instance of [AdProvider] connected to a Session
     *
     * @param playoutResponse object containing a playout session's response data
     * @param sessionOptions Session options
     */
    fun createAdsSession(playoutResponse: PlayoutResponse, sessionOptions: PlayerConfiguration): AdProvider?

    /**
     * Suspending function to fetch VAC ads for a SCTE-35 signal.
     *
     * @param scte35Signal scte35Signal to get VAC ads
     * @param fetchVACData whether VAC data should be fetched
     * @param nonLinearAds non-linear ads
     * @return [AdBreakData] list, or null
     */
    suspend fun fetchVacAds(
        scte35Signal: Pair<Long, String>,
        fetchVACData: Boolean,
        nonLinearAds: MutableList<CreativeGroup>
    ): List<AdBreakData>?
}
