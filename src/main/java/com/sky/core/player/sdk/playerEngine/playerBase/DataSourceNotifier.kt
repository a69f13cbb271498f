/*
 * Pushes one captured track selection state to a listener as session info.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.sdk.data.TrackSelectionState

internal class DataSourceNotifier(private val trackSelectionState: TrackSelectionState) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) = listener.onSessionInfo(trackSelectionState)
}
