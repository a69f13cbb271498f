/*
 * Kodein no-arg binding that returns a new AddonConfig built with its default constructor each
 * time it is invoked. The binding context is ignored, so every result starts from the same
 * defaults.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonConfig
import org.kodein.di.bindings.NoArgBindingDI

internal class CommonDefaultBinding : (NoArgBindingDI<out Any>) -> AddonConfig {
    override operator fun invoke(
        bind: NoArgBindingDI<out Any>
    ): AddonConfig {
        return AddonConfig()
    }

    /**
     * Registrations can reuse this one shared, stateless function object.
     */
    companion object {
        val instance = CommonDefaultBinding()
    }
}
