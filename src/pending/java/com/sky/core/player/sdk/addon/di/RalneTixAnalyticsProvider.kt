/*
 * Builds the RalneTix analytics tracking dispatcher factory implementation from two Kodein lookups
 * made on every call. The first gets a Logger2 from an untagged factory binding that takes a
 * String argument, supplied as a decoded string. The second gets an untagged
 * RalneTixAnalyticsTrackingDispatcherFactory. Each lookup wraps a TypeReference's superType in a
 * typed delegate together with its raw class.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAnalyticsTrackingDispatcherFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAnalyticsTrackingDispatcherFactoryImpl
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import strings.StringDecoder

internal object RalneTixAnalyticsProvider :
    (NoArgBindingDI<*>) -> RalneTixAnalyticsTrackingDispatcherFactoryImpl {
    override fun invoke(context: NoArgBindingDI<*>): RalneTixAnalyticsTrackingDispatcherFactoryImpl {
        // The lookups are made in the order of the implementation's constructor parameters, and
        // Kodein raises an error if either binding is missing.
        return RalneTixAnalyticsTrackingDispatcherFactoryImpl(
            context.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(StringTypeToken().superType) as JVMTypeToken<String>, String::class.java),
                GenericJVMTypeTokenDelegate(typeToken(InternalUtilTypeToken().superType) as JVMTypeToken<Logger2>, Logger2::class.java), null,
                StringDecoder.decode(3055)),
            context.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(RalneTixAnalyticsTypeToken().superType) as JVMTypeToken<RalneTixAnalyticsTrackingDispatcherFactory>, RalneTixAnalyticsTrackingDispatcherFactory::class.java), null)
        )

    }

}
