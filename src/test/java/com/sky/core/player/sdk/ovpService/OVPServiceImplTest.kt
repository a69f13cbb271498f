/*
 * Calls startSession on OVPServiceImpl with URL and download items, backed by a provider proxy
 * that records the name of every method called on it. The callback writes into locals, so the
 * checks rely on startSession answering before it returns; a callback that never fires leaves both
 * values null. An empty call list shows the provider was never used.
 */
package com.sky.core.player.sdk.ovpService

import app.download.PlayoutResponse
import app.download.VodPlayout
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.downloads.DownloadItem
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DownloadSessionItem
import com.sky.core.player.sdk.data.DrmType
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.UrlSessionItem
import java.lang.reflect.Proxy
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.kodein.di.DI
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The OVP session handler's startSession: URL items are answered locally, download items need
 * their DRM type; neither reaches the integration provider.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class OVPServiceImplTest {
    private val providerCalls = mutableListOf<String>()
    /**
     * Each call, whatever its method, is recorded by name and answered with null.
     */
    private val provider = Proxy.newProxyInstance(
        OvpIntegrationProvider::class.java.classLoader,
        arrayOf(OvpIntegrationProvider::class.java)
    ) { _, method, _ -> providerCalls += method.name; null } as OvpIntegrationProvider
    /**
     * An empty container, so nothing is bound for the handler to look up.
     */
    private val handler: OvpSessionHandler = OVPServiceImpl(provider, DI {})

    /**
     * Gives the playout and the error as a pair; a test expects just one of them to be set.
     */
    private fun start(item: SessionItem): Pair<PlayoutResponse?, Exception?> {
        var result: PlayoutResponse? = null
        var error: Exception? = null
        handler.startSession(
            item, PlayerConfiguration(), SessionMetadata(), null, false,
            SingleShotCallback(onSuccess = { result = it }, onError = { error = it })
        )
        return result to error
    }

    @Test
    fun urlSessionIsAnsweredWithAPlayoutOfItsStreamAndLicence() {
        // A VOD item with a Widevine licence URL, which must come back unchanged as the
        // protection's acquisition URL.
        val (playout, error) = start(
            UrlSessionItem(
                "http://127.0.0.1:8099/media/title.mpd", PlaybackType.VOD, DrmType.Widevine,
                "http://127.0.0.1:8099/api/licence"
            )
        )
        assertNull(error)
        assertTrue(playout is VodPlayout)
        assertEquals("http://127.0.0.1:8099/media/title.mpd", playout!!.session.streamUrl)
        assertEquals(DrmType.Widevine, playout.protection.type)
        assertEquals("http://127.0.0.1:8099/api/licence", playout.protection.licenceAcquisitionUrl)
        // Building the playout from the URL item made no call on the provider.
        assertEquals(emptyList<String>(), providerCalls)
    }

    @Test
    fun urlSessionThatCannotBePlayedOutFailsThroughTheCallback() {
        // a download has no playout built from URLs; an unknown manifest has no format
        val (download, downloadError) = start(
            UrlSessionItem("http://127.0.0.1:8099/media/title.mpd", PlaybackType.Download)
        )
        // A ".txt" manifest names no stream format, so no playout can be built for it.
        val (unknown, unknownError) = start(
            UrlSessionItem("http://127.0.0.1:8099/media/title.txt", PlaybackType.VOD)
        )
        assertNull(download)
        // Both failures reach onError as IllegalArgumentException, and neither gives a playout.
        assertTrue(downloadError is IllegalArgumentException)
        assertNull(unknown)
        assertTrue(unknownError is IllegalArgumentException)
    }

    @Test
    fun downloadSessionWithoutDrmTypeStopsBeforeThePlayout() {
        // The download item is built from a content id only, so it carries no DRM type.
        val (playout, error) = start(DownloadSessionItem(7L, DownloadItem("content-1")))
        assertNull(playout)
        // This failure is an IllegalAccessException, not the IllegalArgumentException the URL
        // items give.
        assertTrue(error is IllegalAccessException)
        // The session is refused before any call on the provider.
        assertEquals(emptyList<String>(), providerCalls)
    }
}
