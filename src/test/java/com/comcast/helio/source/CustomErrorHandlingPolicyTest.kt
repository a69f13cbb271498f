/*
 * Checks CustomErrorHandlingPolicy's retry delays and retry counts for each kind of load error. A
 * delay of C.TIME_UNSET means the load is not retried. Each case is built by wrapping an
 * exception, a data type and an error count in a LoadErrorInfo. The policy receives the test's
 * subscription manager through the player factory. Posting an EventTimeEvent there changes how
 * media timeouts are treated, so in that test the order of calls matters.
 */
package com.comcast.helio.source

import android.net.Uri
import androidx.media3.common.C
import androidx.media3.common.ParserException
import androidx.media3.common.PlaybackException
import androidx.media3.datasource.DataSpec
import androidx.media3.datasource.HttpDataSource
import androidx.media3.exoplayer.source.LoadEventInfo
import androidx.media3.exoplayer.source.MediaLoadData
import androidx.media3.exoplayer.upstream.LoadErrorHandlingPolicy
import com.comcast.helio.api.player.DefaultPlayerFactory
import com.comcast.helio.api.player.PlayerConfig
import com.comcast.helio.subscription.Event
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.EventTimeEvent
import java.io.IOException
import java.net.SocketTimeoutException
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.xmlpull.v1.XmlPullParserException

/**
 * The engine's load error rules (the policy its sources and DRM sessions retry by): which load
 * errors retry, after which delay, and how often.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = android.app.Application::class)
class CustomErrorHandlingPolicyTest {

    /** Hands each event to the subscriptions of its class at once. */
    private class Subscriptions : EventSubscriptionManager {
        /**
         * Maps each event class to its callbacks. Lookup uses the exact class, so events of a
         * subclass reach no one.
         */
        val subscriptions = mutableMapOf<Class<*>, MutableList<(Event) -> Unit>>()
        /**
         * Calls every stored callback and keeps them, even those added through subscribeOnce.
         */
        override fun post(event: Event) { subscriptions[event.javaClass]?.forEach { it(event) } }
        @Suppress("UNCHECKED_CAST")
        override fun <T : Event> subscribeOnce(eventType: Class<T>, subscription: (T) -> Unit) {
            // The cast lets one list hold callbacks for any event type; post matches them by
            // class.
            subscriptions.getOrPut(eventType) { mutableListOf() } += subscription as (Event) -> Unit
        }
        /**
         * Plain subscriptions are ignored; only subscribeOnce callbacks are stored.
         */
        override fun <T : Event> subscribe(eventType: Class<T>, subscription: (T) -> Unit) {}
        override fun release() {}
    }

    private val subscriptions = Subscriptions()
    /**
     * The factory carries this manager, so the policy's subscriptions land in the map above.
     */
    private val policy = CustomErrorHandlingPolicy(
        DefaultPlayerFactory(PlayerConfig()).apply { eventSubscriptionManager = subscriptions }
    )
    private val dataSpec = DataSpec(Uri.parse("http://127.0.0.1/seg-1.m4s"))

    /**
     * Builds a LoadErrorInfo for one failed load and returns the policy's delay for the given
     * error count.
     */
    private fun delay(dataType: Int, exception: IOException, errorCount: Int): Long =
        policy.getRetryDelayMsFor(
            LoadErrorHandlingPolicy.LoadErrorInfo(
                LoadEventInfo(1, dataSpec, 0), MediaLoadData(dataType), exception, errorCount
            )
        )

    /**
     * A connection timeout while opening, carrying the timeout error code.
     */
    private fun socketTimeout() =
        HttpDataSource.HttpDataSourceException(SocketTimeoutException(), dataSpec, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_TIMEOUT, HttpDataSource.HttpDataSourceException.TYPE_OPEN)

    @Test
    fun badResponsesRetryWithLinearBackoffUntilTheDelegatesLimit() {
        val notFound = HttpDataSource.InvalidResponseCodeException(404, "Not Found", null, emptyMap(), dataSpec, ByteArray(0))
        // Traced: the delay is 400 × (count − 1), so counts 1, 2 and 3 give 0, 400 and 800 ms, and
        // the fourth error is not retried.
        assertEquals(listOf(0L, 400L, 800L, C.TIME_UNSET), (1..4).map { delay(C.DATA_TYPE_MEDIA, notFound, it) })
    }

    @Test
    fun drmLoadsRetryAtOnceOnTimeoutsAndNeverOnOtherErrors() {
        // Even a fifth DRM timeout retries with no delay.
        assertEquals(0L, delay(C.DATA_TYPE_DRM, socketTimeout(), 5))
        val refused = HttpDataSource.HttpDataSourceException(IOException("refused"), dataSpec, PlaybackException.ERROR_CODE_IO_NETWORK_CONNECTION_FAILED, HttpDataSource.HttpDataSourceException.TYPE_OPEN)
        // A refused DRM connection is not retried, even the first time.
        assertEquals(C.TIME_UNSET, delay(C.DATA_TYPE_DRM, refused, 1))
    }

    @Test
    fun mediaTimeoutsRetryOnlyOncePlaybackHasStarted() {
        // With no EventTimeEvent posted yet, a media timeout is not retried.
        assertEquals(C.TIME_UNSET, delay(C.DATA_TYPE_MEDIA, socketTimeout(), 2))
        // An event with a null time is enough to change the policy's answer.
        subscriptions.post(EventTimeEvent(null))
        // 2002 (a timeout) is not among the codes with a limit: backoff, capped at 2 s.
        assertEquals(400L, delay(C.DATA_TYPE_MEDIA, socketTimeout(), 2))
        // Traced: 400 × 19 = 7600 ms, cut to the 2000 ms cap, and still retried at count 20.
        assertEquals(2000L, delay(C.DATA_TYPE_MEDIA, socketTimeout(), 20))
    }

    @Test
    fun brokenManifestXmlRetriesWithoutLimit() {
        val broken = ParserException.createForMalformedManifest("bad", XmlPullParserException("bad"))
        // Traced: 400 × 9 = 3600 ms, capped to 2000 ms, and still retried on the tenth error.
        assertEquals(2000L, delay(C.DATA_TYPE_MANIFEST, broken, 10))
    }

    @Test
    fun retryCountsPerDataType() {
        // Every data type except DRM retries without a limit; DRM allows 3.
        assertEquals(
            listOf(Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE, Int.MAX_VALUE, 3),
            listOf(C.DATA_TYPE_MEDIA, C.DATA_TYPE_MEDIA_INITIALIZATION, C.DATA_TYPE_MANIFEST, C.DATA_TYPE_AD, C.DATA_TYPE_DRM)
                .map { policy.getMinimumLoadableRetryCount(it) }
        )
    }
}
