package com.sky.core.player.sdk.data

/**
 * Represents the server address to be used.
 *
 * @property [hostname] The server hostname without the base path, query or port.
 *                      Example: "example.com" as opposed to "http://example.com:8080/base-path"
 * @property [port]     The port of the server address. Defaults to 443.
 * @property [scheme]   The scheme of the server address. One of HTTP or HTTPS.
 */
data class ServerAddress(
    val hostname: String,
    val port: Int = 443,
    val scheme: Scheme = Scheme.HTTPS,
) {
    /**
     * value is the lowercase scheme text, e.g. "https". Choosing HTTP leaves the port at 443
     * unless set.
     */
    enum class Scheme(val value: String) {
        HTTP("http"),
        HTTPS("https");
    }
}
