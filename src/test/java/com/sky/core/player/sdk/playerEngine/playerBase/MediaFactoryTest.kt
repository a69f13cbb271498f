/*
 * Tests the media factory, which builds the engine source for a playout and keeps the playout's
 * other endpoints as fallbacks. One factory is shared by all the calls in a test, so the fallbacks
 * saved by createSourceFromResponse are the ones that takeNextSource hands out later. The playout
 * helper builds a VOD response from its first URL and then replaces the asset with the given
 * endpoints and transport. The tests cover the source type and its manifest, the order and
 * exhaustion of the fallbacks, the refusal of an unknown transport, and a playout without an asset
 * clearing the fallbacks of the one before it.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import app.download.PlaybackConfig
import app.download.PlayoutResponse
import app.download.VodPlayout
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.source.dash.DashManifestRequest
import com.comcast.helio.source.hls.HlsAdBreakSource
import androidx.media3.datasource.cache.CacheDataSource
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import strings.StringDecoder

/**
 * The media factory builds the engine's source for a playout by its stream format, and keeps the
 * playout's other endpoints as fallbacks, tried once each in order of priority.
 */
class MediaFactoryTest {

    /**
     * The factory is built from two plain CacheDataSource factories.
     */
    private val factory = MediaFactory(CacheDataSource.Factory(), CacheDataSource.Factory())
    private val components = DefaultPlayerFactory(PlayerConfig())

    /** A VOD playout of [transport] at [endpoints] (url to priority); the first is the active one. */
    private fun playout(transport: String, vararg endpoints: Pair<String, Int>): PlayoutResponse =
        (PlayoutResponse.createFromUrl(endpoints.first().first) as VodPlayout).copy(
            asset = PlaybackConfig.EndpointConfig(
                endpoints = endpoints.map { (url, priority) -> PlaybackConfig.Endpoint(url = url, name = url, priority = priority) },
                format = PlaybackConfig.StreamFormat(transport = transport),
            )
        )

    @Test
    fun buildsTheSourceForTheFormatAndFallsBackThroughTheOtherEndpointsByPriority() {
        val hls = StringDecoder.decode(3512) // the playout's name for HLS
        val response = playout(hls, "http://127.0.0.1/a.m3u8" to 5, "http://127.0.0.1/b.m3u8" to 2, "http://127.0.0.1/c.m3u8" to 1)

        // The first endpoint, a with priority 5, becomes the active source. The assertions show it
        // is not kept as a fallback.
        val source = factory.createSourceFromResponse(components, response)
        assertTrue(source is HlsAdBreakSource)
        assertEquals("http://127.0.0.1/a.m3u8", source.manifest)

        // The fallbacks come out lowest priority number first. From the priorities 5, 2 and 1,
        // with a active, c (priority 1) comes before b (priority 2). Each result pairs the
        // endpoint with a source built for its URL.
        val first = factory.takeNextSource(components)!!
        assertEquals("http://127.0.0.1/c.m3u8", first.first.url)
        assertEquals("http://127.0.0.1/c.m3u8", first.second.manifest)
        assertEquals("http://127.0.0.1/b.m3u8", factory.takeNextSource(components)!!.first.url)
        // Each fallback is handed out once, so after c and b have been taken the factory returns
        // null.
        assertNull(factory.takeNextSource(components))

        // A DASH playout's source is a DASH manifest request.
        val dash = factory.createSourceFromResponse(components, playout(StringDecoder.decode(3514), "http://127.0.0.1/a.mpd" to 1))
        assertEquals(DashManifestRequest("http://127.0.0.1/a.mpd"), dash)
    }

    @Test(expected = IllegalArgumentException::class)
    fun aFormatItCannotPlayIsRefused() {
        // An unknown transport name must throw IllegalArgumentException, which is the exception
        // this test expects.
        factory.createSourceFromResponse(components, playout("unknown", "http://127.0.0.1/a.xyz" to 1))
    }

    @Test
    fun aPlayoutWithoutEndpointsLeavesNoneOfTheEarlierPlayoutsFallbacks() {
        factory.createSourceFromResponse(components, playout(StringDecoder.decode(3512), "http://127.0.0.1/a.m3u8" to 5, "http://127.0.0.1/b.m3u8" to 2))
        // The asset is null, so this playout has no endpoints and no format.
        val bare = (PlayoutResponse.createFromUrl("http://127.0.0.1/d.m3u8") as VodPlayout).copy(asset = null)
        // runCatching swallows anything the bare playout throws. The test only needs the earlier
        // fallbacks, a and b, to be gone afterwards.
        runCatching { factory.createSourceFromResponse(components, bare) }
        assertNull(factory.takeNextSource(components))
    }
}
