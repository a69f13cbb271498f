package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import kotlinx.coroutines.CoroutineScope
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

/**
 * Each invocation constructs a new controller with the CoroutineScope bound under its tag.
 */
internal object PlayerTriggerBinding : Function1<NoArgBindingDI<out Any>, PlayheadTriggerControllerImpl> {
    override fun invoke(it: NoArgBindingDI<out Any>): PlayheadTriggerControllerImpl =
        PlayheadTriggerControllerImpl(it.instance<CoroutineScope>(cl.i_2.a(7864)))
}
