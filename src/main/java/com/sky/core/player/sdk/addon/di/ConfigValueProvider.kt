/*
 * Kodein no-argument provider that hands back the same AuthService given at construction on every
 * call.
 */
package com.sky.core.player.sdk.addon.di

import auth.AuthService
import org.kodein.di.bindings.NoArgBindingDI

internal class ConfigValueProvider(private val value: AuthService) : (NoArgBindingDI<*>) -> AuthService {
    override fun invoke(context: NoArgBindingDI<*>): AuthService {
        return value
    }
}
