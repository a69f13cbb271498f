/*
 * Runs the provider's prefetchSession for a VOD request against a store server started for each
 * test, whose port is published as the "store.port" system property and restored afterwards. Both
 * callback branches complete the same future, so each test waits on it for either the playout or
 * the error and casts the result to the type it expects. Hardware capabilities come from a proxy
 * that answers only three lookups.
 */
package com.sky.core.player.sdk.ovpService

import app.download.VodPlayout
import app.error.ServiceException
import com.sky.core.player.sdk.common.HdrType
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.VideoFormat
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.ContentPlaybackRequest
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.util.HardwareCapabilities
import java.io.File
import java.lang.reflect.Proxy
import java.util.concurrent.CompletableFuture
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StoreServer

/**
 * The SDK's OVP integration over the playout-service client against the local store server: a VOD
 * session's playout is mapped onto the SDK's playout, a refusal onto a service error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DefaultOVPIntegrationProviderImplTest {
    private lateinit var server: StoreServer
    /**
     * The property's value from before the test, so stopServer can put it back, or clear the
     * property when there was none.
     */
    private var oldPort: String? = null

    /**
     * Gives an HD DRM level, SDR only and no DRM types; any other method called on it throws
     * UnsupportedOperationException naming that method.
     */
    private val capabilities = Proxy.newProxyInstance(
        HardwareCapabilities::class.java.classLoader,
        arrayOf(HardwareCapabilities::class.java)
    ) { _, method, _ ->
        when (method.name) {
            "getDrmHdcpLevel" -> VideoFormat.HD_FORMAT
            "getHdrTypes" -> listOf(HdrType.SDR)
            "getSupportedDrmTypes" -> emptySet<Any>()
            else -> throw UnsupportedOperationException(method.name)
        }
    } as HardwareCapabilities

    @Before
    fun startServer() {
        // Port 0 is handed to the server, and the port it actually listens on is read back with
        // port().
        server = StoreServer.start(File(StoreServer.findRoot().path), 0)
        // setProperty returns the value it replaced, which is null when the property was unset.
        oldPort = System.setProperty("store.port", server.port().toString())
    }

    @After
    fun stopServer() {
        server.stop()
        // Restores the earlier value, or removes the property when this test was the one that set
        // it.
        oldPort?.let { System.setProperty("store.port", it) } ?: System.clearProperty("store.port")
    }

    /**
     * Returns Any because success and error complete the same future; a cast to the wrong type in
     * a test shows the other outcome arrived.
     */
    private fun vodSession(contentId: String): Any {
        val answer = CompletableFuture<Any>()
        DefaultOVPIntegrationProviderImpl().prefetchSession(
            ContentPlaybackRequest(contentId = contentId, assetType = PlaybackType.VOD),
            SessionMetadata(),
            null,
            false,
            SingleShotCallback(onSuccess = { answer.complete(it) }, onError = { answer.complete(it) }),
            capabilities
        )
        // Waits ten seconds at most; a callback that never fires makes get throw a
        // TimeoutException.
        return answer.get(10, TimeUnit.SECONDS)
    }

    @Test
    fun vodSessionOfAnOwnedTitleGivesItsPlayout() {
        val playout = vodSession("m-1001") as VodPlayout
        assertEquals("m-1001", playout.contentId)
        assertTrue(playout.session.streamUrl.endsWith("/media/m-1001.mp4"))
        assertEquals(DrmType.None, playout.protection.type)
        assertEquals("DASH", playout.asset!!.format.transport)
        assertTrue(playout.heartbeat!!.url.endsWith("/api/playout/heartbeat"))
    }

    @Test
    fun refusedPlayoutReachesTheCallbackAsServiceError() {
        // m-1002 is the title the server refuses, with a 403 and its own status code.
        val error = vodSession("m-1002") as ServiceException
        assertEquals("OVP_00306", error.statusCode)
        assertEquals(403, error.httpErrorCode)
    }
}
