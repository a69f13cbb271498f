/*
 * Derives the app brand by reading clientInformation.proposition from the container's untagged
 * PlayerConfiguration2. DrmMainModule registers it as a singleton, so the result is built on first
 * retrieval and then reused.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.AppBrand
import com.sky.core.player.sdk.data.PlayerConfiguration2
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.type.generic

internal class DrmDataBinding : Function1<NoArgBindingDI<*>, AppBrand> {
    companion object {
        /**
         * The class is stateless, so one shared instance is enough.
         */
        val instance = DrmDataBinding()
    }

    override fun invoke(
        context: NoArgBindingDI<*>
    ): AppBrand {
        val deps = context.directDI

        val repo = deps.Instance(
            generic<PlayerConfiguration2>(),
            null
        ) as PlayerConfiguration2

        return repo.clientInformation.proposition
    }
}
