/*
 * Immutable description of one request: URL, method, optional parameters and query, headers, and a
 * timeout that defaults to 10_000.
 */
package com.sky.core.player.sdk.addon.networkLayer

import io.ktor.http.HttpMethod

data class NetworkRequest2(
    val url: String,
    val httpMethod: HttpMethod,
    val parameters: Map<String, Any>? = null,
    val headers: Map<String, String> = emptyMap(),
    val query: Map<String, Any>? = null,
    val timeout: Long = 10_000L
)
