/*
 * Builds a NetworkStatsCollector from two dependencies resolved through the binding's Kodein
 * context, so the container must bind both.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.net.ConnectivityManager
import com.sky.core.player.sdk.networkStats.NetworkStatsCollector
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal object NetworkStatsMonitorBinding : Function1<NoArgBindingDI<out Any>, NetworkStatsCollector> {
    /**
     * Context is looked up under a tag, while ConnectivityManager is untagged; each call
     * constructs a new collector.
     */
    override fun invoke(it: NoArgBindingDI<out Any>): NetworkStatsCollector =
        NetworkStatsCollector(
            context = it.instance<Context>(cl.i_2.a(7837)),
            connectivityManager = it.instance<ConnectivityManager>()
        )
}
