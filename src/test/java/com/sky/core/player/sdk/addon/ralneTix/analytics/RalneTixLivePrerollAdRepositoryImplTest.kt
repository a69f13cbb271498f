package com.sky.core.player.sdk.addon.ralneTix.analytics

import ads3.AdBreakType
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdPodPosition
import ads3.AdSource
import freewheel.data.VastAdData
import freewheel.data.VmapAdBreak
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test

/**
 * The live pre-roll breaks of a RalneTix session: the playing break and ad are found by their
 * identifiers, only the first stored break is current, and an empty update keeps the breaks.
 */
class RalneTixLivePrerollAdRepositoryImplTest {

    private val ssai = AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix)

    private fun preroll(id: String, vararg adIds: String) = VmapAdBreak(
        identifier = id,
        ads = adIds.mapIndexed { i, adId -> VastAdData(adId, duration = 10_000L, positionWithinAdBreak = AdPodPosition(i, adIds.size, AdBreakType.PreRoll)) },
        positionWithinStream = AdPodPosition(0, 1, AdBreakType.PreRoll),
    )

    @Test
    fun playingBreakAndAdAreFoundAndEmptyUpdatesAreIgnored() {
        val repository = RalneTixLivePrerollAdRepositoryImpl()
        val first = preroll("pre-1", "a1", "a2")
        val second = preroll("pre-2", "b1")
        repository.livePrerollAdBreaks = listOf(first, second)

        val playing = first.toAdBreak(ssai)
        assertTrue(repository.isCurrentAdBreak(playing))
        assertFalse(repository.isCurrentAdBreak(second.toAdBreak(ssai)))
        assertEquals("a2", repository.findAdvertForAdData(playing.ads[1], playing)?.adId)
        assertEquals(second, repository.findLivePrerollAdBreak(second.toAdBreak(ssai)))
        // An ad of another break is not found in this one.
        assertNull(repository.findAdBreakAndAdvert(second.toAdBreak(ssai).ads[0], playing))

        repository.livePrerollAdBreaks = emptyList()
        assertEquals(listOf(first, second), repository.livePrerollAdBreaks)
        repository.clearLivePrerollAdBreaks()
        assertFalse(repository.isCurrentAdBreak(playing))
    }
}
