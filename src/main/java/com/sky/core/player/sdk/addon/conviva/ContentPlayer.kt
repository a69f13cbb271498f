package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.conviva.di.ConvivaInjector
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.direct
import org.kodein.di.instance

/**
 * Creates the Conviva add-on for a [ConvivaConfiguration]: its own injector extends the add-on
 * container it is given, and each call builds a new add-on.
 */
internal object ContentPlayer {
    fun createConvivaAddon(di: DI, configuration: ConvivaConfiguration): AddonListener =
        ConvivaInjector(configuration, object : DIAware {
            override val di: DI = di
        }).di.direct.instance<ConvivaAddon>()
}
