/*
 * Creates a fresh Ktor request builder whose only setting is the whole-request timeout, taken from
 * the request's timeout value.
 */
package com.sky.core.player.sdk.addon.networkLayer

import io.ktor.client.plugins.timeout
import io.ktor.client.request.HttpRequestBuilder

class HttpRequestFactory {
    fun createRequestBuilder(request: NetworkRequest2): HttpRequestBuilder {
        val builder = HttpRequestBuilder()
        builder.timeout {
            this.requestTimeoutMillis = request.timeout
        }
        return builder

    }
}
