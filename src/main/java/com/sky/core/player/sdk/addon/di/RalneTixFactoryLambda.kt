/*
 * Creates a DefaultRalneTixAdvertServiceFactory for one RalneTixConfig, drawing dependencies from
 * two sources. The service, scheduler, AddonConfig and logger come from the binding's own
 * diContext. The session factory and session listener come from addonInjector.direct, each through
 * a factory binding fed with a value from the config. The proxy endpoint is used twice: once as a
 * constructor argument and once as the argument for the session factory lookup. The callback
 * holder built here is the argument for the listener lookup, so each config gets its own listener.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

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
import kotlinx.coroutines.CoroutineScope
import org.kodein.di.bindings.BindingDI
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.TypeReference
import strings.StringDecoder

// Builds the RalneTix advert service factory for a config, resolving its dependencies from the DI context.
internal class RalneTixFactoryLambda(private val addonInjector: AddonInjectorImpl) : Lambda<DefaultRalneTixAdvertServiceFactory>(2), (BindingDI<*>, RalneTixConfig) -> DefaultRalneTixAdvertServiceFactory {
    /**
     * The tag is the RalneTixConfig being served. Only its proxyEndpoint and addonCallbackDelegate
     * are read.
     */
    public override fun invoke(diContext: BindingDI<*>, tag: RalneTixConfig): DefaultRalneTixAdvertServiceFactory {
        val proxyEndpoint = tag.proxyEndpoint
        // The untagged RalneTixService binding is resolved from diContext, not from addonInjector.
        val networkClient = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(RalneTixApiTypeToken().superType) as JVMTypeToken<RalneTixService>, RalneTixService::class.java), null)
        val tag1 = tag.proxyEndpoint
        // The argument type is String and the result type is RalneTixSessionFactory. The endpoint
        // is passed as the argument, which matches the String input that RalneTixStringLambda
        // takes.
        val sessionFactory =
            addonInjector.direct
                .Instance(GenericJVMTypeTokenDelegate(typeToken(StringTypeToken().superType) as JVMTypeToken<String>, String::class.java), GenericJVMTypeTokenDelegate(typeToken(RalneTixEventTrackerTypeToken().superType) as JVMTypeToken<RalneTixSessionFactory>, RalneTixSessionFactory::class.java), null, tag1)
        // A fresh RalneTixCallbackHolder wraps this config's callback delegate on every call
        // and is passed as the argument of the listener lookup below.
        val tag2 = tag.addonCallbackDelegate
        val callbackHolder = RalneTixCallbackHolder(tag2)
        val tag3 = callbackHolder
        // This is a factory lookup with a RalneTixCallbackHolder argument, which matches the input
        // type of RalneTixPlayerLambda. The returned listener is tied to this call's holder.
        val analyticsListener =
            addonInjector.direct
                .Instance(GenericJVMTypeTokenDelegate(typeToken(RalneTixSessionTrackerTypeToken().superType) as JVMTypeToken<RalneTixCallbackHolder>, RalneTixCallbackHolder::class.java), GenericJVMTypeTokenDelegate(typeToken(RalneTixPlaybackTrackerTypeToken().superType) as JVMTypeToken<RalneTixSessionListener>, RalneTixSessionListener::class.java), null, tag3)
        // This scheduler lookup is tagged with its own decoded string. Its tag is separate from
        // the ids used by the other RalneTix lambdas.
        val scheduler = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(CoroutineScopeTypeToken().superType) as JVMTypeToken<CoroutineScope>, CoroutineScope::class.java), StringDecoder.decode(11379))
        // The AddonConfig is resolved untagged from the binding context.
        val context = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(RalneTixAddonContextTypeToken().superType) as JVMTypeToken<AddonConfig>, AddonConfig::class.java), null)
        // The logger comes from a factory binding keyed by String, with a null tag and a decoded
        // string as the argument.
        val util =
            diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(StringTypeToken().superType) as JVMTypeToken<String>, String::class.java), GenericJVMTypeTokenDelegate(typeToken(UtilServiceTypeToken().superType) as JVMTypeToken<Logger2>, Logger2::class.java), null, StringDecoder.decode(11380))
        // The endpoint from the config and all six resolved values are passed positionally in the
        // constructor's order.
        return DefaultRalneTixAdvertServiceFactory(proxyEndpoint, networkClient, sessionFactory, analyticsListener, scheduler, context, util)
    }

    /**
     * These classes are instantiated only to read their superType as generic lookup keys.
     */
    class StringTypeToken : TypeReference<String>()

    class UtilServiceTypeToken : TypeReference<Logger2>()

    class RalneTixApiTypeToken : TypeReference<RalneTixService>()

    class RalneTixEventTrackerTypeToken : TypeReference<RalneTixSessionFactory>()

    class RalneTixSessionTrackerTypeToken : TypeReference<RalneTixCallbackHolder>()

    class RalneTixPlaybackTrackerTypeToken : TypeReference<RalneTixSessionListener>()

    class CoroutineScopeTypeToken : TypeReference<CoroutineScope>()

    class RalneTixAddonContextTypeToken : TypeReference<AddonConfig>()
}
