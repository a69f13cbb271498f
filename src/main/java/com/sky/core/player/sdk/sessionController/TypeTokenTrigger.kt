/*
 * Kodein TypeReference subclass capturing the full generic type PlayheadTriggerController of
 * PlayheadTrigger, which a plain class literal would lose to erasure.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.sessionController

import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import org.kodein.type.TypeReference

class TypeTokenTrigger : TypeReference<PlayheadTriggerController<PlayheadTrigger>>() {
}
