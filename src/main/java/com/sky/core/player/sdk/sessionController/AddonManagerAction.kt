package com.sky.core.player.sdk.sessionController

/**
 * Actions the add-on manager asks of the session.
 */
interface AddonManagerAction {
    interface Listener {
        /** Caps the video to what software decoding plays, or lifts that cap. */
        fun forceSoftwareDecoding(state: Boolean)

        /** Closes the ad breaks still pending for the add-ons. */
        fun clearPendingAdBreaks()
    }
}
