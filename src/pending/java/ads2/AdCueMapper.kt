package ads2

import ads3.AdBreakData
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdSource
import ads3.AdStatus
import ads3.CompanionRenderMode
import media.scte35.SpliceEvent

object AdCueMapper {
    /**
     * Each cue becomes a break with exactly one ad. Break and ad share the event id and duration,
     * so the break passes isFull whenever the duration is positive.
     */
    fun toAdBreak(adCue: SpliceEvent): AdBreakData {

        // Start time comes from spliceTimeAndAdjustment. Placement, companion mode and insertion
        // source are fixed values.
        return AdBreakData.SimpleAdBreak(
            id = adCue.eventId.toString(),
            ads =  listOf(
                AdData(
                    id = adCue.eventId.toString(),
                    duration = adCue.duration,
                    status = AdStatus.Unwatched
                )
            ),
            startTime = adCue.spliceTimeAndAdjustment,
            totalDuration = adCue.duration,
            placementMode = AdPlacementMode.Main,
            companionRenderMode = CompanionRenderMode.InStream,
            adInsertionInfo = AdInsertionInfo(
                type = AdInsertionType.CSAI,
                source = AdSource.Freewheel,
            ),
            timeOffsetFromSessionStart = adCue.duration
        )
    }
}
