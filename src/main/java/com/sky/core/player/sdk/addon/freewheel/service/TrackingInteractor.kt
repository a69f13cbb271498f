/*
 * Defines five suspending tracking calls, one for each kind of ad data, each taking the event to
 * report and a timeout.
 */
package com.sky.core.player.sdk.addon.freewheel.service

import com.sky.core.player.addon.common.metadata.TrackingEvent2
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import freewheel.data.VmapCompanionAdBreakData
import freewheel.data.VmapLinearAdData
import freewheel.data.VmapNonLinearAdData

interface TrackingInteractor {
    /**
     * FreewheelInteractorImpl passes all five calls on unchanged to the TrackingInteractor it
     * resolves from its container, so the timeout and event reach that instance as given.
     */
    suspend fun trackAdBreak(adBreak: VmapAdBreak, trackingType: TrackingEvent2, timeout: Long)
    suspend fun trackAdBreakEvent(adBreak: VmapCompanionAdBreakData, trackingType: TrackingEvent2, timeout: Long)
    suspend fun trackAd(ad: VmapLinearAdData, trackingType: TrackingEvent2, timeout: Long)
    suspend fun trackAdEvent(ad: VastAdData, trackingType: TrackingEvent2, timeout: Long)
    suspend fun trackAdSlot(ad: VmapNonLinearAdData, trackingType: TrackingEvent2, timeout: Long)
}
