package com.comcast.helio.subscription

/**
 * An [Event] which indicates the [ExoplaybackStateChanged] information.
 *
 * @property isBuffering: A boolean indicating whether the player is currently buffering.
 * @property playWhenReady: Whether playback will proceed when ready.
 * @property playbackState: The current player [Player.State playback state].
 * @property eventTime: The event timestamp or 'null' when the its unknown.
 */
data class PlaybackStateChanged(val isBuffering: Boolean, val playWhenReady: Boolean, val playbackState: Int, val eventTime: EventTime? = null) : Event()
