/*
 * Gives each call a new java.util.Timer, ignoring the DI argument.
 */
package com.sky.core.player.sdk.di

import java.util.Timer
import org.kodein.di.bindings.NoArgBindingDI

object TimerFactory : Function1<NoArgBindingDI<*>, Timer> {
    override fun invoke(o: NoArgBindingDI<*>): Timer = Timer()
}
