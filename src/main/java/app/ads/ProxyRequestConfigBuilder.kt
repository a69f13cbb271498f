package app.ads

import io.ktor.http.HttpMethod

/**
 * Builds the bootstrap request of a session through the VAM proxy: the encoded player parameters
 * go out as the VAM parameters, the fixed query parameters as the player parameters, with the
 * given ad suppression strategy (none when null) and headers, in the body shape of [AdConfig].
 */
public class ProxyRequestConfigBuilder(
    private val adSuppressionStrategy: Map<String, String>?,
    private val queryParameters: Map<String, String>,
    private val headers: Map<String, String>,
    private val playerParameters: String,
) : RequestBuilder {
    override fun build(): RequestConfig = RequestConfig(
        requestParams = AdConfig(
            useVAMProxy = true,
            vamParams = playerParameters,
            playerParams = queryParameters,
            adSuppressionStrategy = adSuppressionStrategy.orEmpty(),
        ).params,
        requestMethod = HttpMethod.Post,
        headers = headers,
    )
}
