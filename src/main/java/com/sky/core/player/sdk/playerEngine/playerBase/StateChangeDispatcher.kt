/*
 * Pushes one fixed PlaybackState to each listener it is invoked with, through onStateChanged.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.common.PlaybackState

internal class StateChangeDispatcher(
    private val state: PlaybackState
) : (PlayerEventListener) -> Unit by fun(listener) {
    listener.onStateChanged(state)
}
