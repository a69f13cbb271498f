package app.ads

import io.ktor.http.HttpMethod

/**
 * Builds the bootstrap request of an automatic (VAM-fed) ad session: the ad parameters go out as
 * the ads parameters, followed by the extra values (a value already set is kept), and the fixed
 * defaults as the player parameters, in the body shape of [AdConfig].
 */
public class AdParametersBuilder(
    private val values: Map<String, String>,
    private val additionalValues: Map<String, String>,
    private val defaults: Map<String, String>,
) : RequestBuilder {
    override fun build(): RequestConfig = RequestConfig(
        requestParams = AdConfig(
            useVAMProxy = false,
            vamParams = "",
            adsParams = additionalValues + values,
            playerParams = defaults,
            adSuppressionStrategy = emptyMap(),
        ).params,
        requestMethod = HttpMethod.Post,
    )
}
