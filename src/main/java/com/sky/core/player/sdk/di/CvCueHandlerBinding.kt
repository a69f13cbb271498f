package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.cvcue.CvCueTriggerControllerImpl
import kotlinx.coroutines.CoroutineScope
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.instance

/**
 * Each invocation constructs a new controller with the CoroutineScope bound under its tag.
 */
internal object CvCueHandlerBinding : Function1<NoArgBindingDI<out Any>, CvCueTriggerControllerImpl> {
    override fun invoke(it: NoArgBindingDI<out Any>): CvCueTriggerControllerImpl =
        CvCueTriggerControllerImpl(it.instance<CoroutineScope>(cl.i_2.a(7928)))
}
