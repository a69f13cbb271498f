/*
 * Forwards the total of a captured TrackBitrates snapshot to each listener's average bitrate
 * callback when invoked.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

internal class AverageBitrateChangedLambda(private val bitrates: TrackBitrates) : Function1<PlayerEventListener, Unit> {
    override fun invoke(listener: PlayerEventListener) {
        listener.onAverageBitrateChanged(bitrates.totalBitrate)
    }
}
