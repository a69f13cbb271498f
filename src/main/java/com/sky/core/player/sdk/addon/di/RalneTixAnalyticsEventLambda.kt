/*
 * Builds an AdTrackingDispatcherFactoryImpl by resolving its four dependencies from the Kodein
 * binding context each time the binding is invoked. Each lookup creates a nested TypeReference
 * subclass and reads its superType, so the full generic type survives at runtime. That type is
 * paired with the raw class in a GenericJVMTypeTokenDelegate. The service and buffer lookups are
 * untagged, and the scheduler lookup is tagged with a decoded string. The logger comes from a
 * factory binding that takes a String argument.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.ralneTix.analytics.AdTrackingDispatcherFactoryImpl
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
import ralnetix.TrackingEvent

// Builds the ad tracking dispatcher factory from the DI context.
internal object RalneTixAnalyticsEventLambda : Lambda<AdTrackingDispatcherFactoryImpl>(2), (BindingDI<*>, Any) -> AdTrackingDispatcherFactoryImpl {
    /**
     * The tag parameter is never read, so the result depends only on what diContext resolves.
     * Every call performs fresh lookups, and any missing binding makes Instance throw before the
     * constructor runs.
     */
    public override fun invoke(diContext: BindingDI<*>, tag: Any): AdTrackingDispatcherFactoryImpl {
        // A null tag selects the untagged RalneTixService binding.
        val networkClient = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(NetworkClientTypeToken().superType) as JVMTypeToken<RalneTixService>, RalneTixService::class.java), null)
        // The scheduler and logger are requested with decoded strings whose ids differ from those
        // used in the other RalneTix lambdas.
        val scheduler = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(SchedulerTypeToken().superType) as JVMTypeToken<CoroutineScope>, CoroutineScope::class.java), StringDecoder.decode(27092))
        // A Class literal cannot carry type arguments, so the raw BoundedBuffer class is cast. The
        // token from UtilServiceTypeToken is what keeps the TrackingEvent element type in the
        // lookup key.
        val analyticsLogging = diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(UtilServiceTypeToken().superType) as JVMTypeToken<BoundedBuffer<TrackingEvent>>, BoundedBuffer::class.java as Class<BoundedBuffer<TrackingEvent>>), null)
        // This is the four-argument Instance form: the String argument type, the Logger2 result
        // type, a null tag and the decoded string as the factory argument. So the logger is
        // produced per argument, not looked up by tag.
        val util =
            diContext.directDI.Instance(GenericJVMTypeTokenDelegate(typeToken(StringTypeToken().superType) as JVMTypeToken<String>, String::class.java), GenericJVMTypeTokenDelegate(typeToken(UtilServiceTypeToken2().superType) as JVMTypeToken<Logger2>, Logger2::class.java), null, StringDecoder.decode(27093))
        // The constructor takes the four values positionally in this order, so reordering the
        // lookups must not reorder these arguments.
        return AdTrackingDispatcherFactoryImpl(networkClient, scheduler, analyticsLogging, util)
    }

    /**
     * These nested classes exist only to be instantiated for their superType. Each one fixes one
     * generic type used as a lookup key above.
     */
    class SchedulerTypeToken : TypeReference<CoroutineScope>()

    class NetworkClientTypeToken : TypeReference<RalneTixService>()

    class UtilServiceTypeToken : TypeReference<BoundedBuffer<TrackingEvent>>()

    class StringTypeToken : TypeReference<String>()

    class UtilServiceTypeToken2 : TypeReference<Logger2>()
}
