/*
 * Passes the bitrate of a captured TrackBitrateChanged event to a listener's onMaxBitrateChanged,
 * so one event can reach many listeners.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.TrackBitrateChanged

internal class MaxBitrateChangedLambda(private val track: TrackBitrateChanged) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
        listener.onMaxBitrateChanged(track.bitrate)
    }
}
