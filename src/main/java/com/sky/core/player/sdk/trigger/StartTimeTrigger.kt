package com.sky.core.player.sdk.trigger

import strings.StringDecoder

/**
 * A [PlayheadTrigger] defined by its start time only.
 */
class StartTimeTrigger(
     startTime: Long,
     action: () -> Unit
) : PlayheadTrigger(startTime, action) {

    /**
     * Provides a string representation of the trigger for debugging purposes.
     */
    override fun toString(): String {
        // Decoded prefix followed by the raw start time in its stored units.
        return "${StringDecoder.decode(35825)}$startTime"
    }
}
