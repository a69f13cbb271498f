package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.cvcue.CvCueTriggerControllerImpl
import kotlinx.coroutines.P_2
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

/**
 * Each invocation constructs a new controller with the P_2 bound under its tag.
 */
internal object CvCueHandlerBinding : Function1<NoArgBindingDI<out Any>, CvCueTriggerControllerImpl> {
    override fun invoke(it: NoArgBindingDI<out Any>): CvCueTriggerControllerImpl =
        CvCueTriggerControllerImpl(it.instance<P_2>(cl.i_2.a(7928)))
}
