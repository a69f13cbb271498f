/*
 * Polls CDN endpoints for cap instructions in a coroutine, passes each round's result to a
 * callback, and then waits for the time-to-live that the last parsed instructions carry. Each
 * round tries the endpoints in order, with the preferred URL first, and stops at the first fetch
 * that throws nothing. A parsed body replaces cachedInstructions. A failure is logged and leaves
 * the cache as it was, so the callback can receive stale or null data.
 */
package com.sky.core.player.sdk.remoteconfiguration.cdncapinstructions

import app.error2.PathException
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.sky.core.player.sdk.cvLogger.CvLogger
import com.sky.core.player.sdk.data.CdnCapInstructionsData
import app.download.PlaybackConfig.Endpoint
import java.io.InterruptedIOException
import java.net.URI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import strings.StringDecoder

internal class CdnCapInstructionsServiceImpl(
    private val cachingOkHttpClient: OkHttpClient,
    private val gson: Gson,
    private val coroutineScope: CoroutineScope,
    private val settings: CdnConnectionSettings = CdnConnectionSettings(),
) : CdnCapInstructionsService {
    /**
     * Only one poll runs at a time: startPoll cancels the job held here before it stores a new
     * one, and stopPoll clears it.
     */
    private var pollJob: Job? = null
    /**
     * This is read again every round, so a change made through setCdnUrl reorders the endpoints
     * from the next round on.
     */
    private var preferredCdnUrl: String? = null

    /**
     * Holds the last parsed instructions, which are kept across rounds and failures and set the
     * delay between rounds.
     */
    private var cachedInstructions: CdnCapInstructionsData? = null

    override fun setCdnUrl(cdnUrl: String) {
        preferredCdnUrl = cdnUrl
    }

    override fun stopPoll() {
        pollJob?.cancel()
        pollJob = null
    }

    override fun startPoll(
        cdnEndPoints: List<Endpoint>,
        onData: (CdnCapInstructionsData?) -> Unit,
    ) {
        // An empty list logs and returns without touching a poll that is already running, and
        // onData is not called.
        if (cdnEndPoints.isEmpty()) {
            CvLogger.debug(StringDecoder.decode(24579)) { StringDecoder.decode(3888) }
            return
        }
        CvLogger.debug(StringDecoder.decode(24580)) { StringDecoder.decode(3868) }
        pollJob?.let { if (it.isActive) it.cancel() }
        pollJob =
            coroutineScope.launch {
                CvLogger.debug(StringDecoder.decode(3834)) { StringDecoder.decode(35456) }
                while (isActive) {
                    tryEndpoints(cdnEndPoints)
                    // This runs every round, even when every endpoint failed, and passes either
                    // the previous value or null.
                    onData(cachedInstructions)
                    delay(timeToLiveMillis())
                }
            }
    }

    // Tries the endpoints in order until one of them is fetched without an error.
    private fun tryEndpoints(cdnEndPoints: List<Endpoint>) {
        val priorityEndpoints = prioritizePreferredEndpoint(cdnEndPoints)
        for (endpoint in priorityEndpoints) {
            try {
                // Only the host is used, because the scheme and port come from settings. A URL
                // that cannot be parsed throws, so the next endpoint is tried.
                val url = URI.create(endpoint.url).toURL()
                val host = url.host
                fetchCdnInstructions(host)
                break
            } catch (e: Exception) {
                logError(e, StringDecoder.decode(24571) + endpoint)
            }
        }
    }

    /**
     * For example, a TTL of 30 seconds gives 30000 ms, and with nothing cached yet the default of
     * 60000 ms is used.
     */
    private fun timeToLiveMillis(): Long = cachedInstructions?.let { it.timeToLiveSeconds * 1000L } ?: DEFAULT_TTL_MILLIS

    private fun fetchCdnInstructions(cdnHostName: String): CdnCapInstructionsData? {
        try {
            val request = Request.Builder().url(settings.scheme + StringDecoder.decode(24566) + cdnHostName + ":" + settings.port + StringDecoder.decode(24565)).build()
            cachingOkHttpClient.newCall(request).execute().use { response ->
                when {
                    // Only these codes reach parseResponse; every other response goes to
                    // handleErrorResponse, which always throws.
                    response.isSuccessful && (response.code == 200 || response.code == 304) -> {
                        parseResponse(response)
                    }
                    else -> {
                        handleErrorResponse(response)
                    }
                }
            }
        } catch (e: Exception) {
            // A timeout arrives as an InterruptedIOException, which is logged with the client's
            // read timeout and rethrown as another exception so that tryEndpoints tries the next
            // endpoint.
            if (e is InterruptedIOException) {
                logError(e, StringBuilder(StringDecoder.decode(24567)).append(cachingOkHttpClient.readTimeoutMillis).append(StringDecoder.decode(24568)).toString())
                throw PathException.MissingPathException(StringDecoder.decode(24565))
            } else {
                logError(e, StringDecoder.decode(24569))
                throw e
            }
        }
        return cachedInstructions
    }

    private fun parseResponse(response: Response) {
        // A null body leaves the cache unchanged and throws nothing, so the round counts as a
        // success.
        response.body?.string()?.let { cdnResponseBody ->
            try {
                cachedInstructions =
                    gson.fromJson(
                        cdnResponseBody,
                        CdnCapInstructionsData::class.java,
                    )
                CvLogger.debug(StringDecoder.decode(24572)) { StringBuilder(StringDecoder.decode(4688)).append(cachedInstructions).toString() }
            } catch (ex: JsonSyntaxException) {
                throw PathException.InvalidPathException(StringDecoder.decode(24573))
            }
        }
    }

    private fun handleErrorResponse(response: Response) {
        logError(null, StringBuilder(StringDecoder.decode(24574)).append(response.code).toString())
        throw PathException.EmptyPathException(StringDecoder.decode(24575))
    }

    private fun logError(
        ex: Exception?,
        message: String,
    ) {
        CvLogger.warn(StringDecoder.decode(24576), ex) { message }
    }

    // Moves the endpoint matching the preferred CDN URL to the front of the list.
    private fun prioritizePreferredEndpoint(cdnEndPoints: List<Endpoint>): MutableList<Endpoint> {
        val endpoints = cdnEndPoints.toMutableList()
        // The match uses exact URL equality, and only the first match moves; a copy is edited, so
        // the caller's list stays as it is.
        val index = endpoints.indexOfFirst { it.url == preferredCdnUrl }
        if (index >= 0) {
            val preferred = endpoints[index]
            endpoints.removeAt(index)
            endpoints.add(0, preferred)
        }
        return endpoints
    }

    companion object {
        private const val DEFAULT_TTL_MILLIS = 60_000L
    }
}
