/*
 * Asks a listener to apply a seek to the captured position, wrapped as a TimePosition.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import timing.TimePosition

internal class PlayheadSeekHandler(private val seekPositionMs: Long) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        listener.onSeekApplicationRequested(TimePosition(seekPositionMs))
    }
}
