package com.comcast.helio.subscription

/**
 * Event indicating that an Ad was skipped.
 *
 * @property adBreakId      SSAI-specific identifier for the ad that was skipped.
 * @property reason         Reason for skipping the ad.
 */
data class AdBreakSkippedEvent(val adBreakId: String, val reason: AdBreakSkipReason) : Event() {
    /**
     * Why a break was skipped. Here PlaybackFailed means the ad failed to start, unlike the same
     * name in AdBreakFailureReason.
     */
    enum class AdBreakSkipReason {
        /**
         * Ad was skipped due to playback not being in the [READY][PlayerState.READY] state.
         */
        PlaybackNotReady,

        /**
         * Ad was failed to be started.
         */
        PlaybackFailed
    }
}
