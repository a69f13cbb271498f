/*
 * Reports a captured duration to each listener through onLoadDuration.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

class OffsetApplier(private val duration: Long) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        listener.onLoadDuration(duration)
    }
}
