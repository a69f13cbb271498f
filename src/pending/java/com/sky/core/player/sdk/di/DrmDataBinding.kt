package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.PlayerConfiguration2
import kotlin.jvm.functions.Function1
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.h

/**
 * Supplies the AppBrand bound by DrmMainModule, read from the stored PlayerConfiguration2.
 */
internal class DrmDataBinding : Function1<NoArgBindingDI<out Any>, AppBrand> {
    companion object {
        val instance = DrmDataBinding()
    }

    override fun invoke(
        context: NoArgBindingDI<out Any>
    ): AppBrand {
        val deps = context.directDI

        // A result that is null or of another type fails the cast and throws.
        val repo = deps.x(
            d_2(h(DataRepositoryTypeToken().superType), PlayerConfiguration2::class.java),
            null
        ) as PlayerConfiguration2

        // Only the brand is returned; the rest of the configuration is not kept.
        return repo.clientInformation.appBrand
    }
}
