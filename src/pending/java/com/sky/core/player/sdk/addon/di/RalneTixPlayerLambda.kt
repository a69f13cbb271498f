package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAnalyticsSessionListenerImpl
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixCallbackHolder
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.d_2
import org.kodein.type.TypeReference
import org.kodein.type.q_2

// Builds the analytics session listener, holding the callback delegate only weakly.
internal class RalneTixPlayerLambda(private val addonInjector: AddonInjectorImpl) :
    Lambda<RalneTixAnalyticsSessionListenerImpl>(2),
    (d_2<*>, RalneTixCallbackHolder) -> RalneTixAnalyticsSessionListenerImpl {
    public override fun invoke(diContext: d_2<*>, tag: RalneTixCallbackHolder): RalneTixAnalyticsSessionListenerImpl {
        // Only a WeakReference to the delegate reaches the listener, so the listener does not keep
        // the delegate alive; get() may return null once the delegate is collected.
        val tag1 = WeakReference(tag.callbackDelegate)
        val callbackListener =
            org.kodein.di.i_2.z(addonInjector).o().u(org.kodein.type.d_2(q_2.h(WeakReferenceTypeToken().superType), WeakReference::class.java), null)
        return RalneTixAnalyticsSessionListenerImpl(callbackListener, tag1)
    }

    /**
     * The token keeps the out AddonCallbacks type argument, which WeakReference::class.java alone
     * would erase.
     */
    class WeakReferenceTypeToken : TypeReference<WeakReference<out AddonCallbacks>>()
}
