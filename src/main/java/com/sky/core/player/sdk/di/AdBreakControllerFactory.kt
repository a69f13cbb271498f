/*
 * Factory function, shaped as a two-argument lambda for Kodein bindings, that builds a new
 * CSAIAdBreakManagerImpl for each AdCreationCallbacks passed in.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.AdCreationCallbacks
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakManagerImpl
import com.sky.core.player.sdk.playerEngine.playerBase.adbreakmanager.CSAIAdBreakMapperImpl
import kotlin.jvm.internal.Lambda
import org.kodein.di.bindings.BindingDI

internal class AdBreakControllerFactory(arity: Int) : Lambda<CSAIAdBreakManagerImpl>(arity),
    (BindingDI<out Any>, AdCreationCallbacks) -> CSAIAdBreakManagerImpl {

    constructor() : this(2)

    /**
     * The DI context is ignored, and the mapper receives the ad-break error handler and then the
     * ad creation error handler from the callbacks, in that order.
     */
    override fun invoke(d: BindingDI<out Any>, s: AdCreationCallbacks): CSAIAdBreakManagerImpl =
        CSAIAdBreakManagerImpl(
            mapper = CSAIAdBreakMapperImpl(
                s.onHelioAdBreakCreationError,
                s.onHelioAdCreationError
            )
        )

    companion object {
        @JvmField
        val instance = AdBreakControllerFactory(2)
    }
}
