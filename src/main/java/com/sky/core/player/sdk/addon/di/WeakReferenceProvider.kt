/*
 * Kodein no-argument provider that returns the same WeakReference on each call. The callbacks it
 * points at can still be garbage-collected, so its get() may return null.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonCallbacks
import java.lang.ref.WeakReference
import org.kodein.di.bindings.NoArgBindingDI

internal class WeakReferenceProvider(private val reference: WeakReference<AddonCallbacks>) : (NoArgBindingDI<*>) -> WeakReference<AddonCallbacks> {
    override fun invoke(context: NoArgBindingDI<*>): WeakReference<AddonCallbacks> {
        return reference
    }
}
