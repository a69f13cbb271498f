package freewheel.data

import ads3.AdStatus
import ads3.CreativeGroup
import com.sky.core.player.addon.common.metadata.TrackingEvent

data class VmapNonLinearAdData(
    var adId: String? = null,
    var name: String? = null,
    var system: String? = null,
    val trackingEvents: MutableList<TrackingEvent> = mutableListOf(),
    val creatives: MutableList<VmapCompanionCreative> = mutableListOf()
) {
    /**
     * Creatives keep their list order. The group always starts Unwatched, and tracking events are
     * not carried over.
     */
    fun toNonLinearAdModel() = CreativeGroup(
        name = name,
        identifier = adId,
        creatives.map { vmapCr -> vmapCr.toCompanionModel() },
        AdStatus.Unwatched
    )
}
