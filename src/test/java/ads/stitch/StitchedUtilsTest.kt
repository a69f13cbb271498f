package ads.stitch

import ads3.AdBreakData
import ads3.AdBreakType
import ads3.AdData
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPlacementMode
import ads3.AdPodPosition
import ads3.AdSource
import ads3.AdStatus
import ads3.CompanionRenderMode
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Test

/**
 * Server-side stitched ads: content and stitched positions convert both ways, and a stitched
 * position resolves to the ad playing there or to main content.
 */
class StitchedUtilsTest {

    private fun ad(id: String, durationMs: Long, index: Int, type: AdBreakType) =
        AdData(null, id, null, durationMs, status = AdStatus.Unwatched, positionWithinAdBreak = AdPodPosition(index, 2, type))

    // In the stitched stream: a pre-roll of two 15 s ads, and a 30 s mid-roll at content 60 s (stitched 90 s).
    private val preRoll = AdBreakData.SimpleAdBreak(
        "pre", listOf(ad("p1", 15_000L, 0, AdBreakType.PreRoll), ad("p2", 15_000L, 1, AdBreakType.PreRoll)), 30_000L,
        AdPodPosition(0, 2, AdBreakType.PreRoll), AdPlacementMode.Main, CompanionRenderMode.InStream, 0L,
        AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix)
    )
    private val midRoll = AdBreakData.SimpleAdBreak(
        "mid", listOf(ad("m1", 30_000L, 0, AdBreakType.MidRoll)), 30_000L,
        AdPodPosition(1, 2, AdBreakType.MidRoll), AdPlacementMode.Main, CompanionRenderMode.InStream, 90_000L,
        AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix)
    )
    private val stitched = StitchedUtils.toStitchedAdBreaks(listOf(midRoll, preRoll))

    @Test
    fun contentAndStitchedPositionsConvert() {
        // Sorted, each break moved back by the ads before it: the mid-roll sits at content 60 s.
        assertEquals(listOf(0L, 60_000L), stitched.map { it.startTime })
        assertEquals(listOf(0L, 90_000L), stitched.map { it.inStreamStartTime })

        assertEquals(80_000L, StitchedUtils.getStitchedPosition(stitched, 50_000L))
        assertEquals(130_000L, StitchedUtils.getStitchedPosition(stitched, 70_000L))
        assertEquals(90_000L, StitchedUtils.getContentDuration(stitched, 150_000L))
    }

    @Test
    fun stitchedPositionResolvesToTheAdPlayingOrToContent() {
        val timeline = StitchedUtils.resolveTimeline(stitchedAds = stitched, stitchedPositionInMillis = 20_000L)
        val inPreRoll = timeline.currentAdStatus!!
        assertEquals("p2", inPreRoll.ad.identifier)
        assertEquals(5_000L, inPreRoll.adPlaybackTimeMS)
        assertEquals(20_000L, inPreRoll.adBreakPlaybackTimeMS)
        assertEquals(0L, timeline.getMainContentPlaybackTimeMs())

        // The same timeline is reused: inside the mid-roll, then after every break.
        assertSame(timeline, StitchedUtils.resolveTimeline(timeline, stitched, 100_000L))
        assertEquals("m1", timeline.currentAdStatus!!.ad.identifier)
        assertEquals(60_000L, timeline.getMainContentPlaybackTimeMs())

        StitchedUtils.resolveTimeline(timeline, stitched, 150_000L)
        assertNull(timeline.currentAdStatus)
        assertEquals(90_000L, timeline.getMainContentPlaybackTimeMs())

        // The first instant of a break at 0 is content unless ad breaks are inclusive.
        assertNull(StitchedUtils.resolveTimeline(stitchedAds = stitched, stitchedPositionInMillis = 0L).currentAdStatus)
        assertEquals("p1", StitchedUtils.resolveTimeline(stitchedAds = stitched, stitchedPositionInMillis = 0L, inclusiveAdBreaks = true).currentAdStatus!!.ad.identifier)
    }
}
