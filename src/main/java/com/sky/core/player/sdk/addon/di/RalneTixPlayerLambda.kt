/*
 * Turns a RalneTixCallbackHolder into a RalneTixAnalyticsSessionListenerImpl. The holder's
 * callback delegate is wrapped in a new WeakReference, so the listener does not keep it alive. An
 * optional shared WeakReference of AddonCallbacks is looked up through addonInjector, and both are
 * passed to the constructor.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixAnalyticsSessionListenerImpl
import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixCallbackHolder
import java.lang.ref.WeakReference
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.BindingDI
import org.kodein.di.direct
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.TypeReference

// Builds the analytics session listener, holding the callback delegate only weakly.
internal class RalneTixPlayerLambda(private val addonInjector: AddonInjectorImpl) :
    Lambda<RalneTixAnalyticsSessionListenerImpl>(2),
    (BindingDI<*>, RalneTixCallbackHolder) -> RalneTixAnalyticsSessionListenerImpl {
    /**
     * A new WeakReference is made on every call. Once nothing else references the delegate, get()
     * on tag1 can return null.
     */
    public override fun invoke(diContext: BindingDI<*>, tag: RalneTixCallbackHolder): RalneTixAnalyticsSessionListenerImpl {
        val tag1 = WeakReference(tag.addonCallbackDelegate)
        // InstanceOrNull yields null when no binding for WeakReference<out AddonCallbacks> exists.
        // In that case the listener is built with a null first argument instead of throwing.
        val callbackListener =
            addonInjector.direct.InstanceOrNull(GenericJVMTypeTokenDelegate(typeToken(WeakReferenceTypeToken().superType) as JVMTypeToken<WeakReference<out AddonCallbacks>>, WeakReference::class.java as Class<WeakReference<out AddonCallbacks>>), null)
        return RalneTixAnalyticsSessionListenerImpl(callbackListener, tag1)
    }

    /**
     * This class supplies the wildcard generic type that the raw WeakReference class cannot
     * express.
     */
    class WeakReferenceTypeToken : TypeReference<WeakReference<out AddonCallbacks>>()
}
