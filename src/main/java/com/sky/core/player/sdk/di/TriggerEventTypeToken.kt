@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.trigger.PlayheadTrigger
import com.sky.core.player.sdk.trigger.PlayheadTriggerController
import org.kodein.type.TypeReference

/**
 * 触发事件类型Token
 */
internal class TriggerEventTypeToken : TypeReference<PlayheadTriggerController<PlayheadTrigger>>() {

}
