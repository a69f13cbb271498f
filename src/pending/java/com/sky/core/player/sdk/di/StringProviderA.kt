package com.sky.core.player.sdk.di

import org.kodein.di.bindings.o_2
import strings.StringDecoder

internal class StringProviderA : (o_2<*>) -> String {

    /**
     * Ignores the bindings and returns the string decoded from 7889 on each call.
     */
    override fun invoke(bindings: o_2<*>): String {
        return StringDecoder.decode(7889)
    }

    companion object {
        val instance = StringProviderA()
    }
}
