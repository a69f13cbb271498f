/*
 * Runs DrmSessionHandler.requestLicense against Provider, a MediaDrmProvider whose apply records
 * each protection and then runs the test's outcome on the callback. Results are collected in a
 * list, so each test also checks that exactly one Done or one Error arrives. A retry shows as two
 * recorded applies for one request. Errors are checked for the code, message and cause that the
 * handler builds from a PlayerError or a thrown exception.
 */
package com.sky.core.player.sdk.sessionController

import app.download.DownloadItem
import app.download.PlaybackConfig
import app.error.CodedException
import app.errors.PlayerError
import app.player.MediaDrmProvider
import com.sky.core.player.sdk.common.SingleShotCallback
import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

/**
 * The DRM step of a session start: content without protection goes on at once, protected content
 * goes on once the licence is applied, and a failed activation is tried once more before the
 * session gets the error.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class DrmSessionHandlerTest {

    /**
     * outcome decides how apply ends: it calls onSuccess, calls onError, or throws. The protection
     * is recorded first, so an attempt still counts when outcome throws.
     */
    private class Provider(private val outcome: (SingleShotCallback<in Unit, in PlayerError>) -> Unit) : MediaDrmProvider {
        val applied = mutableListOf<DownloadItem.Protection>()
        override fun apply(protection: DownloadItem.Protection, completable: SingleShotCallback<in Unit, in PlayerError>) {
            applied += protection
            outcome(completable)
        }
        override fun reset() {}
        override fun release() {}
    }

    /**
     * The same arguments give equal requests, so the expected Protection can be rebuilt for
     * comparison.
     */
    private fun licence(type: DrmType) = PlaybackConfig.LicenseRequest(type = type, licenceToken = "token", userId = "user")

    private fun request(provider: Provider, type: PlaybackType, drm: DrmType): List<SessionResult> {
        val results = mutableListOf<SessionResult>()
        // Results are read right after this call, so the tests rely on the handler answering
        // before it returns when Provider answers inside apply.
        DrmSessionHandler(provider).requestLicense(type, licence(drm)) { results += it }
        return results
    }

    @Test
    fun protectedContentGoesOnOnceTheLicenceIsApplied() {
        val provider = Provider { it.onSuccess(Unit) }

        val results = request(provider, PlaybackType.VOD, DrmType.Widevine)

        assertEquals(listOf<SessionResult>(SessionResult.Done), results)
        assertEquals(listOf(DownloadItem.Protection(licence(DrmType.Widevine))), provider.applied)
    }

    @Test
    fun unprotectedContentAndDownloadsNeedNoLicence() {
        // A throw here would become an Error result, so getting Done with an empty applied list
        // proves that apply was never called.
        val provider = Provider { throw AssertionError("no licence expected") }

        assertEquals(listOf<SessionResult>(SessionResult.Done), request(provider, PlaybackType.VOD, DrmType.None))
        // A download skips the licence even when its DRM type is Widevine.
        assertEquals(listOf<SessionResult>(SessionResult.Done), request(provider, PlaybackType.Download, DrmType.Widevine))
        assertTrue(provider.applied.isEmpty())
    }

    @Test
    fun aFailedActivationIsTriedOnceMoreThenReported() {
        val refused = PlayerError("LICENCE-403", "refused")
        val provider = Provider { it.onError(refused) }

        val result = request(provider, PlaybackType.VOD, DrmType.PlayReady).single() as SessionResult.Error

        // One first attempt plus exactly one retry.
        assertEquals(2, provider.applied.size)
        // The error message is the PlayerError's code, "LICENCE-403", not its text, and the
        // PlayerError itself is kept as the cause.
        assertEquals("LICENCE-403", result.error.message)
        assertSame(refused, result.error.cause)
    }

    @Test
    fun anActivationThatThrowsIsReportedWithItsCode() {
        val coded = request(Provider { throw CodedException("DRM-7", "no device key") }, PlaybackType.VOD, DrmType.Widevine)
            .single() as SessionResult.Error
        // A CodedException's code and message are carried into the session error.
        assertEquals("DRM-7", coded.error.code)
        assertEquals("no device key", coded.error.message)

        val other = request(Provider { throw IllegalStateException("boom") }, PlaybackType.VOD, DrmType.Widevine)
            .single() as SessionResult.Error
        // Any other exception is kept as the cause.
        assertTrue(other.error.cause is IllegalStateException)
    }
}
