/*
 * No-argument Kodein binding function that returns a new SSAIAdBreakManagerImpl on every call and
 * takes nothing from the DI context; the companion instance is the shared copy to register.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SSAIAdBreakManagerImpl as SsaiAdBreakManager
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.NoArgBindingDI

internal class AdBreakManagerFactory(arity: Int) : Lambda<SsaiAdBreakManager>(arity),
    (NoArgBindingDI<out Any>) -> SsaiAdBreakManager {

    constructor() : this(1)

    override fun invoke(d: NoArgBindingDI<out Any>): SsaiAdBreakManager = SsaiAdBreakManager()

    companion object {
        @JvmField
        val instance = AdBreakManagerFactory(1)
    }
}
