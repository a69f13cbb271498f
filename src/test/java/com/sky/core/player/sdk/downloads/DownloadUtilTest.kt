package com.sky.core.player.sdk.downloads

import android.media.MediaDrm
import android.os.Looper
import androidx.media3.common.C
import androidx.media3.common.StreamKey
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil
import androidx.media3.exoplayer.offline.B
import androidx.media3.exoplayer.offline.DownloadHelper
import androidx.media3.exoplayer.offline.withTrackSelector
import com.comcast.helio.FakeAacDecoder
import com.comcast.helio.LocalStreamServer
import com.comcast.helio.api.player.trackselection.HelioTrackSelector
import com.comcast.helio.offline.CustomRenderersFactory
import com.sky.core.player.sdk.common.downloads.AudioTrack
import com.sky.core.player.sdk.common.downloads.Track
import com.sky.core.player.sdk.data.DrmType
import java.io.IOException
import java.time.Duration
import org.junit.After
import org.junit.Before
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowMediaCodecList

/**
 * The SDK's choice of a download's tracks, over a small DASH stream with an English and a German
 * audio set, prepared by the engine's download tracker.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DownloadUtilTest {

    private val streams = LocalStreamServer(segments = 2)
    private val util = DownloadUtil()

    /** The device decodes the stream's AAC audio. */
    @Before
    fun decoders() = FakeAacDecoder.install()

    @After
    fun stop() {
        streams.close()
        // The codec lookups are kept across tests; one may have been made without the decoder.
        MediaCodecUtil.clearDecoderInfoCache()
    }

    /**
     * A helper for the stream, prepared with the engine's track selector, as the download tracker
     * builds one for DASH (the tracker itself names its content types by hidden strings).
     */
    private fun preparedHelper(): DownloadHelper {
        val context = RuntimeEnvironment.getApplication()
        val helper = DownloadHelper.Factory()
            .setRenderersFactory(CustomRenderersFactory(context))
            .setDataSourceFactory(DefaultHttpDataSource.Factory())
            .setTrackSelectionParameters(DownloadHelper.getDefaultTrackSelectorParameters(context))
            .create(MediaItem.Builder().setUri(streams.dashUrl).setMimeType(MimeTypes.APPLICATION_MPD).build())
            .withTrackSelector { factory ->
                HelioTrackSelector(context, DownloadHelper.getDefaultTrackSelectorParameters(context), factory, null)
            }
        var prepared = false
        helper.prepare(object : DownloadHelper.Callback {
            override fun onPrepared(helper: DownloadHelper, tracksInfoAvailable: Boolean) { prepared = true }
            override fun onPrepareError(helper: DownloadHelper, e: IOException) = throw e
        })
        val deadline = System.currentTimeMillis() + 20_000
        while (!prepared && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20))
            Thread.sleep(5)
        }
        return helper
    }

    private fun select(helper: DownloadHelper, languages: Set<String>): Set<Track> =
        util.selectDownloadableTracks(helper, DrmType.None, MediaDrm(C.WIDEVINE_UUID), false, audioLanguages = languages)

    @Test
    fun aDownloadTakesTheTracksOfThePreferredLanguageOnly() {
        val helper = preparedHelper()

        val tracks = select(helper, setOf("deu"))
        helper.B(util.createTrackMap(tracks))

        assertEquals(listOf("de"), tracks.map { (it as AudioTrack).lang })
        assertEquals(listOf(StreamKey(0, 1, 0)), helper.getDownloadRequest("clip", null).streamKeys)
    }

    @Test
    fun audioLanguagesAreMatchedByTheirNormalisedCodeAndFallBackToOneTrack() {
        val helper = preparedHelper()
        fun languages(vararg preferred: String) = select(helper, preferred.toSet()).map { (it as AudioTrack).lang }.sortedBy { it }

        // No preference keeps every supported audio track.
        assertEquals(listOf("de", "en"), languages())
        // Three-letter, bibliographic and regional tags name the same language as the
        // stream's (which media3 gives as two-letter codes).
        assertEquals(listOf("de"), languages("de-DE"))
        assertEquals(listOf("de", "en"), languages("eng", "ger"))
        // No match: one default track, the first without roles.
        assertEquals(listOf("en"), languages("fra"))
    }

    @Test
    fun preferredLanguagesWithNoPlayableAudioTrackSelectNoAudio() {
        // The device has no audio decoder, so no audio track of the stream is supported.
        ShadowMediaCodecList.reset()
        MediaCodecUtil.clearDecoderInfoCache()
        val helper = preparedHelper()

        assertEquals(emptySet<Track>(), select(helper, setOf("deu")))
    }
}
