/*
 * Holds the fields parsed for one VMAP linear ad and converts them to a CompanionAd. The
 * conversion keeps only the title, id, both durations, size and static resource, so every other
 * field is dropped.
 */
package freewheel.data

import ads3.AdStatus
import ads3.CompanionAd
import com.sky.core.player.addon.common.metadata.TrackingEvent

data class VmapLinearAdData(

    val adId: String,

    val adParameters: String? = null,
    val adSystem: String? = null,
    val adTitle: String? = null,
    var apiFramework: String? = null,
    val clickThrough: String? = null,
    val clickTracking: String? = null,
    val clickTrackingId: String? = null,
    val creativeId: String? = null,
    val creativeAdId: String? = null,
    val creativeSequence: String? = null,
    val duration: String,
    val durationInSeconds: Float,
    var width: Int,
    var height: Int,
    val expandedWidth: Int? = null,
    val expandedHeight: Int? = null,
    val maintainAspectRatio: Boolean = false,
    val scalable: Boolean = false,
    var staticResource: String,
    var staticResourceCreativeType: String,
    val trackingEvents: MutableList<TrackingEvent> = mutableListOf()

) {

    /**
     * Each call builds a new CompanionAd whose status starts as Unwatched. Because adTitle may be
     * null, name may be null too.
     */
    fun toLinearAdModel() = CompanionAd(
        name = adTitle,
        identifier = adId,
        duration = duration,
        durationInSeconds = durationInSeconds,
        width = width,
        height = height,
        staticResource = staticResource,
        staticResourceCreativeType = staticResourceCreativeType,
        status = AdStatus.Unwatched
    )

}
