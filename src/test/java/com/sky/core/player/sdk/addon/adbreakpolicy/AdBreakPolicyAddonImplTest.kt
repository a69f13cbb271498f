/*
 * Tests the ad break policy add-on against three 15-second CSAI breaks built by one helper: a
 * pre-roll at 0 ms and mid-rolls at 600 000 ms and 1 200 000 ms. Each test builds its own policy
 * from AdBreakPolicyOptions. The tests check which breaks it enforces on playback start and on
 * seeking, how watched breaks and the content-playback threshold gate enforcement, and for which
 * playback types it initialises. The threshold test depends on call order: the break end is
 * reported before the playhead updates are fed in.
 */
package com.sky.core.player.sdk.addon.adbreakpolicy

import ads.tracking.CdnRouteInfo
import ads.tracking.PlaybackAsset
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
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

/** The ad break policy's rules: pre-rolls at start, breaks enforced on seeks, watched breaks. */
class AdBreakPolicyAddonImplTest {

    /**
     * Builds a single-ad break whose ad and pod position share the given type, so the break's type
     * and its ad's type always agree; the status applies to the ad only.
     */
    private fun adBreak(id: String, startMs: Long, type: AdBreakType, status: AdStatus = AdStatus.Unwatched) =
        AdBreakData.SimpleAdBreak(
            identifier = id,
            ads = listOf(AdData("ad-$id", "ad-$id", null, 15_000L, status = status, positionWithinAdBreak = AdPodPosition(0, 1, type))),
            totalDuration = 15_000L,
            positionWithinStream = AdPodPosition(0, 1, type),
            playerType = AdPlacementMode.Main,
            streamType = CompanionRenderMode.InStream,
            startTime = startMs,
            eventSource = AdInsertionInfo(AdInsertionType.CSAI, AdSource.Freewheel),
        )

    private val preRoll = adBreak("pre", 0L, AdBreakType.PreRoll)
    private val mid10 = adBreak("mid10", 600_000L, AdBreakType.MidRoll)
    private val mid20 = adBreak("mid20", 1_200_000L, AdBreakType.MidRoll)
    private val breaks = listOf(preRoll, mid10, mid20)

    @Test
    fun preRollsPlayAtStartAndMidRollsAtTheirSecond() {
        val policy = AdBreakPolicyAddonImpl(AdBreakPolicyOptions())
        assertEquals(listOf(preRoll), policy.getEnforcedBreaksForPlaybackStart(0L, breaks))
        // A start within the mid-roll's second enforces it; one second later nothing.
        assertEquals(listOf(mid10), policy.getEnforcedBreaksForPlaybackStart(600_999L, breaks))
        // 600 999 ms still falls in second 600, the mid-roll's own second, while 601 000 ms is
        // second 601.
        assertTrue(policy.getEnforcedBreaksForPlaybackStart(601_000L, breaks).isEmpty())
    }

    @Test
    fun seekRulesPickByStrategyAndDropPreRollsWhenNotAlwaysShown() {
        // Leaves the enforcement strategy at its default, which the expectation below shows picks
        // the break nearest the seek target.
        val closest = AdBreakPolicyAddonImpl(AdBreakPolicyOptions(alwaysShowPreroll = false, ignoreWatchedFlag = false))
        // Seeking over both mid-rolls plays the closest one; the pre-roll in range is dropped.
        assertEquals(listOf(mid20), closest.getEnforcedBreaksForSeeking(0L, 1_300_000L, breaks))
        // A backward seek enforces nothing.
        assertTrue(closest.getEnforcedBreaksForSeeking(1_300_000L, 0L, breaks).isEmpty())

        // The expected pre-roll here shows that the default options, unlike the ones above, keep a
        // pre-roll that lies in the seek range.
        val furthest = AdBreakPolicyAddonImpl(AdBreakPolicyOptions(enforcementStrategy = EnforcementStrategy.FURTHEST))
        assertEquals(listOf(preRoll), furthest.getEnforcedBreaksForSeeking(0L, 1_300_000L, breaks))
        val all = AdBreakPolicyAddonImpl(AdBreakPolicyOptions(enforcementStrategy = EnforcementStrategy.ALL))
        // ALL expects every break between 0 and 1 300 000 ms, in list order.
        assertEquals(breaks, all.getEnforcedBreaksForSeeking(0L, 1_300_000L, breaks))
    }

    @Test
    fun watchedBreaksAndTheContentThreshold() {
        // The threshold of 60 is read against the positions below as seconds of playhead.
        val options = AdBreakPolicyOptions(ignoreWatchedFlag = false, ignoreContentPlaybackTime = false, contentPlaybackThreshold = 60)
        val policy = AdBreakPolicyAddonImpl(options)
        val watchedMid10 = adBreak("mid10", 600_000L, AdBreakType.MidRoll, AdStatus.Watched)
        val seenBreaks = listOf(watchedMid10, mid20)

        // A watched break is not enforced again; with one break seen in full, none is enforced
        // until a minute of content has played since the last break ended.
        assertTrue(policy.getEnforcedBreaksForSeeking(500_000L, 1_300_000L, seenBreaks).isEmpty())
        // The break end must come before the time updates, which are then counted toward the
        // threshold.
        policy.onAdBreakEnded(watchedMid10)
        var position = 600_000L
        // Steps the playhead in 500 ms ticks from 600 000 to 661 500 ms inclusive: 124 updates,
        // spanning 61.5 s, just over the 60 s threshold.
        while (position <= 661_500L) { policy.onCurrentTimeChanged(position); position += 500L }
        // Once the threshold is passed, only the unwatched mid20 is enforced; watchedMid10 stays
        // skipped.
        assertEquals(listOf(mid20), policy.getEnforcedBreaksForSeeking(500_000L, 1_300_000L, seenBreaks))

        // Watched breaks are skipped only in VOD.
        assertTrue(policy.shouldSkipWatchedAdBreaks(CommonPlaybackType.Vod))
        assertFalse(policy.shouldSkipWatchedAdBreaks(CommonPlaybackType.Linear))
    }

    @Test
    fun policyTakesPartOnlyInOnDemandSessions() {
        val policy = AdBreakPolicyAddonImpl(AdBreakPolicyOptions())
        // initialise answers whether the add-on takes part in the session: true for the VOD asset
        // and false for the linear one.
        assertTrue(policy.initialise(PlaybackAsset("vod", CommonPlaybackType.Vod), remoteConfigData = CdnRouteInfo()))
        assertFalse(policy.initialise(PlaybackAsset("live", CommonPlaybackType.Linear), remoteConfigData = CdnRouteInfo()))
    }
}
