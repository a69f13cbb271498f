/*
 * Describes one HTTP request: its params, a ktor HttpMethod, and headers, which default to none.
 */
package app.ads

import io.ktor.http.HttpMethod

public data class RequestConfig(
        public val requestParams: Map<String, Any>,
        public val requestMethod: HttpMethod,
        public val headers: Map<String, String> = emptyMap()
)
