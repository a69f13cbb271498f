/*
 * Reads SessionTrackingData through ClientDataDelegate, used as a Kotlin delegated property built
 * from a context and SessionMetadata. The wrapped context routes the delegate's system-service
 * lookup to Robolectric's connectivity manager. useWifi sets up that manager's active network, so
 * the network type in the result can be checked. The tests cover the fields taken from the ad
 * request context, the asset duration and its fallback, and the null result when there is no ad
 * request context.
 */
package com.sky.core.player.sdk.sessionController

import ads.tracking.NetworkType
import ads.tracking.SessionTrackingData
import android.content.Context
import android.content.ContextWrapper
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import org.robolectric.RuntimeEnvironment
import com.sky.core.player.addon.common.metadata.AvailabilityMetadata
import com.sky.core.player.addon.common.session.AddonName
import com.sky.core.player.sdk.data.AdRequestContext
import com.sky.core.player.sdk.data.SessionMetadata
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowNetworkCapabilities

@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class ClientDataDelegateTest {

    private val app: Context = RuntimeEnvironment.getApplication()

    // The delegate asks for the connectivity service under a hidden name; this context answers
    // every name with the connectivity manager, as the decoded name would.
    private val context = object : ContextWrapper(app) {
        override fun getSystemService(name: String): Any? =
            super.getSystemService(Context.CONNECTIVITY_SERVICE)
    }

    /**
     * Each field holds a distinct value, so each assertion ties one output field to one source
     * field.
     */
    private val adRequestContext = AdRequestContext(
        brand = "brand",
        coppaApplies = false,
        deviceAdvertisingId = "ad-id",
        deviceAdvertisingIdType = "aaid",
        deviceAdvertisingTrackingConsent = true,
        bingeCount = 2,
        isMiniPlayer = false,
        accountSegment = listOf("account"),
        contentSegment = listOf("content"),
        personaSegment = listOf("persona"),
        playlist = null,
        location = null,
        siteSection = "section",
        caid = "caid",
        fwVcid2 = "vcid2",
        fwCuratorId = "curator",
        callSign = "call-sign",
    )

    /**
     * With by, reading data calls the delegate's getValue, so each call builds a new delegate and
     * reads it once.
     */
    private fun read(metadata: SessionMetadata): SessionTrackingData? {
        val data by ClientDataDelegate(context, metadata)
        return data
    }

    /**
     * Adds the Wi-Fi transport to the active network's capabilities in Robolectric's shadow, so
     * the delegate's network check sees WIFI.
     */
    private fun useWifi() {
        val cm = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, capabilities)
    }

    @Test
    fun trackingDataCarriesTheAdRequestContextTheAssetDurationAndTheNetwork() {
        useWifi()
        val asset = AvailabilityMetadata().apply { durationInMilliseconds = 5_400_000L }
        // A property map with a null value; the test expects customProperties to equal it as
        // given.
        val properties = mapOf(AddonName.entries.first() to mapOf("k" to null))

        // !! fails the test if the delegate returns null even though an ad request context is
        // present.
        val data = read(SessionMetadata(asset, adRequestContext, analyticsCustomProperties = properties))!!

        assertEquals("brand", data.brand)
        assertEquals(5_400_000L, data.videoDurationInMillis)
        assertEquals("ad-id", data.deviceAdvertisingId)
        assertEquals(listOf("content"), data.contentSegment)
        assertEquals("curator", data.fwCuratorId)
        assertEquals("call-sign", data.callSign)
        assertEquals(properties, data.customProperties)
        assertEquals(NetworkType.WIFI, data.initialConnection)
    }

    @Test
    fun noAdRequestContextGivesNoTrackingData() {
        // Metadata without an AdRequestContext yields null rather than partial tracking data.
        assertNull(read(SessionMetadata(AvailabilityMetadata())))
    }

    @Test
    fun withoutAssetMetadataTheDurationFallsBackToTenMinutes() {
        // With null asset metadata, the duration is 600_000 ms, which is ten minutes.
        assertEquals(600_000L, read(SessionMetadata(null, adRequestContext))!!.videoDurationInMillis)
    }
}
