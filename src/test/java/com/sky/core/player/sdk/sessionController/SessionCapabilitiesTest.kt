/*
 * Tests SessionCapabilities, which answers a session's capability questions from the device's
 * HardwareCapabilities, the session's PlayerConfiguration and the item's playback type. The device
 * is a dynamic proxy reporting H.265, Dolby Vision, HDR10 and SDR, UHD output and true for every
 * other boolean question. Any narrower answer must therefore come from the session's options or
 * playback type.
 */
package com.sky.core.player.sdk.sessionController

import app.download.PlaybackConfig.VideoColorSpace
import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.common.VideoCodec
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.UrlSessionItem
import com.sky.core.player.sdk.util.HardwareCapabilities
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * What a session tells the playout request about the device: the device's capabilities narrowed
 * to the session's options (its highest format, its colour spaces, forced H.264) and its content.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class SessionCapabilitiesTest {

    // A UHD, HDR10 and Dolby Vision capable device with every codec.
    private val device = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader, arrayOf(HardwareCapabilities::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getVideoCodec" -> VideoCodec.VIDEO_H265
            "getHdrTypes" -> listOf(HdrType.DOLBY_VISION, HdrType.HDR_10, HdrType.SDR)
            "getDrmHdcpLevel" -> VideoFormat.UHD_FORMAT
            "getSupportedDrmTypes" -> emptySet<Any>()
            "getTestOverrides" -> null
            else -> true
        }
    } as HardwareCapabilities

    /**
     * Every session uses the same local URL; only the playback type and options vary.
     */
    private fun session(type: PlaybackType, options: PlayerConfiguration) =
        SessionCapabilities(options, UrlSessionItem(listOf("http://127.0.0.1:8099/media/title-1.mpd"), type), device)

    /**
     * Allows UHD with HDR10 and SDR colour spaces but not Dolby Vision, so Dolby Vision is dropped
     * from the HDR types.
     */
    private val uhdHdr = PlayerConfiguration(
        maxVideoFormat = VideoFormat.UHD_FORMAT,
        supportedColorSpaces = listOf(VideoColorSpace.HDR10, VideoColorSpace.SDR),
    )

    @Test
    fun uhdHdrVodKeepsUhdWhileLiveDropsToHd() {
        val vod = session(PlaybackType.VOD, uhdHdr)
        assertEquals(VideoFormat.UHD_FORMAT, vod.getDrmHdcpLevel())
        assertTrue(vod.supportsAvc())
        assertTrue(vod.supportsDts())
        // Only the HDR types the session's colour spaces stand for.
        assertEquals(listOf(HdrType.HDR_10, HdrType.SDR), vod.getHdrTypes())

        // The same options on a Linear item come back as HD, so the playback type also caps the
        // format.
        assertEquals(VideoFormat.HD_FORMAT, session(PlaybackType.Linear, uhdHdr).getDrmHdcpLevel())
    }

    @Test
    fun hdSessionsAskForNoUhdCodecsAndMayForceH264() {
        // HD-capped options with H.264 forced.
        val hd = session(PlaybackType.VOD, PlayerConfiguration(maxVideoFormat = VideoFormat.HD_FORMAT, forceSelectH264 = true))

        assertEquals(VideoFormat.HD_FORMAT, hd.getDrmHdcpLevel())
        // With HD as the maximum, AVC and DTS both report false, even though the device proxy
        // answers true for them.
        assertFalse(hd.supportsAvc())
        assertFalse(hd.supportsDts())
        // Forcing H.264 overrides the device's H.265; without forcing, the device's codec is kept.
        assertEquals(VideoCodec.VIDEO_H264, hd.getVideoCodec())
        assertEquals(VideoCodec.VIDEO_H265, session(PlaybackType.VOD, uhdHdr).getVideoCodec())

        // New options apply to the next question.
        hd.setSessionOptions(uhdHdr)
        // The format follows the options in force at call time, not those given at construction.
        assertEquals(VideoFormat.UHD_FORMAT, hd.getDrmHdcpLevel())
    }
}
