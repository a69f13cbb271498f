package com.comcast.helio.subscription

/**
 * Event indicating that playback speed has changed to [playbackSpeed].
 */
data class PlaybackSpeedChangedEvent(val eventTime: EventTime?, val playbackSpeed: Float): Event()
