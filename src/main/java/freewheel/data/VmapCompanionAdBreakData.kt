/*
 * Holds one companion ad break with a total duration summed from its linear ads, and converts it,
 * ads included, into the shared companion break model.
 */
package freewheel.data

import ads3.CompanionAdBreakData
import com.sky.core.player.addon.common.metadata.TrackingEvent

data class VmapCompanionAdBreakData(
    val availId: String,
    val availProgramDateTime: String?,
    val startTime: String?,
    val startTimeInSeconds: Double,
    val trackingEvents: MutableList<TrackingEvent> = mutableListOf(),
    val ads: List<VmapLinearAdData> = mutableListOf()
) {

    val totalDurationSeconds: Double

    /**
     * The total is summed once at construction, so ads of 15.0 and 30.0 seconds give 45.0, and an
     * empty list gives 0.0.
     */
    init {
        var total = 0.0
        for (ad in ads) {
            total += ad.durationInSeconds
        }

        totalDurationSeconds = total
    }

    fun toCompanionAdBreak(): CompanionAdBreakData {
        return CompanionAdBreakData(
            identifier = availId,
            availProgramDateTime = availProgramDateTime,
            startTime = this.startTime,
            startTimeInSeconds = this.startTimeInSeconds,
            trackingEvents = this.trackingEvents,
            ads = ads.map {
                it.toLinearAdModel()
            }
        )
    }
}
