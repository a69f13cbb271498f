/*
 * Forwards the captured position string to the listener's onPositionDiscontinuity when invoked.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class PositionDiscontinuityDispatcher(
    private val position: String
) : (PlayerEventListener) -> Unit by fun(listener) {
    listener.onPositionDiscontinuity(position)
}
