/*
 * The addon feeds this contract ad breaks, timed metadata, playout responses and playback time,
 * and ends it with stop. Results come back through EventBoundaryCallback, which the addon supplies
 * with the playout response.
 */
package com.sky.core.player.sdk.addon.eventBoundary

import app.playback.ProgrammeEvent

interface EventBoundaryController {

    fun onAdBreakStarted()
    fun onAdBreakEnded()

    fun handleTimedMetadata(timedTextMetaData: String, shouldHandlePlainTags: Boolean)

    fun handlePlayoutResponse(
        callback: EventBoundaryCallback?,
        containsMandatoryPinEvents: Boolean
    )

    fun updatePlaybackTime(currentTimeInMilliseconds: Long)

    fun stop()

    interface EventBoundaryCallback {
        fun dispatchEvent(eventData: ProgrammeEvent, containsMandatoryPinEvents: Boolean)
        // The addon maps this to the host's ads-finished notification.
        fun flush()
    }

}
