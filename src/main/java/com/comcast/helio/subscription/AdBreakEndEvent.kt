package com.comcast.helio.subscription

/**
 * Event indicating that an Ad playback has ended successfully.
 *
 * @property adBreakId SSAI-specific identifier for the completed ad.
 */
data class AdBreakEndEvent(val adBreakId: String) : Event()
