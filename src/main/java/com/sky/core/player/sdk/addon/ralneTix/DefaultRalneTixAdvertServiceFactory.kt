/*
 * Builds RalneTixAdvertService instances from collaborators fixed at construction plus flags given
 * on each call. The constructor captures the proxy endpoint, network service, analytics session
 * factory and listener, coroutine scope, device config and logger once. createService combines
 * them with the request config and four booleans. Every service made by one factory therefore
 * shares the same listener, scope and network service.
 */
package com.sky.core.player.sdk.addon.ralneTix

import app.ads.RequestConfig
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionListener
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import kotlinx.coroutines.CoroutineScope

/**
 * Holds no mutable state, so createService may be called any number of times, and each result
 * reuses these same collaborator instances.
 */
internal class DefaultRalneTixAdvertServiceFactory(
    private val proxyEndpoint: String,
    private val networkService: RalneTixService,
    private val analyticsSessionFactory: RalneTixSessionFactory,
    private val analyticsSessionListener: RalneTixSessionListener,
    private val scope: CoroutineScope,
    private val deviceContext: AddonConfig,
    private val logger: Logger2
) : RalneTixAdvertServiceFactory {
    /**
     * Each call builds a new RalneTixAdvertServiceImpl, so services share no session state. The
     * argument order must match that constructor, which places proxyEndpoint and the shared
     * services between the per-call values.
     */
    override fun createService(
        bootstrapParams: RequestConfig,
        isAdsOnPauseEnabled: Boolean,
        isFrameAdsEnabled: Boolean,
        isInfiniteDvrWindow: Boolean,
        disablePreInit: Boolean
    ): RalneTixAdvertService = RalneTixAdvertServiceImpl(
        bootstrapParams,
        proxyEndpoint,
        networkService,
        analyticsSessionFactory,
        analyticsSessionListener,
        isAdsOnPauseEnabled,
        isFrameAdsEnabled,
        isInfiniteDvrWindow,
        disablePreInit,
        scope,
        deviceContext,
        logger
    )
}
