/*
 * No-argument Kodein binding function that builds a new MediaDrmProviderImpl on each call and
 * hands it the calling binding's DI container; the companion instance is the shared copy.
 */
package com.sky.core.player.sdk.di

import app.player.MediaDrmProviderImpl
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.NoArgBindingDI

internal class ConfigFactory2(arity: Int) : Lambda<MediaDrmProviderImpl>(arity),
    (NoArgBindingDI<out Any>) -> MediaDrmProviderImpl {

    constructor() : this(1)

    override fun invoke(d: NoArgBindingDI<out Any>): MediaDrmProviderImpl = MediaDrmProviderImpl(kodein = d.di)

    companion object {
        @JvmField
        val instance = ConfigFactory2(1)
    }
}
