package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.internal.util.Logger2
import com.sky.core.player.addon.common.util.BoundedBuffer
import com.sky.core.player.sdk.addon.ralneTix.analytics.AdTrackingDispatcherFactoryImpl
import com.sky.core.player.sdk.addon.ralneTix.network.RalneTixService
import kotlin.jvm.internal.Lambda
import kotlinx.coroutines.P_2
import org.kodein.di.bindings.d_2
import org.kodein.type.TypeReference
import org.kodein.type.q_2
import strings.StringDecoder
import ralnetix.TrackingEvent

// Builds the ad tracking dispatcher factory from the DI context.
internal object RalneTixAnalyticsEventLambda : Lambda<AdTrackingDispatcherFactoryImpl>(2), (d_2<*>, Any) -> AdTrackingDispatcherFactoryImpl {
    public override fun invoke(diContext: d_2<*>, tag: Any): AdTrackingDispatcherFactoryImpl {
        val networkClient = diContext.o().x(org.kodein.type.d_2(q_2.h(NetworkClientTypeToken().superType), RalneTixService::class.java), null)
        // The scheduler and logger are requested with decoded strings whose ids differ from those
        // used in the other RalneTix lambdas.
        val scheduler = diContext.o().x(org.kodein.type.d_2(q_2.h(SchedulerTypeToken().superType), P_2::class.java), StringDecoder.decode(27092))
        val analyticsLogging = diContext.o().x(org.kodein.type.d_2(q_2.h(UtilServiceTypeToken().superType), BoundedBuffer::class.java), null)
        val util =
            diContext.o().j(org.kodein.type.d_2(q_2.h(StringTypeToken().superType), String::class.java), org.kodein.type.d_2(q_2.h(UtilServiceTypeToken2().superType), Logger2::class.java), null, StringDecoder.decode(27093))
        return AdTrackingDispatcherFactoryImpl(networkClient, scheduler, analyticsLogging, util)
    }

    class SchedulerTypeToken : TypeReference<P_2>()

    class NetworkClientTypeToken : TypeReference<RalneTixService>()

    /**
     * Captures BoundedBuffer<TrackingEvent>, keeping the element type in superType that
     * BoundedBuffer::class.java alone would erase.
     */
    class UtilServiceTypeToken : TypeReference<BoundedBuffer<TrackingEvent>>()

    class StringTypeToken : TypeReference<String>()

    /**
     * Captures Logger2; UtilServiceTypeToken in this object is the buffer token, not this one.
     */
    class UtilServiceTypeToken2 : TypeReference<Logger2>()
}
