/*
 * Reports the droppedFrames count from the captured DroppedFrames event to the listener's
 * onDroppedFrames.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.DroppedFrames

internal class TrackSelectionDispatcher(
    private val event: DroppedFrames
) : (PlayerEventListener) -> Unit by fun(listener) {
    listener.onDroppedFrames(event.droppedFrames)
}
