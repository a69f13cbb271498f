package com.sky.core.player.sdk.prefetch

import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.AudioTrack
import com.sky.core.player.sdk.common.downloads.TextTrack
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.common.downloads.VideoTrack2
import com.sky.core.player.sdk.playerEngine.playerBase.PrefetchBitrateSelector
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The prefetcher's track choice, with the bitrate selector the prefetch manager gives it (a
 * 700 kbit/s floor): every audio and text track is kept, and one video track per period.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class PrefetchTrackSelectorTest {

    private val bitrates = PrefetchBitrateSelector().apply { minBitrate = 700_000 }

    private fun video(id: String, period: Int, bitrate: Int) =
        VideoTrack2(id, id, period, bitrate = bitrate, frameRate = 25f, width = 1280, height = 720)

    private fun select(tracks: Set<Track>): Set<Track> {
        var selected: Set<Track>? = null
        PrefetchTrackSelector(bitrates).selectTracks(
            tracks,
            SingleShotCallback<Set<Track>, Exception>(onSuccess = { selected = it }, onError = { throw it })
        )
        return selected!!
    }

    @Test
    fun oneVideoTrackPerPeriodAndEveryAudioAndTextTrack() {
        val audio = AudioTrack("a0", "English", 0, bitrate = 128_000, stereo = true, lang = "en")
        val text = TextTrack("t0", "English", 0, lang = "en")
        val low = video("v-low", 0, 400_000)
        val mid = video("v-mid", 0, 1_500_000)
        val high = video("v-high", 0, 3_000_000)
        val nextLow = video("v1-low", 1, 300_000)
        val nextHigh = video("v1-high", 1, 600_000)

        val selected = select(setOf(audio, text, low, mid, high, nextLow, nextHigh))

        // Period 0: the first track at or above the floor; period 1 has none, so its highest.
        assertEquals(setOf(audio, text, mid, nextHigh), selected)
    }

    @Test
    fun noTracksSelectsNothing() {
        assertEquals(emptySet<Track>(), select(emptySet()))
    }
}
