package com.comcast.helio.subscription

/**
 * Event indicating that an Ad playback has started.
 *
 * @property adBreakId SSAI-specific identifier for the on-going ad.
 */
data class AdBreakStartEvent(val adBreakId: String) : Event()
