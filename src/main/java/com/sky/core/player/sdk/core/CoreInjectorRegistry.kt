package com.sky.core.player.sdk.core

import com.sky.core.player.sdk.di.CoreInjector
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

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

/**
 * The injector behind a container: CoreInjectorImpl binds itself in its container as the DIAware,
 * which the registered controller SDK reads back to update the player data.
 */
internal object ContentPlayer {
    fun dependencies(di: DI): CoreInjector = di.direct.instance<DIAware>(cl.i_2.a(475)) as CoreInjector
}
