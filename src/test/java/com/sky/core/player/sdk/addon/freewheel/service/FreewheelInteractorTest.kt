package com.sky.core.player.sdk.addon.freewheel.service

import appconfig.AppConfiguration
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.util.URLUTF8Encoder
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.di.FreewheelServiceFactory
import com.sky.core.player.sdk.addon.di.PlatformAddonModule
import com.sky.core.player.sdk.addon.freewheel.FreewheelAdServer
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import freewheel.data.FreewheelRequestParams
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.singleton

/**
 * A FreeWheel ad request goes to a plain ad server on 127.0.0.1 through the add-on network layer;
 * its VMAP answer parses into ad breaks, and a quartile of a played ad is reported back to the
 * server once.
 */
class FreewheelInteractorTest {

    private val config = object : AddonConfig {
        override val userAgentString = "addon-test"
        override val appName = "test"
        override val appVersion = "1"
        override val appBundleId = "test"
        override val appBuildId = "1"
        override val playerVersion = "1"
        override val deviceLanguage = "en"
        override val sdkVersion = "1"
        override val platform = "test"
        override val deviceType = "test"
    }

    private lateinit var adServer: FreewheelAdServer
    private val base get() = adServer.base

    @Before
    fun startAdServer() { adServer = FreewheelAdServer() }

    @After
    fun stopAdServer() = adServer.close()

    // The add-on container as the SDK's add-on injector builds it: the platform network module,
    // the device context, the tracking interactor and the FreeWheel service factory.
    private fun freewheelService(): FreewheelInteractor {
        val di = DI {
            import(PlatformAddonModule().createAddonModule(config, AppConfiguration(false, "test", "GB", "key")))
            bind<AddonConfig>() with singleton { config }
            bind<TrackingInteractor>() with singleton { FreewheelTrackingInteractorImpl(instance(), instance()) }
            bind<FreewheelInteractor>() with factory { args: InteractorArgs -> FreewheelServiceFactory(this, args) }
        }
        return di.direct.factory<InteractorArgs, FreewheelInteractor>()(InteractorArgs(di))
    }

    private fun request() = FreewheelRequestParams(
        VideoAdsConfigurationResponse(baseUrlIpv4 = "$base/ads?", baseUrlIpv6 = "$base/ads?", globalParameters = mapOf("prof" to "test"), keyValues = emptyMap()),
        5_000L,
        URLUTF8Encoder()
    )

    @Test
    fun adRequestParsesIntoBreaksAndQuartileIsTrackedOnce() = runBlocking {
        val service = freewheelService()

        val payload = service.getAds(request())!!
        val breaks = FreewheelParserImpl(config).parseAds(payload, "video/mp4").first
        val ad = breaks.single().ads.single()
        assertEquals("mid-1", breaks.single().toAdBreak().identifier)
        assertEquals("$base/a1.mp4", ad.streamUrl)

        // The first quartile is sent once: a tracking event that went out is not sent again.
        service.trackAdEvent(ad, TrackingEvent2.FIRST_QUARTILE, 5_000L)
        service.trackAdEvent(ad, TrackingEvent2.FIRST_QUARTILE, 5_000L)
        assertEquals(listOf("/ads", "/track/q1"), adServer.requests.toList())
        assertTrue(ad.trackingEvents.single { it.eventType == TrackingEvent2.FIRST_QUARTILE }.isActive)
    }

    @Test
    fun adServerErrorReachesTheCaller() {
        adServer.adStatus = 500
        val error = assertThrows(NetworkException::class.java) { runBlocking { freewheelService().getAds(request()) } }
        assertEquals(500, error.statusCode)
    }
}
