/*
 * Exposes network statistics from the NetworkStatsCollector in the core SDK's DI graph. The graph
 * and collector are looked up on every call rather than cached; the interceptor gets a lambda, so
 * its lookup happens whenever the interceptor calls it, not at construction.
 */
package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.networkStats.NetworkStatsCollector
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import kotlinx.coroutines.flow.StateFlow
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

public class NetworkStatsProvider {
    private val kodeinRoot: DI
        get() = CoreSDK.getInstanceOrCreate().requireDependencies().di

    public fun getRxBytesFlow(): StateFlow<Long?> = kodeinRoot.direct.instance<NetworkStatsCollector>().throughputFlow

    public fun getTxBytesFlow(): StateFlow<Long?> = kodeinRoot.direct.instance<NetworkStatsCollector>().latencyFlow

    public fun getNetworkStatsInterceptor(): NetworkStatsInterceptor =
        NetworkStatsInterceptor { kodeinRoot.direct.instance<NetworkStatsCollector>() }
}
