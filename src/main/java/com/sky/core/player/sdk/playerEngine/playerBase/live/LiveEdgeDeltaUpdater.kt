/*
 * Pushes one stored live-edge delta to a listener; as a function of the listener, one instance can
 * be applied to each listener in turn.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener

internal class LiveEdgeDeltaUpdater(
    private val liveEdgeDelta: Long
) : (PlayerEventListener) -> Unit {

    fun updateLiveEdgeDelta(listener: PlayerEventListener) = listener.liveEdgeDeltaUpdated(liveEdgeDelta)

    override fun invoke(listener: PlayerEventListener) = updateLiveEdgeDelta(listener)
}
