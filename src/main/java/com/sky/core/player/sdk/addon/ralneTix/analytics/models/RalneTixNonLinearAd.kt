package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import freewheel.data.VmapLinearAdData
import kotlinx.serialization.Serializable
import strings.StringDecoder

/**
 * adId has no default, so serialized input without it fails to decode, while every other property
 * may be omitted and becomes null. A null staticResourceCreativeType counts as not the default
 * type in isNotDefaultCreativeType.
 */
@Serializable
/**
 * Represents a non-linear ad that can be displayed alongside the content.
 * Non-linear ads typically appear as overlays or banners over the video content.
 *
 * @property adId Identifier of the ad
 * @property adParameters Additional parameters or data specific to the ad
 * @property adSystem Information about the ad serving system
 * @property adTitle Human-readable identifier for the ad
 * @property creativeId Identifier for the specific ad creative
 * @property creativeAdId Identifier for the specific ad
 * @property creativeSequence Sequence number for ordered playback
 * @property extensions Additional extensions attached to the ad
 */
internal data class RalneTixNonLinearAd(
    val adId: String,
    val adParameters: String? = null,
    val adSystem: String? = null,
    val adTitle: String? = null,
    val creativeId: String? = null,
    val creativeAdId: String? = null,
    val creativeSequence: String? = null,
    val extensions: List<Extension>? = null,
    val width: Int? = null,
    val height: Int? = null,
    val expandedWidth: Int? = null,
    val expandedHeight: Int? = null,
    val scalable: Boolean? = null,
    val maintainAspectRatio: Boolean? = null,
    val duration: String? = null,
    val durationInSeconds: Float? = null,
    val minSuggestedDuration: String? = null,
    val apiFramework: String? = null,
    val staticResource: String? = null,
    val staticResourceCreativeType: String? = null,
    val htmlResource: String? = null,
    val clickThrough: String? = null,
    val clickTracking: String? = null,
    val clickTrackingId: String? = null,
    val iframeResource: String? = null
) {
    /**
     * Returns true when the static resource creative type differs from the expected one.
     */
    fun isNotDefaultCreativeType(): Boolean = staticResourceCreativeType != StringDecoder.decode(7355)

    /**
     * A companion is an ad whose static resource is not of the default (overlay) creative type.
     */
    fun isCompanion(): Boolean = isNotDefaultCreativeType()

    /** The image the ad shows: its static resource, or null when it has none. */
    fun imageUrl(): String? = staticResource

    /** Text shown in place of the image: the ad's title. */
    fun altText(): String? = adTitle

    /** Where a click on the ad leads. */
    fun clickUrl(): String? = clickThrough

    /**
     * Converts this non-linear ad into ad data carrying the provided tracking events.
     *
     * @param trackingEvents List of tracking events to associate with this ad
     * @return The ad data with all necessary tracking information
     * @throws IllegalStateException if staticResource is null
     */
    fun toTrackedAd(trackingEvents: List<TrackingEvent>): VmapLinearAdData {
        // Only staticResource is required here; every other nullable field falls back to a
        // default, so a missing width and an explicit zero width look the same to the caller.
        // duration and mediaType share the same fallback string. Each TrackingEvent contributes
        // its whole events list, concatenated in input order, and an empty list yields no tracking
        // events.
        return VmapLinearAdData(
            adId = adId,
            adParameters = adParameters,
            adSystem = adSystem,
            adTitle = adTitle,
            apiFramework = apiFramework,
            clickThrough = clickThrough,
            clickTracking = clickTracking,
            clickTrackingId = clickTrackingId,
            creativeId = creativeId,
            creativeAdId = creativeAdId,
            creativeSequence = creativeSequence,
            duration = duration ?: StringDecoder.decode(7357),
            durationInSeconds = durationInSeconds ?: 0f,
            width = width ?: 0,
            height = height ?: 0,
            expandedWidth = expandedWidth ?: 0,
            expandedHeight = expandedHeight ?: 0,
            maintainAspectRatio = maintainAspectRatio ?: false,
            scalable = scalable ?: false,
            staticResource = staticResource ?: throw IllegalStateException(StringDecoder.decode(7358)),
            staticResourceCreativeType = this.staticResourceCreativeType ?: StringDecoder.decode(7357),
            trackingEvents = trackingEvents.flatMap { it.events }.toMutableList()
        )
    }
}
