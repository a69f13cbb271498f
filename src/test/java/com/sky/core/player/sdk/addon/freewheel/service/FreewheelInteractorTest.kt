package com.sky.core.player.sdk.addon.freewheel.service

import appconfig.AppConfiguration
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.util.URLUTF8Encoder
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.di.FreewheelServiceFactory
import com.sky.core.player.sdk.addon.di.PlatformAddonModule
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import com.sun.net.httpserver.HttpServer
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
import strings.StringDecoder
import java.net.InetSocketAddress
import java.util.Collections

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

    private lateinit var server: HttpServer
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    private var adStatus = 200
    private lateinit var base: String

    private fun d(n: Int) = StringDecoder.decode(n)
    private val sep = cl.i_2.a(9289)

    private fun event(tag: Int, type: Int, url: String) = "<${d(tag)} ${d(5568)}=\"${d(type)}\">$url</${d(tag)}>"

    // One mid-roll break with one 15 s VAST ad and its quartile tracking, as FreeWheel answers it
    private fun vmap() = """
        <${d(5558)}>
          <${d(5562)} ${d(5563)}="${d(5565)}" ${d(5492)}="${d(5494)}" ${d(5511)}="mid-1" ${d(5514)}="00${sep}01${sep}30">
            <${d(5515)} ${d(5516)}="1" ${d(5517)}="true"><${d(5519)}><${d(5520)}>
              <${d(5521)} ${d(5572)}="a1" ${d(5573)}="1"><${d(5574)}>
                <${d(5575)}>FreeWheel</${d(5575)}>
                <${d(5576)}>Ad a1</${d(5576)}>
                <${d(5579)}><${d(5580)} ${d(5499)}="creative-a1" ${d(5500)}="creative-ad-a1">
                  <${d(5501)}>
                    <${d(5502)}>00${sep}00${sep}15</${d(5502)}>
                    <${d(5504)}>
                      ${event(5505, 36000, "$base/track/q1")}
                      ${event(5505, 36012, "$base/track/mid")}
                    </${d(5504)}>
                    <${d(5507)}><${d(5508)} ${d(5529)}="video/mp4">$base/a1.mp4</${d(5508)}></${d(5507)}>
                  </${d(5501)}>
                </${d(5580)}></${d(5579)}>
              </${d(5574)}></${d(5521)}>
            </${d(5520)}></${d(5519)}></${d(5515)}>
          </${d(5562)}>
        </${d(5558)}>
    """

    @Before
    fun startAdServer() {
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            val body = if (exchange.requestURI.path.startsWith("/ads")) vmap().toByteArray() else ByteArray(0)
            val status = if (exchange.requestURI.path.startsWith("/ads")) adStatus else 200
            exchange.sendResponseHeaders(status, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        server.start()
        base = "http://127.0.0.1:${server.address.port}"
    }

    @After
    fun stopAdServer() = server.stop(0)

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
        assertEquals(listOf("/ads", "/track/q1"), requests.toList())
        assertTrue(ad.trackingEvents.single { it.eventType == TrackingEvent2.FIRST_QUARTILE }.isActive)
    }

    @Test
    fun adServerErrorReachesTheCaller() {
        adStatus = 500
        val error = assertThrows(NetworkException::class.java) { runBlocking { freewheelService().getAds(request()) } }
        assertEquals(500, error.statusCode)
    }
}
