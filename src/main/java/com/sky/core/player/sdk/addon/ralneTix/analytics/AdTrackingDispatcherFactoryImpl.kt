/*
 * Builds RalneTix ad tracking dispatchers that all share the network service, coroutine scope,
 * replay buffer and logger given at construction.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import com.sky.core.player.addon.common.internal.util.Logger2 as Logger
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import kotlinx.coroutines.CoroutineScope
import ralnetix.TrackingEvent

class AdTrackingDispatcherFactoryImpl(
    private val networkService: RalneTixService,
    private val scope: CoroutineScope,
    private val replayBuffer: BoundedBuffer<TrackingEvent>,
    private val logger: Logger
) : AdTrackingDispatcherFactory {
    /**
     * Each call returns a new dispatcher, and only the caching flag can differ between them.
     */
    override fun create(enableCaching: Boolean): AdTrackingDispatcher =
        RalneTixAdTrackingDispatcherImpl(networkService, scope, replayBuffer, enableCaching, logger)
}
