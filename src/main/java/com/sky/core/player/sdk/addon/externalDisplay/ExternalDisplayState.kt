/*
 * Configured reactions to an external display. Each state supplies the session-state event to send
 * on detection and, optionally, one to send on clearing; both default to null. Detected stops the
 * session with the ExternalDisplayDetected reason and sends nothing on clear. BitrateLimited sends
 * a maximum bitrate on detection and a MaxBitrate with a null value on clear.
 */
package com.sky.core.player.sdk.addon.externalDisplay

import com.sky.core.player.addon.common.AddonSessionState
import com.sky.core.player.addon.common.playout.ScreenCaptureEvent

sealed class ExternalDisplayState {
    open val detectionEvent : AddonSessionState? = null
    open val clearEvent : AddonSessionState? = null

    class Detected : ExternalDisplayState() {
        /**
         * The getter builds a new event on each access.
         */
        override val detectionEvent: AddonSessionState.StopReason
            get() = AddonSessionState.StopReason(ScreenCaptureEvent.ExternalDisplayDetected)

        /**
         * Detected holds no state, so all instances are equal, and the class-based hash keeps
         * hashCode consistent with that.
         */
        override fun equals(other: Any?): Boolean = other is Detected

        override fun hashCode(): Int = Detected::class.hashCode()
    }

    class BitrateLimited(
        private val maximumBitrateUponDetectionBps: Long,
    ): ExternalDisplayState() {
        override val detectionEvent: AddonSessionState.MaxBitrate
            get() = AddonSessionState.MaxBitrate(maximumBitrateUponDetectionBps)

        override val clearEvent: AddonSessionState.MaxBitrate
            get() = AddonSessionState.MaxBitrate(null)

        /**
         * Equality depends only on the bitrate. For example, BitrateLimited(5000000) equals
         * another BitrateLimited(5000000) but not BitrateLimited(3000000).
         */
        override fun equals(other: Any?): Boolean =
            other is BitrateLimited && maximumBitrateUponDetectionBps == other.maximumBitrateUponDetectionBps

        override fun hashCode(): Int = maximumBitrateUponDetectionBps.hashCode()
    }
}
