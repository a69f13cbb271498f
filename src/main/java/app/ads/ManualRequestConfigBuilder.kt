package app.ads

import ads.tracking.SessionTrackingData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import io.ktor.http.HttpMethod

/**
 * Builds the bootstrap request of a manual (VOD proxy) ad session: the app's session configuration
 * and the viewer's and asset's values go out as the ads parameters, the VOD sources' base URL as
 * the player parameter, in the body shape of [AdConfig]; the auth key, when there is one, goes in
 * the headers.
 */
public class ManualRequestConfigBuilder(
    private val userMetadata: SessionTrackingData,
    private val playoutResponse: CommonPlayoutResponseData,
    private val baseUrl: String,
    private val authKey: String?,
    private val sessionConfig: Map<String, String>,
) : RequestBuilder {
    override fun build(): RequestConfig = RequestConfig(
        requestParams = AdConfig(
            useVAMProxy = false,
            vamParams = "",
            adsParams = sessionConfig + listOfNotNull(
                BRAND to userMetadata.brand,
                userMetadata.caid?.let { CONTENT_ID to it },
                playoutResponse.contentId?.let { ASSET_ID to it },
            ),
            playerParams = mapOf(BASE_URL to baseUrl),
            adSuppressionStrategy = emptyMap(),
        ).params,
        requestMethod = HttpMethod.Post,
        headers = authKey?.let { mapOf(AUTHORIZATION to it) }.orEmpty(),
    )

    private companion object {
        const val BRAND = "brand"
        const val CONTENT_ID = "caid"
        const val ASSET_ID = "assetId"
        const val BASE_URL = "vodBaseUrl"
        const val AUTHORIZATION = "Authorization"
    }
}
