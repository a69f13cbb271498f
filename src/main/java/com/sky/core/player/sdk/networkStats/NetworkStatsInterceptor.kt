/*
 * Times OkHttp calls. The wait for the downstream chain to return is recorded as latency. For
 * large bodies that are not excluded by content type, the time to buffer the whole body becomes a
 * throughput sample. Measurements reach the collector only while the core SDK is initialized.
 * Every path returns the same response object.
 */
package com.sky.core.player.sdk.networkStats

import android.os.SystemClock
import cl.i_2
import com.sky.core.player.sdk.core.CoreSDK
import com.sky.core.player.sdk.cvLogger.CvLogger
import okhttp3.Interceptor
import okhttp3.Response
import okhttp3.ResponseBody

class NetworkStatsInterceptor(
    private val networkStatsHolder: () -> NetworkStatsCollector?
): Interceptor {

    /**
     * Example: 300000 bytes in 100 ms gives 300000 * 8000 / 100 = 24000000 bits per second.
     */
    data class ThroughputSample(
        val bytesTransferred: Long,
        val elapsedMs: Long
    ) {
        /**
         * Calculates the average throughput in bits per second.
         *
         * @return The throughput in bits per second.
         */
        val bitsPerSecond: Long get() = (bytesTransferred * 8000) / elapsedMs

        override fun toString(): String =
            i_2.a(6737) + bytesTransferred +
            i_2.a(6738) + elapsedMs + ')'
    }

    /**
     * Re-evaluated on each access. The holder is invoked only when a CoreSDK instance exists and
     * is initialized; otherwise this is null.
     */
    private val collector: NetworkStatsCollector? get() = networkStatsHolder.takeIf { CoreSDK.getInstanceOrNull()?.isInitialized() == true }?.invoke()

    /**
     * Buffers the whole response body and returns its size in bytes.
     */
    private fun countBodyBytes(response: okhttp3.Response): Int {
        val body: ResponseBody = response.body ?: return 0
        val source = body.source()
        // The source reads to the end of the stream into its buffer, so the body stays readable
        // downstream. Cloning counts the bytes without consuming them.
        source.request(Long.MAX_VALUE)
        return source.buffer.clone().size.toInt()
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        // Only the time around proceed is measured here; the body is timed separately below.
        val responseTiming = SystemClock.elapsedRealtime()
        val response = chain.proceed(request)
        val elapsedMs = SystemClock.elapsedRealtime() - responseTiming

        collector?.let { it.recordLatency(elapsedMs) }
        CvLogger.debug(TAG!!) { i_2.a(6293) +
                elapsedMs + i_2.a(6294) + request.url }

        val body: ResponseBody = response.body ?: return response

        if (body.contentType()?.type == i_2.a(4765)) {
            CvLogger.debug(TAG!!) { i_2.a(6279) + request.url }
            return response
        }

        // Responses smaller than 256000 bytes are not sampled.
        if (body.contentLength() < 0x3E800 /* 256000 */) {
            CvLogger.debug(TAG!!) { i_2.a(6236) + body.contentLength() +
                    i_2.a(6237) + request.url }
            return response
        }

        val restResponseBodyTiming = SystemClock.elapsedRealtime()
        val bytesTransferred = countBodyBytes(response)
        val bodyElapsedMs = SystemClock.elapsedRealtime() - restResponseBodyTiming

        // A read within the same millisecond would make bitsPerSecond divide by zero.
        if (bodyElapsedMs == 0L) {
            CvLogger.debug(TAG!!) { i_2.a(6638) + request.url }
            return response
        }

        val sample = ThroughputSample(bytesTransferred.toLong(), bodyElapsedMs)
        collector?.let { it.recordSample(sample) }

        CvLogger.debug(TAG!!) { i_2.a(6380) +
                bytesTransferred + i_2.a(6381) +
                bodyElapsedMs + i_2.a(6382) + request.url }

        return response
    }

    companion object {
        private val TAG: String? = null
        private const val UNUSED_FLAG = 0

        init {
            i_2.a(NetworkStatsInterceptor::class.java, 611)
        }
    }
}
