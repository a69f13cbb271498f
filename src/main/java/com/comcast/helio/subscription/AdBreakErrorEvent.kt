package com.comcast.helio.subscription

/**
 * Event indicating that an Ad break failed.
 *
 * @property adBreakId      SSAI-specific identifier for the ad that failed.
 * @property reason         Reason for the failure.
 */
data class AdBreakErrorEvent(val adBreakId: String, val reason: AdBreakFailureReason) : Event() {
    /**
     * Why a break failed. Compare AdBreakSkipReason, where PlaybackFailed means the ad never
     * started.
     */
    enum class AdBreakFailureReason {
        /**
         * Ad playback failed.
         */
        PlaybackFailed,

        /**
         * Ad playback stalled.
         */
        PlaybackStalled
    }
}
