/*
 * Wraps one PlayerListenerRegistry in a data class so it travels as a single value.
 */
package com.sky.core.player.sdk.debug

internal data class VideoDebugEventHolder(val videoDebugEventProvider: PlayerListenerRegistry)
