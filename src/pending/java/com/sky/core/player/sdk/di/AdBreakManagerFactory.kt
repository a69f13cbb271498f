package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.SsaiAdBreakManager
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.o_2

internal class AdBreakManagerFactory(arity: Int) : Lambda<SsaiAdBreakManager>(arity),
    (o_2<out Any>) -> SsaiAdBreakManager {

    constructor() : this(1)

    /**
     * The argument is ignored, and every call returns a new manager.
     */
    override fun invoke(d: o_2<out Any>): SsaiAdBreakManager = SsaiAdBreakManager()

    companion object {
        // A shared instance is enough because the factory holds no state.
        @JvmField
        val instance = AdBreakManagerFactory(1)
    }
}
