/*
 * A Kodein factory creator that builds a new FreewheelInteractorImpl on each call, handing it the
 * InteractorArgs supplied when the binding is resolved.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.freewheel.service.FreewheelInteractorImpl
import com.sky.core.player.sdk.addon.freewheel.service.InteractorArgs
import org.kodein.di.bindings.BindingDI

internal object FreewheelServiceFactory : (BindingDI<Any>, InteractorArgs) -> FreewheelInteractorImpl {
    override fun invoke(
        scoped: BindingDI<Any>,
        args: InteractorArgs,
    ): FreewheelInteractorImpl {
        return FreewheelInteractorImpl(
            args
        )
    }
}
