/*
 * Kodein no-argument provider that turns a nullable string into a non-null one, using a decoded
 * default when the value is null.
 */
package com.sky.core.player.sdk.addon.di

import org.kodein.di.bindings.NoArgBindingDI
import strings.StringDecoder

internal class NullableStringProvider(private val value:String?):(NoArgBindingDI<*>) -> String {
    override fun invoke(context: NoArgBindingDI<*>): String {
         return value ?: StringDecoder.decode(2943)
    }
}
