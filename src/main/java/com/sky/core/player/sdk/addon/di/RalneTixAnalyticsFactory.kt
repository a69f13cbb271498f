package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.ralneTix.analytics.RalneTixMainAssetAdRepositoryImpl
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

/**
 * Builds the main asset's ad repository (the RalneTix ads manager) for the container's add-on
 * configuration; each lookup gets its own repository.
 */
internal object RalneTixAnalyticsFactory : (NoArgBindingDI<*>) -> RalneTixMainAssetAdRepositoryImpl {
    override fun invoke(context: NoArgBindingDI<*>): RalneTixMainAssetAdRepositoryImpl {
        return RalneTixMainAssetAdRepositoryImpl(context.instance())
    }
}
