package com.sky.core.player.sdk.addon.ralneTix.network

import app.ads.RequestConfig
import appconfig.AppConfiguration
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.sdk.addon.di.PlatformAddonModule
import com.sky.core.player.sdk.addon.freewheel.service.FreewheelTrackingInteractorImpl
import com.sky.core.player.sdk.addon.networkLayer.NetworkException
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import com.sun.net.httpserver.HttpServer
import io.ktor.http.HttpMethod
import kotlinx.coroutines.runBlocking
import kotlinx.serialization.SerializationException
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Test
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.instance
import org.kodein.di.singleton
import strings.StringDecoder
import java.net.InetSocketAddress
import java.util.Collections

/**
 * The RalneTix tracking response is fetched from the ad server on 127.0.0.1, its avail becomes the
 * ad break for the stream's markers, and the break's beacon goes back to the server when it starts.
 */
class RalneTixNetworkServiceImplTest {

    /**
     * Synchronised because the server's handler thread adds paths while the test thread reads
     * them; toList takes a snapshot for the assertion.
     */
    private val requests: MutableList<String> = Collections.synchronizedList(mutableListOf())
    /**
     * Read by the handler on every /tracking request, so a test must set it before fetching.
     */
    private var trackingBody = ""
    /**
     * Port 0 lets the system pick a free port, and the context "/" catches every path not given a
     * more specific context.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/") { exchange ->
            requests.add(exchange.requestURI.path)
            val body = if (exchange.requestURI.path == "/tracking") trackingBody.toByteArray() else ByteArray(0)
            // Only /missing gets 404; any other path gets 200. A length of -1 tells HttpServer
            // that no body follows.
            exchange.sendResponseHeaders(if (exchange.requestURI.path == "/missing") 404 else 200, if (body.isEmpty()) -1 else body.size.toLong())
            if (body.isNotEmpty()) exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        start()
    }
    private val base = "http://127.0.0.1:${server.address.port}"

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

    /**
     * AddonConfig is bound here as a singleton of the test config, alongside the bindings imported
     * from the module.
     */
    private val service: RalneTixService = DI {
        import(PlatformAddonModule().createAddonModule(config, AppConfiguration(false, "test", "GB", "key")))
        bind<AddonConfig>() with singleton { config }
    }.direct.let { di ->
        val sender = di.instance<RequestSender>()
        RalneTixNetworkServiceImpl(sender, FreewheelTrackingInteractorImpl(sender, config))
    }

    /**
     * The beacon URLs point back at this server, so every beacon the service sends shows up in
     * requests.
     */
    private fun tracking() = """
        {"avails": [{
          "availId": "avail-1", "durationInSeconds": 15.0, "startTime": "PT1M30S", "startTimeInSeconds": 90.0,
          "adBreakTrackingEvents": [{"eventType": "${StringDecoder.decode(36001)}", "beaconUrls": ["$base/break-start"]}],
          "nonLinearAdsList": [],
          "ads": [{"adId": "ad-1", "vastAdId": "vast-1", "startTimeInSeconds": 90.0, "durationInSeconds": 15.0,
                   "trackingEvents": [{"eventType": "${StringDecoder.decode(36002)}", "beaconUrls": ["$base/impression"]}]}]
        }], "nonLinearAvails": []}
    """

    /**
     * Stops the server after each test so its port is freed; a delay of 0 waits for no open
     * exchange.
     */
    @After
    fun stop() = server.stop(0)

    @Test
    fun trackingResponseBecomesTheBreakWhoseBeaconIsSentOnStart() = runBlocking {
        trackingBody = tracking()
        val vmapBreak = service.fetchTrackingResponse("$base/tracking").avails.single().toAdBreak(platformName = "android")
        assertEquals("avail-1", vmapBreak.identifier)
        assertEquals(90_000L, vmapBreak.startTime)

        // The same BREAK_START is sent twice, yet the server sees /break-start only once, so the
        // second send for that break and event makes no request. The ad's /impression beacon is
        // never requested by a break event.
        service.sendAdBreakTracking(vmapBreak, TrackingEvent2.BREAK_START, 5_000L)
        service.sendAdBreakTracking(vmapBreak, TrackingEvent2.BREAK_START, 5_000L)
        assertEquals(listOf("/tracking", "/break-start"), requests.toList())
    }

    @Test
    fun missingOrMalformedTrackingIsRaised() {
        // A 404 surfaces as a NetworkException carrying the status code.
        val missing = assertThrows(NetworkException::class.java) { runBlocking { service.fetchTrackingResponse("$base/missing") } }
        assertEquals(404, missing.statusCode)
        // A response that is not the tracking document fails inside the response task.
        trackingBody = "{\"avails\": [{\"availId\": 1"
        // Truncated JSON reaches the caller as a NetworkException, not as the
        // SerializationException the decoder raises.
        assertThrows(NetworkException::class.java) { runBlocking { service.fetchTrackingResponse("$base/tracking") } }
    }

    @Test
    fun bootstrapByGetSendsItsQuery() = runBlocking {
        // Set by the handler on the server thread and read after fetchBootstrap returns.
        var query: String? = null
        // HttpServer routes a request to the longest matching context, so the bootstrap request
        // lands here and is not added to requests.
        server.createContext("/bootstrap") { exchange ->
            query = exchange.requestURI.query
            val body = """{"manifestUrl": "$base/manifest", "trackingUrl": "$base/tracking"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        // The trackingUrl of the bootstrap response is read back unchanged.
        val bootstrap = service.fetchBootstrap("$base/bootstrap", RequestConfig(emptyMap(), HttpMethod.Get), disablePreInit = true)
        assertEquals("$base/tracking", bootstrap.trackingUrl)
        // The pre-initialisation switch goes in the query.
        assertEquals("${StringDecoder.a(34006)}=${StringDecoder.a(34007)}", query)
    }

    @Test
    fun bootstrapSendsTheHeadersOfItsConfig() = runBlocking {
        var authorization: String? = null
        // JUnit builds a new instance, and so a new server, for each test, so registering
        // /bootstrap again does not clash with the other test.
        server.createContext("/bootstrap") { exchange ->
            authorization = exchange.requestHeaders.getFirst("Authorization")
            val body = """{"manifestUrl": "$base/manifest", "trackingUrl": "$base/tracking"}""".toByteArray()
            exchange.sendResponseHeaders(200, body.size.toLong())
            exchange.responseBody.use { it.write(body) }
            exchange.close()
        }
        // Headers given in RequestConfig reach the server unchanged; disablePreInit is false here.
        service.fetchBootstrap("$base/bootstrap", RequestConfig(emptyMap(), HttpMethod.Get, mapOf("Authorization" to "key-1")), disablePreInit = false)
        assertEquals("key-1", authorization)
    }
}
