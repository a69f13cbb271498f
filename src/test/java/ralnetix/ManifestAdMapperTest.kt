/*
 * Checks the two-step mapping of a manifest ad marker: toRalneTixAd with start and duration in
 * seconds, then toMetadata with a pod position, then toAdData.
 */
package ralnetix

import ads3.AdBreakType
import ads3.AdPodPosition
import com.sky.core.player.sdk.addon.ralneTix.analytics.models.RalneTixManifestAd
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

/** A manifest's ad marker becomes a RalneTix ad, and that ad the ad data the add-ons report. */
class ManifestAdMapperTest {

    @Test
    fun manifestAdBecomesAdData() {
        val marker = RalneTixManifestAd(
            scheme = "urn:test",
            creativeId = "creative-1",
            adId = "ad-1",
            adType = "linear",
            trackingUri = "http://127.0.0.1/tracking",
            customVastData = null
        )
        val ad = marker.toRalneTixAd(startTimeSeconds = 90.0, durationSeconds = 15.5)

        assertEquals("ad-1", ad.adId)
        // The marker's adId fills both the ad id and the VAST ad id.
        assertEquals("ad-1", ad.vastAdId)
        assertEquals("creative-1", ad.creativeId)
        assertTrue(ad.trackingEvents.isEmpty())

        val position = AdPodPosition(0, 1, AdBreakType.MidRoll)
        val adData = ad.toMetadata(position, "test").toAdData()
        assertEquals("ad-1", adData.identifier)
        // A duration of 15.5 seconds comes out as 15,500 milliseconds.
        assertEquals(15_500L, adData.duration)
        assertEquals("creative-1", adData.creativeId)
        // The pod position given to toMetadata comes through unchanged.
        assertEquals(position, adData.positionWithinAdBreak)
    }
}
