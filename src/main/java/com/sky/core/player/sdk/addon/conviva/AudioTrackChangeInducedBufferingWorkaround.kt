package com.sky.core.player.sdk.addon.conviva

import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import player.PlayerState

/**
 * Workaround for buffering that follows an audio track change.
 *
 * For two seconds after the native player is about to set an audio track, a buffering state cancels
 * the timer and reports the stored [position] to [convivaAnalytics].
 */
internal class AudioTrackChangeInducedBufferingWorkaround(
    private val scope: CoroutineScope,
    private val convivaAnalytics: ConvivaAnalyticsTracker,
) {
    var position: Long = UNSET_POSITION

    /**
     * Starts as an already completed job, so no buffering is intercepted before the first audio
     * track change.
     */
    private var bufferingJob: Job = CompletableDeferred(Unit)
    fun onPlayerStateChanged(state: PlayerState) {
        if (bufferingJob.isActive && state == PlayerState.BUFFERING) {
            bufferingJob.cancel()
            convivaAnalytics.updatePosition(position)
            convivaAnalytics.setPlaybackPosition(position)
        }
    }

    fun onNativePlayerWillSetAudioTrack() {
        // Cancelling first restarts the two-second window on each new track change instead of
        // leaving an older timer running.
        bufferingJob.cancel()

        bufferingJob = scope.launch {
            delay(2000)
        }
    }

    private companion object {
        const val UNSET_POSITION = 0L
    }
}
