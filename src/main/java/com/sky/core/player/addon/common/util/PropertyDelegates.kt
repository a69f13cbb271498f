/*
 * Factory functions that return the internal delegate classes typed as the public
 * ReadWriteProperty. This lets code outside the module declare properties with by
 * lazyProperty(...) or by observableProperty(...).
 */
package com.sky.core.player.addon.common.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KCallable

object PropertyDelegates {

    fun <T : Any> lazyProperty(initFunction : KCallable<*> ): ReadWriteProperty<Any?, T> = LazyDelegate(initFunction)

    fun <T : Any> observableProperty(onChange: () -> Unit) : ReadWriteProperty<Any?, T> = ObservableDelegate(onChange)
}
