/*
 * Kodein no-arg binding that returns a new AddonErrorDispatcherImpl on every call and ignores its
 * binding context.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.AddonErrorDispatcherImpl
import org.kodein.di.bindings.NoArgBindingDI

internal class AddonErrorDispatcherBinding : (NoArgBindingDI<out Any>) -> AddonErrorDispatcherImpl {
    override operator fun invoke(
        bind: NoArgBindingDI<out Any>
    ): AddonErrorDispatcherImpl {
        return AddonErrorDispatcherImpl()
    }

    /**
     * Registrations can share this one stateless function object instead of each creating their
     * own.
     */
    companion object {
        val instance = AddonErrorDispatcherBinding()
    }
}
