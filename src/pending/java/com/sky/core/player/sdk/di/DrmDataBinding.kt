package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.PlayerConfiguration2
import kotlin.jvm.functions.Function1
import org.kodein.di.bindings.o_2
import org.kodein.type.d_2
import org.kodein.type.h

/**
 * Supplies the AppBrand bound by DrmMainModule, read from the stored PlayerConfiguration2.
 */
internal class DrmDataBinding : Function1<o_2<out Any>, AppBrand> {
    companion object {
        val instance = DrmDataBinding()
    }

    override fun invoke(
        context: o_2<out Any>
    ): AppBrand {
        val deps = context.o()

        // A result that is null or of another type fails the cast and throws.
        val repo = deps.x(
            d_2(h(DataRepositoryTypeToken().superType), PlayerConfiguration2::class.java),
            null
        ) as PlayerConfiguration2

        // Only the brand is returned; the rest of the configuration is not kept.
        return repo.clientInformation.appBrand
    }
}
