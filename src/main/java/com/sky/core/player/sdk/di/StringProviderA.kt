/*
 * Returns the string that StringDecoder yields for key 7889 on each call and ignores the binding
 * context; the companion holds one shared instance.
 */
package com.sky.core.player.sdk.di

import org.kodein.di.bindings.NoArgBindingDI
import strings.StringDecoder

internal class StringProviderA : (NoArgBindingDI<*>) -> String {

    override fun invoke(bindings: NoArgBindingDI<*>): String {
        return StringDecoder.decode(7889)
    }

    companion object {
        val instance = StringProviderA()
    }
}
