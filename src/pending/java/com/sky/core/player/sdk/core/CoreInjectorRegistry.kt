package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.di.CoreInjector

/**
 * Makes the injector the one that KodeinHolder hands out, as a newly built SDK does.
 */
internal fun registerInjector(injector: CoreInjector) {
    KodeinHolder.kodein = injector.di
}

/**
 * Lets go of the injector on shutdown: KodeinHolder forgets it if it still holds it (a newer
 * injector stays).
 */
internal fun releaseCoreInjector(injector: CoreInjector) {
    if (KodeinHolder.kodein === injector.di) {
        KodeinHolder.kodein = null
    }
}
