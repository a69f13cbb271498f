/*
 * Kodein no-argument provider that returns the stored listener list, or a new empty list when it
 * was built with null.
 */
package com.sky.core.player.sdk.addon.di

import com.sky.core.player.addon.common.AddonListener
import org.kodein.di.bindings.NoArgBindingDI

internal class ListValueProvider(private val list: List<AddonListener>?) :
    (NoArgBindingDI<*>) -> List<AddonListener> {
    override fun invoke(context: NoArgBindingDI<*>): List<AddonListener> {
        return list ?: listOf()
    }
}
