/*
 * Read-write delegate whose value must be assigned before it is read. A read before the first set
 * throws an IllegalStateException whose message names the property and the callable passed in.
 */
package com.sky.core.player.addon.common.util

import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KCallable
import kotlin.reflect.KProperty
import strings.StringDecoder

internal class LazyDelegate<T: Any>(val initFunction : KCallable<*>) : ReadWriteProperty<Any?, T>{

    /**
     * Null means never assigned; T is non-null, so a stored value can't be null.
     */
    private var value : T? = null

    override fun getValue(thisRef: Any?, property: KProperty<*>): T = value ?: throw IllegalStateException(
        "${StringDecoder.decode(8220)}${property.name}${StringDecoder.decode(8221)}${initFunction.name}${StringDecoder.decode(8222)}"
    )

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T) {
        this.value = value
    }

}
