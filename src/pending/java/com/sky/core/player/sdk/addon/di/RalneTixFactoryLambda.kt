package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.sdk.addon.ralneTix.DefaultRalneTixAdvertServiceFactory
import com.sky.core.player.sdk.addon.ralneTix.RalneTixConfig
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixCallbackHolder
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionListener
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.P_2
import org.kodein.di.bindings.d_2
import org.kodein.type.TypeReference
import org.kodein.type.q_2
import strings.StringDecoder

// Builds the RalneTix advert service factory for a config, resolving its dependencies from the DI context.
internal class RalneTixFactoryLambda(private val addonInjector: AddonInjectorImpl) : Lambda<DefaultRalneTixAdvertServiceFactory>(2), (d_2<*>, RalneTixConfig) -> DefaultRalneTixAdvertServiceFactory {
    /**
     * Each call builds a new factory and a new callback holder; nothing is cached in this lambda.
     */
    public override fun invoke(diContext: d_2<*>, tag: RalneTixConfig): DefaultRalneTixAdvertServiceFactory {
        val proxyEndpoint = tag.proxyEndpoint
        val networkClient = diContext.o().x(org.kodein.type.d_2(q_2.h(RalneTixApiTypeToken().superType), RalneTixService::class.java), null)
        val tag1 = tag.proxyEndpoint
        // The session factory and analytics listener are requested through addonInjector rather
        // than diContext, with the proxy endpoint and the callback holder as their arguments.
        val sessionFactory =
            org.kodein.di.i_2.z(addonInjector).o()
                .j(org.kodein.type.d_2(q_2.h(StringTypeToken().superType), String::class.java), org.kodein.type.d_2(q_2.h(RalneTixEventTrackerTypeToken().superType), RalneTixSessionFactory::class.java), null, tag1)
        // A fresh RalneTixCallbackHolder wraps this config's callback delegate on every call
        // and is passed as the argument of the listener lookup below.
        val tag2 = tag.addonCallbackDelegate
        val callbackHolder = RalneTixCallbackHolder(tag2)
        val tag3 = callbackHolder
        val analyticsListener =
            org.kodein.di.i_2.z(addonInjector).o()
                .j(org.kodein.type.d_2(q_2.h(RalneTixSessionTrackerTypeToken().superType), RalneTixCallbackHolder::class.java), org.kodein.type.d_2(q_2.h(RalneTixPlaybackTrackerTypeToken().superType), RalneTixSessionListener::class.java), null, tag3)
        // Only the scheduler and logger lookups carry a decoded string instead of null.
        val scheduler = diContext.o().x(org.kodein.type.d_2(q_2.h(CoroutineScopeTypeToken().superType), P_2::class.java), StringDecoder.decode(11379))
        val context = diContext.o().x(org.kodein.type.d_2(q_2.h(RalneTixAddonContextTypeToken().superType), AddonConfig::class.java), null)
        val util =
            diContext.o().j(org.kodein.type.d_2(q_2.h(StringTypeToken().superType), String::class.java), org.kodein.type.d_2(q_2.h(UtilServiceTypeToken().superType), Logger2::class.java), null, StringDecoder.decode(11380))
        return DefaultRalneTixAdvertServiceFactory(proxyEndpoint, networkClient, sessionFactory, analyticsListener, scheduler, context, util)
    }

    /**
     * Captures String as a generic type through superType; the other tokens here work the same
     * way.
     */
    class StringTypeToken : TypeReference<String>()

    class UtilServiceTypeToken : TypeReference<Logger2>()
}
