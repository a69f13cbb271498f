package com.comcast.helio.subscription

/**
 * Event triggered by player error.
 *
 * @property eventTime      Contextual time of the moment an event was initiated obtained from [AnalyticsListener].
 * @property error          Description of the error that occurred.
 */
data class PlayerErrorEvent(val eventTime: EventTime?, val error: PlayerErrorInfo) : Event()
