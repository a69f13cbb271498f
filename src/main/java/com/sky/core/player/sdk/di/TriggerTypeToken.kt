/*
 * A TypeReference subclass that captures PlayheadTriggerControllerImpl as a full generic type for
 * keying injector bindings.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.trigger.PlayheadTriggerControllerImpl
import org.kodein.type.TypeReference

class TriggerTypeToken : TypeReference<PlayheadTriggerControllerImpl>()
