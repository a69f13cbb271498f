package com.sky.core.player.sdk.di

import app.id.UuidIdProvider
import org.kodein.di.bindings.o_2

internal class UuidIdProviderBinding : (o_2<*>) -> UuidIdProvider {

    /**
     * Builds a fresh UuidIdProvider with argument 0 on each call and ignores the bindings.
     */
    override fun invoke(bindings: o_2<*>): UuidIdProvider {
        return UuidIdProvider(0)
    }

    companion object {
        val instance = UuidIdProviderBinding()
    }
}
