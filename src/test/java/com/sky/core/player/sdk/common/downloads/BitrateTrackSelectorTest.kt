/*
 * Checks which tracks a selection request's default selector takes when no video cap is set. The
 * input mixes two audio tracks, one subtitle track, two VideoTrack entries and three VideoTrack2
 * entries, one of which the device cannot decode. The expected set holds every audio and subtitle
 * track, the wider VideoTrack and the supported VideoTrack2 with the highest bitrate.
 */
package com.sky.core.player.sdk.common.downloads

import com.sky.core.player.sdk.common.SingleShotCallback
import org.junit.Assert.assertEquals
import org.junit.Test

/** The tracks a download takes by default (a selection request's selector, with no video cap). */
class BitrateTrackSelectorTest {

    @Test
    fun withoutACapEveryAudioAndSubtitleTheWidestPreviewAndTheRichestSupportedVideoAreTaken() {
        val english = AudioTrack("a-en", "English", 0, bitrate = 128_000, stereo = true, lang = "en")
        val german = AudioTrack("a-de", "Deutsch", 0, bitrate = 96_000, stereo = true, lang = "de")
        val subtitles = TextTrack("t-en", "English", 0, lang = "en")
        val narrow = VideoTrack("v-1", "low", 0, bitrate = 200_000, width = 320, height = 180)
        val wide = VideoTrack("v-2", "low", 0, bitrate = 300_000, width = 640, height = 360)
        val hd = VideoTrack2("v-3", "HD", 0, bitrate = 3_000_000, frameRate = 25f, width = 1280, height = 720)
        // sd is supported but carries 1,000,000 against hd's 3,000,000, so hd is the one kept.
        val sd = VideoTrack2("v-4", "SD", 0, bitrate = 1_000_000, frameRate = 25f, width = 960, height = 540)
        // The device can't decode this one, however rich it is.
        val uhd = VideoTrack2("v-5", "UHD", 0, isFormatSupported = false, bitrate = 12_000_000, frameRate = 50f, width = 3840, height = 2160)

        // Set only by the callback's success branch, while the error branch rethrows so a failed
        // selection fails the test.
        var chosen: Set<Track>? = null
        SelectionRequest("film-1").trackSelector.selectTracks(
            setOf(english, german, subtitles, narrow, wide, hd, sd, uhd),
            SingleShotCallback({ chosen = it }, { throw it })
        )

        // wide wins over narrow by width (640 against 320), and hd wins because uhd is excluded by
        // isFormatSupported = false. The assertion runs straight after selectTracks, so it passes
        // only if the callback has already fired.
        assertEquals(setOf(english, german, subtitles, wide, hd), chosen)
    }
}
