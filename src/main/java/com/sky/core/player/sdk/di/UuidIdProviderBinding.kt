/*
 * Builds a new UuidIdProvider on every call and ignores the binding context; the companion keeps a
 * single shared instance of this binding.
 */
package com.sky.core.player.sdk.di

import app.id.UuidIdProvider
import org.kodein.di.bindings.NoArgBindingDI

internal class UuidIdProviderBinding : (NoArgBindingDI<*>) -> UuidIdProvider {

    override fun invoke(bindings: NoArgBindingDI<*>): UuidIdProvider {
        return UuidIdProvider()
    }

    companion object {
        val instance = UuidIdProviderBinding()
    }
}
