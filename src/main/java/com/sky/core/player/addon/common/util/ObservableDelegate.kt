/*
 * Read-write delegate that stores the value and then calls onChange on every set, even when the
 * same value is assigned again. A read before the first set throws an IllegalStateException naming
 * the property.
 */
package com.sky.core.player.addon.common.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty
import strings.StringDecoder

internal class ObservableDelegate<T: Any>(val onChange : () -> Unit) : ReadWriteProperty<Any?, T>{

    private var value : T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: throw IllegalStateException(
        "${StringDecoder.decode(8177)}${property.name}${StringDecoder.decode(8178)}"
    )

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
        // The value is stored first, so a callback that reads the property sees the new value.
        onChange()
    }

}
