package com.sky.core.player.sdk.di

import java.util.Timer
import org.kodein.di.bindings.o_2

/**
 * Each call makes a new Timer, which starts its own non-daemon thread that runs until cancelled.
 */
object TimerFactory : Function1<o_2<*>, Timer> {
    override fun invoke(o: o_2<*>): Timer = Timer()
}
