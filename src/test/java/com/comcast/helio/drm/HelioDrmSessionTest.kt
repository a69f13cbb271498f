/*
 * Tests the DRM path in two ways. The first builds a session manager from
 * HelioDrmSessionManagerProvider with a device DRM of the test's own that returns a fixed key
 * request. Its licence callback points at an in-process HTTP server that answers 403. The test
 * acquires a session for a Widevine-tagged AAC format, waits for the error state, and checks the
 * request count, the body sent and the wrapped HTTP error. The second test uses a shadow of
 * MediaDrm that logs property writes, recording what Widevine's ensureSecurityLevel writes and
 * checking that a media DRM created with software key decoding forced writes the same.
 */
package com.comcast.helio.drm

import android.media.MediaDrm
import android.os.Looper
import android.os.PersistableBundle
import androidx.media3.common.C
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.common.MediaItem
import androidx.media3.common.MimeTypes
import androidx.media3.datasource.DefaultHttpDataSource
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.analytics.PlayerId
import androidx.media3.exoplayer.drm.DrmSession
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.FrameworkCryptoConfig
import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import androidx.media3.exoplayer.drm.HttpMediaDrmCallback
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import java.time.Duration
import java.util.Collections
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * A DRM session from the engine's session manager provider asks a local licence server for keys;
 * the stand-in server refuses every licence, so the session retries as the DRM rule allows and
 * then fails.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class HelioDrmSessionTest {

    /**
     * The bytes the device DRM returns as its key request; the last licence request body must
     * equal them.
     */
    private val keyRequest = byteArrayOf(1, 2, 3, 4)
    /**
     * Synchronized because the server's handler adds to it on the server's thread while the test
     * thread reads it.
     */
    private val licenceRequests: MutableList<ByteArray> = Collections.synchronizedList(mutableListOf())

    /**
     * Port 0 lets the system pick a free port; a backlog of 0 uses the system default.
     */
    private val licenceServer = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0).apply {
        createContext("/licence") { exchange ->
            licenceRequests += exchange.requestBody.readBytes()
            // A length of -1 sends the status with no response body.
            exchange.sendResponseHeaders(403, -1) // the stand-in licence server refuses
            exchange.close()
        }
        start()
    }
    /**
     * The port is read from the bound address, so the URL follows whatever port the system chose.
     */
    private val licenceUrl = "http://127.0.0.1:${licenceServer.address.port}/licence"

    /**
     * stop(0) closes the server without waiting for open exchanges to finish.
     */
    @After
    fun stopServer() = licenceServer.stop(0)

    /** A device DRM that opens sessions and hands out a fixed key request. */
    private inner class DeviceDrm : ExoMediaDrm {
        override fun setOnEventListener(listener: ExoMediaDrm.OnEventListener?) {}
        override fun setOnKeyStatusChangeListener(listener: ExoMediaDrm.OnKeyStatusChangeListener?) {}
        override fun setOnExpirationUpdateListener(listener: ExoMediaDrm.OnExpirationUpdateListener?) {}
        override fun openSession(): ByteArray = byteArrayOf(9)
        override fun closeSession(sessionId: ByteArray) {}
        override fun getKeyRequest(scope: ByteArray, schemeDatas: MutableList<DrmInitData.SchemeData>?, keyType: Int, optionalParameters: HashMap<String, String>?) =
            ExoMediaDrm.KeyRequest(keyRequest, "")
        override fun provideKeyResponse(scope: ByteArray, response: ByteArray): ByteArray? = null
        override fun getProvisionRequest() = ExoMediaDrm.ProvisionRequest(ByteArray(0), "")
        override fun provideProvisionResponse(response: ByteArray) {}
        override fun queryKeyStatus(sessionId: ByteArray): Map<String, String> = emptyMap()
        override fun requiresSecureDecoder(sessionId: ByteArray, mimeType: String) = false
        override fun acquire() {}
        override fun release() {}
        override fun restoreKeys(sessionId: ByteArray, keySetId: ByteArray) {}
        override fun getMetrics(): PersistableBundle? = null
        override fun getPropertyString(propertyName: String) = ""
        override fun getPropertyByteArray(propertyName: String) = ByteArray(0)
        override fun setPropertyString(propertyName: String, value: String) {}
        override fun setPropertyByteArray(propertyName: String, value: ByteArray) {}
        // Reports framework crypto under the Widevine UUID, the same scheme the acquired format's
        // init data names.
        override fun createCryptoConfig(sessionId: ByteArray) = FrameworkCryptoConfig(C.WIDEVINE_UUID, sessionId, false)
        override fun getCryptoType() = C.CRYPTO_TYPE_FRAMEWORK
    }

    /** The platform's MediaDrm under the factory's DRM, keeping the string properties written to it. */
    @Implements(MediaDrm::class)
    class WrittenProperties {
        @Implementation
        protected fun setPropertyString(name: String, value: String) {
            written += name to value
        }

        companion object {
            /**
             * A companion list, so the shadow instances and the test see one log; it outlives a
             * test unless cleared.
             */
            val written = mutableListOf<Pair<String, String>>()
        }
    }

    /**
     * For up to 20 s, it advances the paused main looper 50 ms per pass and sleeps 2 ms so the
     * licence server's thread can answer. It returns at the deadline even if the condition is
     * still false, and the assertions after it catch that.
     */
    private fun runUntil(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(2)
        }
    }

    @Test
    fun aRefusedLicenceFailsTheSessionAfterTheDrmRetries() {
        // Only the licence URL is set; its keyDelegate is passed on to the callback below.
        val config = DrmConfig(licenseServerUrl = licenceUrl)
        val provider = HelioDrmSessionManagerProvider(
            config,
            DefaultMediaDrmProvider { DeviceDrm() },
            HelioMediaDrmCallback(config.keyDelegate, HttpMediaDrmCallback(licenceUrl, DefaultHttpDataSource.Factory()), licenceUrl),
            DefaultPlayerFactory(PlayerConfig()),
        )
        val manager = provider.get(MediaItem.fromUri("http://127.0.0.1/stream.mpd"))
        // setPlayer and prepare come before acquireSession. The main looper given here is the one
        // runUntil advances, so session work runs during the wait.
        manager.setPlayer(Looper.getMainLooper(), PlayerId.UNSET)
        manager.prepare()
        val format = Format.Builder()
            .setSampleMimeType(MimeTypes.AUDIO_AAC)
            .setDrmInitData(DrmInitData(DrmInitData.SchemeData(C.WIDEVINE_UUID, MimeTypes.VIDEO_MP4, byteArrayOf(7))))
            .build()

        // Non-null asserted because acquireSession's return type is nullable.
        val session = manager.acquireSession(null, format)!!
        runUntil { session.state == DrmSession.STATE_ERROR }

        assertEquals(DrmSession.STATE_ERROR, session.state)
        assertEquals(4, licenceRequests.size) // the request and the DRM rule's 3 retries
        assertArrayEquals(keyRequest, licenceRequests.last())
        val cause = session.error!!.cause?.cause // the callback's exception wraps the HTTP error
        // Checking for 403 ties the failure to this server's answer rather than to any other HTTP
        // error.
        assertTrue("$cause", cause is HttpDataSource.InvalidResponseCodeException && cause.responseCode == 403)
        // Released with no event dispatcher, before the manager is released.
        session.release(null)
        manager.release()
    }

    @Test
    @Config(shadows = [WrittenProperties::class])
    fun aConfigThatForcesSoftwareDecodingSetsTheSchemesSecurityLevelOnTheDrm() {
        // Records the property Widevine sets on a framework media DRM; single fails if it wrote
        // none or more than one.
        DrmScheme.Widevine.ensureSecurityLevel(ExoMediaDrmProperties(FrameworkMediaDrm.newInstance(C.WIDEVINE_UUID)))
        val securityLevel = WrittenProperties.written.single()
        // Cleared so the next call's writes are checked on their own.
        WrittenProperties.written.clear()

        // Created through the session factory with software-backed key decoding forced, which must
        // write that same name and value pair among its properties.
        DrmSessionFactory.createMediaDrm(C.WIDEVINE_UUID, DrmConfig(forceSoftwareBackedDrmKeyDecoding = true))

        assertTrue("${WrittenProperties.written}", securityLevel in WrittenProperties.written)
        // Cleared again because the companion list is shared by every test in the class.
        WrittenProperties.written.clear()
    }
}
