/*
 * Builds a NetworkStatsInterceptor whose single constructor argument is resolved untagged from the
 * binding context, its type inferred from that parameter.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.networkStats.NetworkStatsInterceptor
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

internal object NetworkStatsProviderBinding : Function1<NoArgBindingDI<out Any>, NetworkStatsInterceptor> {
    override fun invoke(it: NoArgBindingDI<out Any>): NetworkStatsInterceptor =
        NetworkStatsInterceptor(it.instance())
}
