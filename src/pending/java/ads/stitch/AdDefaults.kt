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
 * Fallback ad for StitchedAdState; reset puts this one shared instance back into every state.
 */
val defaultAd = AdData(
        id = StringDecoder.decode(34244),
        url = StringDecoder.decode(34245),
        mimeType = StringDecoder.decode(34246),
        duration = 0L,

        data = AdWatchState.Unwatched,
        podPosition = AdPodPosition(
                index = 0,
                positionInPod = 0,
                type = AdBreakType.MidRoll
        )
)
/**
 * Fallback break with no ads at 0, shared the same way by every StitchedAdState.
 */
val defaultAdBreak = AdBreakData.SimpleAdBreak(
        adBreakId = StringDecoder.decode(34247),
        ads = listOf(),
        startTime = 0L,
        adPodPosition = AdPodPosition(0, 0, AdBreakType.MidRoll),
        placementMode = AdPlacementMode.Main,
        companionRenderMode = CompanionRenderMode.InStream,
        adMediaTimeOffset = 0L,

        adInsertionInfo = AdInsertionInfo(AdInsertionType.CSAI, AdSource.VAM)
)
