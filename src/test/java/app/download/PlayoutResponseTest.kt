/*
 * Checks createFromUrls. The playback type picks the playout class, the first URL is played, and
 * every URL becomes an endpoint in order. The DRM type and licence URL land both in the protection
 * and in the asset's format. Download, an empty list and a manifest of unknown type are each
 * refused with a specific exception.
 */
package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test

/** A playout built from stream URLs, as the app starts a session from a URL. */
class PlayoutResponseTest {

    private val urls = listOf("http://127.0.0.1:8099/vod/a.mpd", "http://127.0.0.1:8099/vod/b.mpd")

    @Test
    fun `each playback type gets its playout kind, playing the first URL with its format and licence`() {
        // Widevine with a licence URL: both show up in the protection, and the DRM type's name
        // also shows up as the format's protection.
        val vod = PlayoutResponse.createFromUrls(urls, PlaybackType.VOD, DrmType.Widevine, "http://127.0.0.1:8099/licence")
        assertTrue(vod is VodPlayout)
        assertEquals(urls[0], vod.session.streamUrl)
        assertEquals(DrmType.Widevine, vod.protection.type)
        assertEquals("http://127.0.0.1:8099/licence", vod.protection.licenceAcquisitionUrl)
        assertEquals(PlaybackConfig.ManifestFormat.DASH.name, vod.asset!!.format.transport)
        assertEquals(DrmType.Widevine.name, vod.asset!!.format.protection)
        assertEquals(urls[0], vod.asset!!.endpoints.first().url)
        // A playout built from URLs carries no bookmark.
        assertNull(vod.bookmark)

        // Clip shares the VOD playout class.
        assertTrue(PlayoutResponse.createFromUrls(urls, PlaybackType.Clip) is VodPlayout)
        assertTrue(PlayoutResponse.createFromUrls(urls, PlaybackType.Linear) is LinearPlayout)
        assertTrue(PlayoutResponse.createFromUrls(urls, PlaybackType.SingleLiveEvent) is LiveEventRequest)
        assertTrue(PlayoutResponse.createFromUrls(urls, PlaybackType.FullEventReplay) is ReplayRequest)
        // Preview ends up with DrmType.None even though Widevine is passed.
        val preview = PlayoutResponse.createFromUrls(urls, PlaybackType.Preview, DrmType.Widevine)
        assertEquals(DrmType.None, preview.protection.type)
    }

    @Test
    fun `every stream URL becomes an endpoint, the first one first`() {
        val vod = PlayoutResponse.createFromUrls(urls, PlaybackType.VOD)
        assertEquals(urls, vod.asset!!.endpoints.map { it.url })
    }

    @Test
    fun `downloads, an empty list and an unknown manifest are refused`() {
        // Downloads are refused as an illegal argument: they are not built from URLs here.
        assertThrows(IllegalArgumentException::class.java) { PlayoutResponse.createFromUrls(urls, PlaybackType.Download) }
        assertThrows(NoSuchElementException::class.java) { PlayoutResponse.createFromUrls(emptyList()) }
        // A .txt manifest has no known format and is refused.
        assertThrows(IllegalArgumentException::class.java) { PlayoutResponse.createFromUrls(listOf("http://127.0.0.1:8099/vod/a.txt")) }
    }
}
