/*
 * Creates RalneTix analytics sessions, choosing the tracking url each session uses and giving it a
 * new dispatcher from the injected factory. The proxy endpoint, network service, ads manager,
 * scope and logger are shared by every session it makes.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import com.sky.core.player.addon.common.internal.util.Logger2 as Logger
import com.sky.core.player.addon.common.internal.util.UrlComponents
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import kotlinx.coroutines.CoroutineScope

internal class RalneTixSessionFactoryImpl(
    private val proxyEndpoint: String,
    private val networkService: RalneTixService,
    private val repo: RalneTixAdsManager,
    private val scope: CoroutineScope,
    private val logger: Logger,
    private val ralneTixAdTrackingDispatcherFactory: AdTrackingDispatcherFactory
): RalneTixSessionFactory {

    override fun createSession(
        trackingUrl: String,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean
    ): RalneTixAnalyticsSession {

        // A tracking url without a query is routed through the proxy endpoint
        val urlComponents = UrlComponents(trackingUrl)
        // The route depends only on whether the query is null; a url that has a query is passed on
        // unchanged.
        val url = if (urlComponents.query == null) "${cl.i_2.a(19584)}$proxyEndpoint$trackingUrl" else trackingUrl

        // disablePreInit goes both to the session and to the dispatcher as its caching switch, so
        // disabling pre-init turns caching on.
        return RalneTixAnalyticsSessionImpl(
            url,
            networkService,
            repo,
            scope,
            isAdsOnPauseEnabled,
            isFrameAdsEnabled,
            isInfiniteDvrWindow,
            disablePreInit,
            ralneTixAdTrackingDispatcherFactory.create(disablePreInit),
            logger
        )
    }
}
