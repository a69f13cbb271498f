package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.sdk.addon.ralneTix.analytics.AdTrackingDispatcherFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAdsManager
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionFactoryImpl
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.P_2
import org.kodein.di.bindings.d_2
import org.kodein.type.TypeReference
import org.kodein.type.q_2
import strings.StringDecoder

// Builds a RalneTix session factory for the given endpoint from the DI context.
internal object RalneTixStringLambda : Lambda<RalneTixSessionFactoryImpl>(2), (d_2<*>, String) -> RalneTixSessionFactoryImpl {
    /**
     * Only the endpoint comes from the caller; every other constructor argument is taken from
     * diContext.
     */
    public override fun invoke(diContext: d_2<*>, tag: String): RalneTixSessionFactoryImpl {
        val proxyEndpoint = tag
        val networkClient = diContext.o().x(org.kodein.type.d_2(q_2.h(NetworkClientTypeToken().superType), RalneTixService::class.java), null)
        val analytics = diContext.o().x(org.kodein.type.d_2(q_2.h(AnalyticsTypeToken().superType), RalneTixAdsManager::class.java), null)
        // As in the other RalneTix lambdas, the scheduler and logger lookups pass decoded
        // strings, here with their own ids.
        val scheduler = diContext.o().x(org.kodein.type.d_2(q_2.h(SchedulerTypeToken().superType), P_2::class.java), StringDecoder.decode(11392))
        val util =
            diContext.o().j(org.kodein.type.d_2(q_2.h(StringTypeToken().superType), String::class.java), org.kodein.type.d_2(q_2.h(UtilServiceTypeToken().superType), Logger2::class.java), null, StringDecoder.decode(11393))
        // Requested with null like the network client and ads manager.
        val factory = diContext.o().x(org.kodein.type.d_2(q_2.h(ConfigTypeToken().superType), AdTrackingDispatcherFactory::class.java), null)
        return RalneTixSessionFactoryImpl(proxyEndpoint, networkClient, analytics, scheduler, util, factory)
    }

    /**
     * These tokens are nested per lambda, so same-named tokens in other files are distinct classes
     * capturing the same type.
     */
    class SchedulerTypeToken : TypeReference<P_2>()

    class NetworkClientTypeToken : TypeReference<RalneTixService>()

    class AnalyticsTypeToken : TypeReference<RalneTixAdsManager>()

    class StringTypeToken : TypeReference<String>()

    class UtilServiceTypeToken : TypeReference<Logger2>()

    class ConfigTypeToken : TypeReference<AdTrackingDispatcherFactory>()
}
