package com.comcast.helio.subscription

/**
 * Event indicating that playback state has changed.
 *
 * @property eventTime                      Contextual time of the moment an event was initiated obtained from [AnalyticsListener].
 * @property playWhenReady                  Whether playback will proceed when ready.
 * @property newPlaybackState               New [PlayerState] value for this event.
 * @property previousPlaybackState          Previous [PlayerState] value before this event.
 */
data class PlaybackStateChangedEvent(
        val eventTime: EventTime?,
        val playWhenReady: Boolean,
        val newPlaybackState: PlayerState,
        val previousPlaybackState: PlayerState
) : Event()
