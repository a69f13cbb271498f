/*
 * Forwards each cache stats event to the metrics listener as three byte counts: bytes in memory,
 * bytes in cache, and the cache size.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.sessionController.PlaybackMetricsListener

internal class SessionEventForwarder(
    private val metricsListener: PlaybackMetricsListener,
) : (com.comcast.helio.subscription.CacheStats) -> Unit {

    override fun invoke(event: com.comcast.helio.subscription.CacheStats) {
        metricsListener.onCacheStatsUpdated(event.totalBytesInMemory, event.totalBytesInCache, event.cacheSizeInBytes)
    }
}
