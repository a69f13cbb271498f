/*
 * Checks how the app's playouts and session items map to and from the common form that add-ons
 * receive. A VOD playout made from a URL is enriched with copy, mapped with toPlayoutContent and
 * checked field by field, while a download mapping drops ad settings and turns a resumed session
 * into a modified one. toPlaybackSession maps back to the playout kind the session item asks for,
 * and toPlayoutItem names the asset for each kind of item. Each test builds its own objects; the
 * tests share only the two URL constants.
 */
package app.download

import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.UrlSessionItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import com.sky.core.player.addon.common.playout.DrmType as CommonDrmType

/** A playout and the session's item as the add-ons receive them, in their common form. */
class CommonMappersTest {

    /**
     * The .mpd ending is what the first test expects to come out as the DASH transport.
     */
    private val url = "http://127.0.0.1:8099/vod/a.mpd"
    private val licence = "http://127.0.0.1:8099/licence"

    @Test
    fun `a VOD playout reaches the add-ons with its stream, licence, endpoints, rating, bookmark and ad settings`() {
        // The factory's result is cast to VodPlayout so copy can add the rating, bookmark and ad
        // settings that a URL alone does not give.
        val playout = (PlayoutResponse.createFromUrl(url, PlaybackType.VOD, DrmType.Widevine, licence) as VodPlayout).copy(
            rating = "15",
            bookmark = PlaybackConfig.SeekPosition(42_000L),
            adInstructions = PlaybackConfig.AdSettings(daiPreRollEnabled = true),
        )

        // Mapped as VOD, so the ad settings are kept, unlike the download mapping in the next
        // test.
        val common = playout.toPlayoutContent(PlaybackType.VOD)

        assertEquals(CommonPlaybackType.Vod, common.playbackType)
        assertEquals(url, common.session.streamUrl)
        assertEquals(CommonDrmType.Widevine, common.protection!!.type)
        assertEquals(licence, common.protection!!.licenceAcquisitionUrl)
        // A single URL gives exactly one endpoint, carrying that same URL.
        assertEquals(listOf(url), common.asset!!.endpoints.map { it.url })
        assertEquals(PlaybackConfig.ManifestFormat.DASH.name, common.asset!!.format.transport)
        assertEquals("15", common.rating)
        assertEquals(42_000L, common.bookmark!!.positionMS)
        // An ad setting the playout leaves unset is not enabled.
        assertEquals(true, common.adInstructions!!.daiPreRollEnabled)
        // daiMidRollEnabled was never given, so its default reaches the add-ons as false.
        assertEquals(false, common.adInstructions!!.daiMidRollEnabled)
    }

    @Test
    fun `mapped as a download the playout drops its ad settings, and a resumed session keeps its original as a simple one`() {
        // An active session as the original; after mapping it has to come back as a simple session
        // with the same stream URL and a null ads URL.
        val original = PlaybackConfig.StreamSession.ActiveSession(streamUrl = url, adsUrl = null)
        val playout = VodPlayout(
            session = PlaybackConfig.StreamSession.ResumedSession(
                streamUrl = "http://127.0.0.1:8099/vod/resumed.mpd",
                adsUrl = null,
                originalSession = original,
                resultCode = 206,
            ),
            protection = PlaybackConfig.LicenseRequest(type = DrmType.VGC, licenceToken = "t", userId = "u"),
            adInstructions = PlaybackConfig.AdSettings(daiPreRollEnabled = true, daiMidRollEnabled = true),
        )

        // Mapped as a download, so adInstructions comes out null even though both ad flags were
        // set to true.
        val common = playout.toPlayoutContent(PlaybackType.Download)

        assertEquals(CommonPlaybackType.Download, common.playbackType)
        assertNull(common.adInstructions)
        assertEquals(CommonDrmType.VGC, common.protection!!.type)
        // The cast fails if a resumed session maps to any other session kind. Its stream URL is
        // the resumed one, not the original's.
        val session = common.session as CommonPlayoutResponseData.PlayoutSession.ModifiedSession
        assertEquals("http://127.0.0.1:8099/vod/resumed.mpd", session.streamUrl)
        assertEquals(CommonPlayoutResponseData.PlayoutSession.SimpleSession(url, null), session.originalSession)
        // The result code passes through unchanged.
        assertEquals(206, session.resultCode)
        // A playout without ad settings gives none for a VOD either.
        assertNull(playout.copy(adInstructions = null).toPlayoutContent(PlaybackType.VOD).adInstructions)
    }

    @Test
    fun `the add-ons' playout comes back as the playout kind the session item asks for`() {
        val vod = (PlayoutResponse.createFromUrl(url, PlaybackType.VOD, DrmType.PlayReady, licence) as VodPlayout).copy(
            rating = "12",
            bookmark = PlaybackConfig.SeekPosition(7_000L),
            adInstructions = PlaybackConfig.AdSettings(daiPreRollEnabled = false, daiMidRollEnabled = true),
        )
        val common = vod.toPlayoutContent(PlaybackType.VOD)

        // Mapping back with a VOD URL item gives a playout equal to the original, so no field is
        // lost in either direction.
        assertEquals(vod, common.toPlaybackSession(UrlSessionItem(listOf(url), PlaybackType.VOD)))

        // The same common playout, asked for by a Linear item, becomes a LinearPlayout with the
        // same session and DRM type.
        val linear = common.toPlaybackSession(UrlSessionItem(listOf(url), PlaybackType.Linear))
        assertTrue(linear is LinearPlayout)
        assertEquals(vod.session, linear.session)
        assertEquals(DrmType.PlayReady, linear.protection.type)

        // A download takes its record and offline data from the downloaded item, and no ad settings.
        val item = DownloadItem("title-3").also { it.offlineMetaData = hashMapOf("keys" to "k1") }
        // The record id and offline data come from the DownloadSessionItem and the 7 000 ms
        // bookmark comes from the playout. The ad settings are dropped even though mid-roll was
        // enabled.
        val download = common.toPlaybackSession(DownloadSessionItem(recordId = 9L, item = item)) as DownloadRequest
        assertEquals(9L, download.recordId)
        assertEquals(hashMapOf("keys" to "k1"), download.offlineData)
        assertEquals(7_000L, download.bookmark!!.positionMS)
        assertNull(download.adInstructions)
    }

    @Test
    fun `each kind of session item names its asset for the add-ons`() {
        val urlItem = UrlSessionItem(manifestUrls = listOf(url, "http://127.0.0.1:8099/vod/b.mpd"), assetType = PlaybackType.Clip)
        // With two manifest URLs the item is named after the first.
        assertEquals(url, urlItem.toPlayoutItem().identifier)
        assertEquals(CommonPlaybackType.Clip, urlItem.toPlayoutItem().assetType)

        val request = ContentPlaybackRequest(contentId = "title-1", providerVariantId = "variant-1", assetType = PlaybackType.VOD)
        val asset = request.toPlayoutItem()
        assertEquals("title-1", asset.identifier)
        assertEquals("variant-1", asset.providerVariantId)
        assertEquals(CommonPlaybackType.Vod, asset.assetType)

        // A downloaded item is a download whatever it was bought as.
        val download = DownloadSessionItem(recordId = 1L, item = DownloadItem("title-2")).toPlayoutItem()
        assertEquals("title-2", download.identifier)
        assertEquals(CommonPlaybackType.Download, download.assetType)
        assertTrue(download.providerVariantId == null)
    }
}
