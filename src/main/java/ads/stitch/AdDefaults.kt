/*
 * Shared placeholder ad and ad break that fill non-null fields until real data arrives;
 * StitchedAdState uses both as its defaults and on reset.
 */
package ads.stitch

import ads3.AdBreakData
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdBreakType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdWatchState
import ads3.CompanionRenderMode
import strings.StringDecoder

/**
 * Zero duration and a zero-sized mid-roll pod position mark this ad as empty.
 */
val defaultAd = AdData(
        name = null,
        identifier = StringDecoder.decode(34244),
        advertiser = null,
        streamUrl = StringDecoder.decode(34245),
        streamFormat = StringDecoder.decode(34246),
        duration = 0L,

        status = AdWatchState.Unwatched,
        positionWithinAdBreak = AdPodPosition(
                index = 0,
                totalNumber = 0,
                type = AdBreakType.MidRoll
        )
)
/**
 * Holds no ads and zero times, so it adds nothing to any duration summed over breaks.
 */
val defaultAdBreak = AdBreakData.SimpleAdBreak(
        identifier = StringDecoder.decode(34247),
        ads = listOf(),
        startTime = 0L,
        positionWithinStream = AdPodPosition(0, 0, AdBreakType.MidRoll),
        playerType = AdPlacementMode.Main,
        streamType = CompanionRenderMode.InStream,
        totalDuration = 0L,

        eventSource = AdInsertionInfo(AdInsertionType.CSAI, AdSource.VAM)
)
