/*
 * Holds one download request and chooses its primary stream URL.
 */
package app.download

import strings.StringDecoder

data class DownloadRequest2(
    var asset: PlaybackConfig.EndpointConfig,
    var contentId: String,
    var protection: PlaybackConfig.LicenseRequest,
    var rating: String?,
    var transactionId: String,
) {
    /**
     * Lowest priority wins and a null priority ranks last; with no endpoints the result is a
     * decoded fallback string.
     */
    val primaryStreamUrl: String
        get() = asset.endpoints.minByOrNull { it.priority ?: Int.MAX_VALUE }?.url ?: StringDecoder.decode(40140)
}
