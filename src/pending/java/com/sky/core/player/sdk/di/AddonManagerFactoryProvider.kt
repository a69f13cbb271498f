/*
 * Hands out AddonManagerFactory::create through a no-argument binding, so callers receive the
 * function rather than a manager.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerFactory

// Provides the addon manager factory's create function
private class AddonManagerFactoryProvider : Function1<org.kodein.di.bindings.NoArgBindingDI<*>, kotlin.reflect.i_2<AddonManager>> {
    /**
     * No manager is built here; create runs only when it is invoked.
     */
    override fun invoke(binding: org.kodein.di.bindings.NoArgBindingDI<*>): kotlin.reflect.i_2<AddonManager> {
        return AddonManagerFactory::create
    }
}
