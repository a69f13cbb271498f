/*
 * Contract for sending a NetworkRequest2, with an optional StreamTask to run on success and an
 * optional error callback.
 */
package com.sky.core.player.sdk.addon.networkLayer

import stream.Stream

interface RequestSender {
    companion object {
        const val DEFAULT_RETRIES: Int = 0
        const val DEFAULT_LIMIT: Int = 0
    }
    suspend fun send(request: NetworkRequest2, onSuccessFailableCallback: StreamTask? = null, onError: ((response: NetworkException) -> Unit)? = null)


    class StreamTask(private val task: (stream: Stream) -> Unit) {
        // Returns null when the task completes; otherwise the caught Exception is wrapped as a
        // NetworkException with a null status.
        fun execute(stream: Stream): NetworkException? = try {
            task(stream)
            null
        } catch (e: Exception) {
            // Uses toString() when the exception has no message, so the wrapped message is never
            // null.
            NetworkException(e.message ?: e.toString(), null, e)
        }
    }
}
