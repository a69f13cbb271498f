/*
 * Kodein no-argument provider that returns the single AddonConfig given at construction each time
 * it is called.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonConfig
import org.kodein.di.bindings.NoArgBindingDI

internal class ValueProvider(private val value: AddonConfig) : (NoArgBindingDI<*>) -> AddonConfig {
    override fun invoke(context: NoArgBindingDI<*>): AddonConfig {
        return value
    }
}
