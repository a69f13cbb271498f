/*
 * Kodein no-argument provider that constructs a new UrlUtil on each call and keeps no instance
 * itself.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.sdk.addon.util.UrlUtil
import org.kodein.di.bindings.NoArgBindingDI

internal object UtilInstanceProvider : (NoArgBindingDI<*>) -> UrlUtil {
    override fun invoke(context: NoArgBindingDI<*>): UrlUtil {
        return UrlUtil()
    }

}
