package com.sky.core.player.sdk.playerEngine.playerBase

import com.comcast.helio.subscription.PlaybackSpeedChangedEvent

internal class PlaybackSpeedChangedLambda(private val event: PlaybackSpeedChangedEvent) : Function1<PlayerEventListener, Unit> {
    /**
     * A null previousSpeed makes !! throw before this listener is called; only its value is
     * passed.
     */
    override fun invoke(listener: PlayerEventListener) {
        // The previous speed is expected to be present on every speed change event.
        val previous = event.eventTime!!
        listener.onPlaybackSpeedChanged(previous.realtimeMs, event.playbackSpeed)
    }
}
