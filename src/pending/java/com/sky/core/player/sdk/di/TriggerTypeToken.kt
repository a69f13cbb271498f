package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import org.kodein.type.n_2

/**
 * Pins PlayheadTriggerControllerImpl as the supertype argument, which keeps it at runtime despite
 * erasure.
 */
class TriggerTypeToken : n_2<PlayheadTriggerControllerImpl>()
