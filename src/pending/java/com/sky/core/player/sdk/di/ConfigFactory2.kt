package com.sky.core.player.sdk.di

import app.player.MediaDrmProviderImpl
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.o_2

/**
 * Arity 1 matches the single parameter, and every call builds a new provider.
 */
internal class ConfigFactory2(arity: Int) : Lambda<MediaDrmProviderImpl>(arity),
    (o_2<out Any>) -> MediaDrmProviderImpl {

    constructor() : this(1)

    override fun invoke(d: o_2<out Any>): MediaDrmProviderImpl = MediaDrmProviderImpl(setup = d.a())

    companion object {
        @JvmField
        val instance = ConfigFactory2(1)
    }
}
