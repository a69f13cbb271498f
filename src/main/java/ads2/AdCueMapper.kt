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

        // Start time comes from the cue's placement position (spliceTimeAndAdjustment is the raw
        // splice time and PTS adjustment pair). Placement, companion mode and insertion source are
        // fixed values.
        return AdBreakData.SimpleAdBreak(
            identifier = adCue.id.toString(),
            ads =  listOf(
                AdData(
                    name = null,
                    identifier = adCue.id.toString(),
                    advertiser = null,
                    duration = adCue.duration,
                    status = AdStatus.Unwatched,
                    positionWithinAdBreak = null
                )
            ),
            startTime = adCue.placementPosition,
            totalDuration = adCue.duration,
            positionWithinStream = null,
            playerType = AdPlacementMode.Main,
            streamType = CompanionRenderMode.InStream,
            eventSource = AdInsertionInfo(
                type = AdInsertionType.CSAI,
                source = AdSource.Freewheel,
            ),
            cueDuration = adCue.duration
        )
    }
}
