package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.QuartileEvent
import com.sky.core.player.addon.common.metadata.TrackingEvent2

/**
 * Media Tailor specific version of tracker observer interface to pass data to data layer.
 */
interface RalneTixTrackingListener {
    /**
     * @param adId an ID of currently playing advert
     * @param trackingType tracking event type like skipped or started
     */
    fun reportAdEvent(adId: String, trackingType: TrackingEvent2)

    /**
     * Works like reportAdEvent, but the event is keyed by an identifier instead of an advert ID.
     */
    fun reportIdentifierEvent(identifier: String, trackingType: TrackingEvent2)

    /**
     * @param quartile a type of quartile event
     * @param adId an ID of currently playing advert
     */
    fun reportAdQuartile(quartile: QuartileEvent, adId: String)
}
