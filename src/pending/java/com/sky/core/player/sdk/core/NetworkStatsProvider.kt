package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.networkStats.NetworkStatsCollector
import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import kotlinx.coroutines.flow.V_2
import org.kodein.di.DI
import org.kodein.di.direct
import org.kodein.di.instance

public class NetworkStatsProvider {
    /**
     * Looked up on every access rather than cached, so each call resolves against the injector
     * CoreSDK holds at that moment.
     */
    private val kodeinRoot: DI
        get() = CoreSDK.getInstance().getInjector().kodein()

    public fun getRxBytesFlow(): V_2<Long> = kodeinRoot.direct.instance<NetworkStatsCollector>().getThroughputFlow()

    public fun getTxBytesFlow(): V_2<Long> = kodeinRoot.direct.instance<NetworkStatsCollector>().getLatencyFlow()

    public fun getNetworkStatsInterceptor(): NetworkStatsInterceptor =
        NetworkStatsInterceptor { kodeinRoot.direct.instance<NetworkStatsCollector>() }
}
