/*
 * Times requests whose last URL path segment ends with a marker from StringDecoder. The clock
 * starts before chain.proceed and stops when it returns, and the elapsed milliseconds are posted
 * as a DownloadDurationEvent. Since proceed returns once the response head arrives, reading the
 * body is not counted. If proceed throws, nothing is posted.
 */
package com.comcast.helio.api.player

import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.DownloadDurationEvent

import okhttp3.Interceptor
import okhttp3.Response

import strings.StringDecoder

internal class TimingInterceptor(
    private val subscriptionManager: EventSubscriptionManager,
) : Interceptor {
    private var skipTiming: Boolean = false
    
    companion object {
        init {
            StringDecoder.register(TimingInterceptor::class.java, 669)
        }
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val pathMarker = StringDecoder.decode(5848)
        var requestStartTimeMs = 0L
        if (!skipTiming && chain.request().url.pathSegments.last().endsWith(pathMarker)) {
            requestStartTimeMs = System.currentTimeMillis()
        }
        val response = chain.proceed(chain.request())
        if (!skipTiming && chain.request().url.pathSegments.last().endsWith(pathMarker)) {
            val elapsedTimeMs = System.currentTimeMillis() - requestStartTimeMs
            subscriptionManager.post(DownloadDurationEvent(elapsedTimeMs))
        }
        return response
    }
}
