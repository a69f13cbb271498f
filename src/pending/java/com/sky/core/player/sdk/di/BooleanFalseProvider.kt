package com.sky.core.player.sdk.di

import org.kodein.di.bindings.o_2

internal class BooleanFalseProvider : (o_2<*>) -> Boolean {

    /**
     * Always yields false regardless of the bindings and is shared through the companion instance.
     */
    override fun invoke(bindings: o_2<*>): Boolean = false

    companion object {
        // Singleton instance
        val instance = BooleanFalseProvider()
    }
}
