/*
 * Checks how MultiPeriodAdsMediaSource splits one ad playback state across the periods of a
 * two-period DASH stream. The manifest is parsed from a string and handed to the DASH factory, so
 * the content needs no network. The test first prepares the source and idles the main looper, so
 * the content timeline is published and the fake loader receives the source's listener. It then
 * pushes a three-group state through that listener, idles again, and reads each period's ad state
 * from the last published timeline. That order is required: the listener exists only after
 * preparation.
 */
package com.comcast.helio.hacks.multiperiodads

import android.net.Uri
import android.os.Looper
import androidx.media3.common.AdPlaybackState
import androidx.media3.common.Player
import androidx.media3.common.Timeline
import androidx.media3.datasource.DefaultDataSource
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.dash.DashMediaSource
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.source.DefaultMediaSourceFactory
import java.io.IOException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * How the ads loader's one ad playback state is shared out over a multi-period stream's periods.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class MultiPeriodAdsMediaSourceTest {

    /** Hands the source's listener out, as an ads loader keeps it when started. */
    private class Loader : MultiPeriodAdsPlayer {
        /**
         * Null until onPeriodPrepared runs, so the test's non-null read of it is valid only after
         * the first idle.
         */
        var listener: MultiPeriodAdsPlayer.MultiPeriodAdsListener? = null
        override fun addListener(source: MultiPeriodAdsMediaSource, listener: MultiPeriodAdsPlayer.MultiPeriodAdsListener) {}
        override fun release() {}
        override fun setSupportedContentTypes(vararg contentTypes: Int) {}
        override fun onPeriodEnded(source: MultiPeriodAdsMediaSource, i: Int, j: Int) {}
        override fun setPlayer(player: Player?) {}
        override fun onLoadError(source: MultiPeriodAdsMediaSource, i: Int, j: Int, exception: IOException) {}
        /**
         * Only this callback keeps anything; every other loader callback is a no-op.
         */
        override fun onPeriodPrepared(source: MultiPeriodAdsMediaSource, obj: Any, listener: MultiPeriodAdsPlayer.MultiPeriodAdsListener) {
            this.listener = listener
        }
    }

    /** Two periods of 10 s each. */
    private val manifest = DashManifestParser().parse(
        Uri.parse("http://127.0.0.1/manifest.mpd"),
        """<?xml version="1.0" encoding="UTF-8"?>
<MPD xmlns="urn:mpeg:dash:schema:mpd:2011" type="static" profiles="urn:mpeg:dash:profile:isoff-live:2011" mediaPresentationDuration="PT20S">
${(0..1).joinToString("") { p -> """<Period id="p$p" start="PT${p * 10}S" duration="PT10S">
<AdaptationSet mimeType="audio/mp4"><Representation id="a" codecs="mp4a.40.2" bandwidth="64000">
<SegmentTemplate timescale="1000" duration="2000" startNumber="1" media="p$p/seg-${'$'}Number${'$'}.m4s"/>
</Representation></AdaptationSet></Period>
""" }}</MPD>""".byteInputStream(),
    )

    /**
     * Gives the group one ad whose URI ends in its own index, so the last assertion can tell which
     * group reached the second period.
     */
    private fun ad(state: AdPlaybackState, group: Int) = state.withAdCount(group, 1)
        .withAvailableAdUri(group, 0, Uri.parse("http://127.0.0.1/ad$group.mpd"))

    @Test
    fun eachPeriodGetsItsOwnGroupsWithEarlierGroupsPassedOver() {
        val context = RuntimeEnvironment.getApplication()
        val content = DashMediaSource.Factory(DefaultDataSource.Factory(context)).createMediaSource(manifest)
        val loader = Loader()
        val source = MultiPeriodAdsMediaSource(content, "ads", DefaultMediaSourceFactory(context), loader)
        var timeline: Timeline? = null
        // Each published timeline replaces the previous one, so the variable always holds the
        // latest.
        source.prepareSource({ _, published -> timeline = published }, null, PlayerId.UNSET)
        // Runs the preparation that was posted to the main looper; without it no timeline exists
        // yet.
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("the content plays before the ads come", 2, timeline!!.periodCount)

        // Groups at 5 s (in the first period), 10 s (where the second starts) and 15 s; the first
        // ad has played.
        var state = AdPlaybackState("ads", 5_000_000L, 10_000_000L, 15_000_000L)
        // Each group gets one available ad: groups 0, 1 and 2 point at ad0, ad1 and ad2.
        for (group in 0..2) state = ad(state, group)
        // Durations are in microseconds, one per ad: 2 s, 3 s and 4 s.
        state = state.withAdDurationsUs(arrayOf(longArrayOf(2_000_000L), longArrayOf(3_000_000L), longArrayOf(4_000_000L)))
            .withPlayedAd(0, 0)
        // The listener is set only after the idle above; calling it earlier fails on the null
        // check.
        loader.listener!!.onAdPlaybackState(state)
        // Lets the source publish the timeline rebuilt from the new state.
        shadowOf(Looper.getMainLooper()).idle()

        // The first period covers 0 to 10 s, so only the 5 s group falls inside it. The 10 s group
        // belongs to the second period.
        val first = timeline!!.getPeriod(0, Timeline.Period()).adPlaybackState
        assertEquals(1, first.adGroupCount)
        assertEquals(5_000_000L, first.getAdGroup(0).timeUs)
        assertEquals(AdPlaybackState.AD_STATE_PLAYED, first.getAdGroup(0).states[0])

        // The second period's times count from its start; the group on its start is its own.
        val second = timeline!!.getPeriod(1, Timeline.Period()).adPlaybackState
        // Three groups: one placeholder for group 0 and the second period's two own groups.
        assertEquals(3, second.adGroupCount)
        // The times are shifted by the 10 s period start: 10 s becomes 0, 15 s becomes 5,000,000
        // µs, and the placeholder also sits at 0.
        assertEquals(listOf(0L, 0L, 5_000_000L), (0..2).map { second.getAdGroup(it).timeUs })
        // The first period's group stands there as one played placeholder, so group indices match
        // the loader's state.
        assertEquals(AdPlaybackState.AD_STATE_PLAYED, second.getAdGroup(0).states[0])
        assertEquals(listOf(AdPlaybackState.AD_STATE_AVAILABLE, AdPlaybackState.AD_STATE_AVAILABLE),
            (1..2).map { second.getAdGroup(it).states[0] })
        // Durations carry over unchanged from groups 1 and 2 of the loader's state.
        assertEquals(listOf(3_000_000L, 4_000_000L), (1..2).map { second.getAdGroup(it).durationsUs[0] })
        assertEquals(Uri.parse("http://127.0.0.1/ad2.mpd"), second.getAdGroup(2).mediaItems[0]!!.localConfiguration!!.uri)
        // Releases the content source that preparation started; the callback is unused.
        source.releaseSource { _, _ -> }
    }
}
