package ads3

import com.sky.core.player.addon.common.metadata.TrackingEvent

/**
 * CompanionAdBreakData is a data class that represents the data for a companion ad break
 *
 * @property identifier The unique identifier for the companion ad break
 * @property availProgramDateTime The date and time the companion ad break was available
 * @property startTime The start time of the companion ad break
 * @property startTimeInSeconds The start time of the companion ad break in seconds
 * @property trackingEvents The tracking events for the companion ad break
 * @property ads The list of ads for the companion ad break
 */
data class CompanionAdBreakData(
    val identifier: String,
    val availProgramDateTime: String?,
    val startTime: String?,
    val startTimeInSeconds: Double,
    val trackingEvents: MutableList<TrackingEvent> = mutableListOf(),
    val ads: List<CompanionAd>
)
