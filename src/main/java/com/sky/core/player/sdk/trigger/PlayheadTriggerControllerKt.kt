package com.sky.core.player.sdk.trigger

/**
 * Removes all queued triggers of type [T].
 */
internal inline fun <reified T, U : PlayheadTrigger> PlayheadTriggerController<U>.clearTriggers() {
    // The reified T allows the runtime type check. Triggers of other types stay queued.
    triggers.removeAll { it is T }
}
