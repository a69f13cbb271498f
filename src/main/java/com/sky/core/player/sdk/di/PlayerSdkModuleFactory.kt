package com.sky.core.player.sdk.di

import android.content.Context
import org.kodein.di.DI

/**
 * The player's modules that depend on the application context: the flavour's platform services,
 * player infrastructure and media-pipeline factories (with the DRM, download and cache modules
 * they import), and the engine's player bindings.
 */
internal object PlayerSdkModuleFactory {
    fun createModule(context: Context): DI.Module = DI.Module(cl.i_2.a(2270)) {
        importOnce(FlavorDependentModule.createBinding(context))
        DrmModuleBindings.bind(this)
    }
}
