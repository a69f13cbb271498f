/*
 * Decodes a RalneTix tracking response with kotlinx.serialization and checks how an avail becomes
 * a VMAP ad break and then a player ad break. Seconds become milliseconds, the beacons of the
 * break and its ads are merged with duplicates dropped, and the break type follows the start: 90 s
 * gives a mid-roll, 0 s a pre-roll. A JSON template whose only parameter is the start time feeds
 * the decoding tests. A hand-built avail from a manifest marker and direct calls to
 * mergeTrackingEvents cover the rest, and a response that lacks a required field must fail to
 * decode.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import ads3.AdBreakType
import ads3.AdInsertionInfo
import ads3.AdInsertionType
import ads3.AdSource
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import ralnetix.toRalneTixAd
import strings.StringDecoder

/**
 * The RalneTix tracking response for a stream's ad markers becomes ad breaks carrying the beacons
 * the session fires.
 */
class RalneTixTrackingTest {

    /**
     * With ignoreUnknownKeys the decoder skips JSON keys the response classes do not declare,
     * instead of throwing on them.
     */
    private val json = Json { ignoreUnknownKeys = true }
    /**
     * The event-type texts come from StringDecoder, so the JSON carries the same text the mapping
     * reads; the assertions expect them to map to ADVERT_IMPRESSION and BREAK_START.
     */
    private val impression = StringDecoder.decode(36002)
    private val breakStart = StringDecoder.decode(36001)

    /**
     * One avail holds two ads. The second starts 15.5 s after the first, so with a start of 90.0
     * the ads sit at 90.0 and 105.5 and together fill the 30 s avail. The first ad lists the same
     * impression URL twice.
     */
    private fun trackingResponse(startTimeInSeconds: Double) = """
        {
          "avails": [{
            "availId": "avail-1",
            "durationInSeconds": 30.0,
            "startTime": "PT1M30S",
            "startTimeInSeconds": $startTimeInSeconds,
            "adBreakTrackingEvents": [
              {"eventType": "$breakStart", "beaconUrls": ["http://127.0.0.1/break-start"]}
            ],
            "nonLinearAdsList": [],
            "ads": [{
              "adId": "ad-1",
              "vastAdId": "vast-1",
              "startTimeInSeconds": $startTimeInSeconds,
              "durationInSeconds": 15.5,
              "adTitle": "First ad",
              "mediaFile": "http://127.0.0.1/ad-1.mp4",
              "trackingEvents": [
                {"eventType": "$impression", "beaconUrls": ["http://127.0.0.1/imp-1", "http://127.0.0.1/imp-1"]}
              ]
            }, {
              "adId": "ad-2",
              "vastAdId": "vast-2",
              "startTimeInSeconds": ${startTimeInSeconds + 15.5},
              "durationInSeconds": 14.5,
              "trackingEvents": [
                {"eventType": "$impression", "beaconUrls": ["http://127.0.0.1/imp-2"]}
              ]
            }]
          }],
          "nonLinearAvails": []
        }
    """.trimIndent()

    @Test
    fun trackingResponseBecomesAdBreakWithItsBeacons() {
        val response = json.decodeFromString(RalneTixTrackingResponse.serializer(), trackingResponse(90.0))

        val vmapBreak = response.avails.single().toAdBreak(platformName = "android")

        assertEquals("avail-1", vmapBreak.identifier)
        // 90.0 s × 1000 gives 90_000 ms, and the 30.0 s avail gives 30_000 ms.
        assertEquals(90_000L, vmapBreak.startTime)
        assertEquals(30_000L, vmapBreak.totalDuration)
        // The non-zero start gives a mid-roll; the zero-start avail in the next test gives a
        // pre-roll.
        assertEquals(AdBreakType.MidRoll, vmapBreak.positionWithinStream?.type)
        // The repeated impression beacon of the first ad is sent once.
        assertEquals(
            listOf(
                "http://127.0.0.1/break-start" to TrackingEvent2.BREAK_START,
                "http://127.0.0.1/imp-2" to TrackingEvent2.ADVERT_IMPRESSION,
                "http://127.0.0.1/imp-1" to TrackingEvent2.ADVERT_IMPRESSION
            ),
            vmapBreak.trackingEvents.map { it.url to it.eventType }
        )

        // Conversion keeps ad order and takes each ad's identifier from its vastAdId, not its
        // adId.
        val adBreak = vmapBreak.toAdBreak(AdInsertionInfo(AdInsertionType.SSAI, AdSource.RalneTix))
        assertEquals(listOf("vast-1", "vast-2"), adBreak.ads.map { it.identifier })
        // 15.5 s and 14.5 s become 15_500 and 14_500 ms.
        assertEquals(listOf(15_500L, 14_500L), adBreak.ads.map { it.duration })
        assertEquals(listOf(0, 1), adBreak.ads.map { it.positionWithinAdBreak?.index })
    }

    @Test
    fun manifestAdMarkersJoinTheBreakAndItsBreakBeacons() {
        // The marker carries no timing of its own; toRalneTixAd supplies a 0 s start and a 10 s
        // duration.
        val marker = RalneTixManifestAd(
            scheme = "urn:test",
            creativeId = "creative-1",
            adId = "ad-1",
            adType = "linear",
            trackingUri = "http://127.0.0.1/tracking",
            customVastData = null
        )
        val avail = RalneTixAvail(
            ads = listOf(marker.toRalneTixAd(startTimeSeconds = 0.0, durationSeconds = 10.0)),
            adBreakTrackingEvents = listOf(
                RalneTixAdBreakTrackingEvent(breakStart, listOf("http://127.0.0.1/break-start"))
            ),
            nonLinearAdsList = emptyList(),
            availId = "avail-0",
            durationInSeconds = 10.0,
            startTime = "PT0S",
            startTimeInSeconds = 0.0
        )

        // The ad below keeps the marker's adId and creativeId when vastIdOverride is true.
        val vmapBreak = avail.toAdBreak(platformName = "android", vastIdOverride = true)

        assertEquals(AdBreakType.PreRoll, vmapBreak.positionWithinStream?.type)
        // Only the break-level beacon is listed; the marker's trackingUri does not appear among
        // the break's beacons.
        assertEquals(listOf("http://127.0.0.1/break-start"), vmapBreak.trackingEvents.map { it.url })
        assertEquals("ad-1", vmapBreak.ads.single().adId)
        assertEquals("creative-1", vmapBreak.ads.single().creativeId)
    }

    @Test
    fun trackingEventsAreDeduplicatedByUrlAndTypeOnly() {
        // Three events share URL a: impression twice and break start once.
        val first = RalneTixAdBreakTrackingEvent(impression, listOf("http://127.0.0.1/a", "http://127.0.0.1/b"))
        val second = RalneTixAdBreakTrackingEvent(breakStart, listOf("http://127.0.0.1/a"))
        val again = RalneTixAdBreakTrackingEvent(impression, listOf("http://127.0.0.1/a"))

        // Merging keeps one entry per URL and event type. So a/impression appears once, a/break
        // start stays as its own entry, and b/impression is kept.
        val merged = RalneTixAvail.mergeTrackingEvents(first.trackingBeacons, second.trackingBeacons + again.trackingBeacons)

        assertEquals(
            listOf(
                "http://127.0.0.1/a" to TrackingEvent2.ADVERT_IMPRESSION,
                "http://127.0.0.1/a" to TrackingEvent2.BREAK_START,
                "http://127.0.0.1/b" to TrackingEvent2.ADVERT_IMPRESSION
            ),
            merged.map { it.url to it.eventType }
        )
        // With no beacons at all the merge gives an empty list rather than failing.
        assertTrue(RalneTixAvail.mergeTrackingEvents(emptyList()).isEmpty())
    }

    @Test
    fun trackingResponseWithoutItsAvailIdIsRejected() {
        // Removing the availId key from an otherwise valid response leaves a required field
        // absent, which decoding reports as a SerializationException.
        val malformed = trackingResponse(90.0).replace("\"availId\": \"avail-1\",", "")

        assertThrows(SerializationException::class.java) {
            json.decodeFromString(RalneTixTrackingResponse.serializer(), malformed)
        }
    }
}
