/*
 * Creates a RalneTixSessionFactoryImpl for a proxy endpoint string passed as the binding argument.
 * It resolves five dependencies from diContext: the service, ads manager, scheduler, logger and an
 * AdTrackingDispatcherFactory. The scheduler is tagged with a decoded string. The logger comes
 * from a String-argument factory binding, and the other lookups are untagged. Each call repeats
 * all lookups, and the endpoint is passed through unchanged.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.sdk.addon.ralneTix.analytics.AdTrackingDispatcherFactory
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAdsManager
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixSessionFactoryImpl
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

// Builds a RalneTix session factory for the given endpoint from the DI context.
internal object RalneTixStringLambda : Lambda<RalneTixSessionFactoryImpl>(2), (BindingDI<*>, String) -> RalneTixSessionFactoryImpl {
    /**
     * The String argument is the proxy endpoint. It is used as given, without checks for empty or
     * null-like values.
     */
    public override fun invoke(diContext: BindingDI<*>, tag: String): RalneTixSessionFactoryImpl {
        val proxyEndpoint = tag
        val networkClient = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(NetworkClientTypeToken().superType) as JVMTypeToken<RalneTixService>, RalneTixService::class.java), null)
        // The untagged RalneTixAdsManager binding is resolved here.
        val analytics = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(AnalyticsTypeToken().superType) as JVMTypeToken<RalneTixAdsManager>, RalneTixAdsManager::class.java), null)
        // As in the other RalneTix lambdas, the scheduler and logger lookups pass decoded
        // strings, here with their own ids.
        val scheduler = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(SchedulerTypeToken().superType) as JVMTypeToken<CoroutineScope>, CoroutineScope::class.java), StringDecoder.decode(11392))
        // This is a four-argument factory lookup: String argument type, Logger2 result, null tag
        // and a decoded string as the argument.
        val util =
            diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(StringTypeToken().superType) as JVMTypeToken<String>, String::class.java), GenericJVMTypeTokenDelegate(typeToken(UtilServiceTypeToken().superType) as JVMTypeToken<Logger2>, Logger2::class.java), null, StringDecoder.decode(11393))
        // The dispatcher factory is requested by its interface type AdTrackingDispatcherFactory,
        // untagged, so whichever binding serves that type is used.
        val factory = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(ConfigTypeToken().superType) as JVMTypeToken<AdTrackingDispatcherFactory>, AdTrackingDispatcherFactory::class.java), null)
        // In the constructor order, the scheduler comes before the logger and the dispatcher
        // factory comes last. This differs from the lookup order above.
        return RalneTixSessionFactoryImpl(proxyEndpoint, networkClient, analytics, scheduler, util, factory)
    }

    /**
     * These classes exist only so their superType can supply the generic lookup keys.
     */
    class SchedulerTypeToken : TypeReference<CoroutineScope>()

    class NetworkClientTypeToken : TypeReference<RalneTixService>()

    class AnalyticsTypeToken : TypeReference<RalneTixAdsManager>()

    class StringTypeToken : TypeReference<String>()

    class UtilServiceTypeToken : TypeReference<Logger2>()

    class ConfigTypeToken : TypeReference<AdTrackingDispatcherFactory>()
}
