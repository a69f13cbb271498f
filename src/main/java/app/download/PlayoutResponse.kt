package app.download

import com.sky.core.player.sdk.common.ovp.PlaybackType
import com.sky.core.player.sdk.data.DrmType
import kotlin.jvm.JvmStatic
import strings.StringDecoder

/**
 * Sealed, so every playout kind is a subclass in this package, such as VodPlayout or
 * LinearPlayout.
 */
sealed class PlayoutResponse {
    /**
     * The only mutable member, so the session can be swapped after construction while everything
     * else stays fixed.
     */
    abstract var session: PlaybackConfig.StreamSession
    abstract val adInstructions: PlaybackConfig.AdSettings?
    abstract val asset: PlaybackConfig.EndpointConfig?
    abstract val playbackType: PlaybackType
    /**
     * The start position. Each playout kind names it one way: LinearPlayout overrides metadata, the
     * request kinds override bookmark; each name reads the other, so both give the same value.
     */
    open val metadata: PlaybackConfig.SeekPosition? get() = bookmark
    open val bookmark: PlaybackConfig.SeekPosition? get() = metadata
    abstract val containsMandatoryPinEvents: Boolean
    abstract val contentId: String?
    abstract val heartbeat: PlaybackConfig.HeartbeatConfig?
    abstract val protection: PlaybackConfig.LicenseRequest
    abstract val serviceKey: String?
    abstract val thirdPartyData: PlaybackConfig.AnalyticsConfig?
    abstract val nielsenTrackingType: PlaybackConfig.ProtectionType?

    companion object {
        /**
         * Creates a [PlayoutResponse] from a single manifest URL.
         *
         * @param manifestUrl The stream manifest URL
         * @param assetType The playback type (VOD, Linear, etc.)
         * @param drmType The DRM type to apply (optional)
         * @param licenseAcquisitionUrl DRM license server URL (optional)
         * @return A PlayoutResponse configured with the single URL
         */
        @JvmStatic
        fun createFromUrl(
            manifestUrl: String,
            assetType: PlaybackType = PlaybackType.VOD,
            drmType: DrmType = DrmType.None,
            licenseAcquisitionUrl: String? = null
        ): PlayoutResponse {
            // Wraps the URL in a one-element list so both entry points share one code path.
            return createFromUrls(
                streamUrls = listOf(manifestUrl),
                assetType = assetType,
                drmType = drmType,
                licenseAcquisitionUrl = licenseAcquisitionUrl
            )
        }

        /**
         * Creates a [PlayoutResponse] from a list of manifest URLs.
         *
         * The first URL in the list is used as the active stream.
         *
         * @param streamUrls List of stream manifest URLs. The first one is used as the active stream.
         * @param assetType The playback type (VOD, Linear, etc.)
         * @param drmType The DRM type to apply (optional)
         * @param licenseAcquisitionUrl DRM license server URL (optional)
         * @return A PlayoutResponse built from the provided URLs
         */
        fun createFromUrls(
            streamUrls: List<String>,
            assetType: PlaybackType = PlaybackType.VOD,
            drmType: DrmType = DrmType.None,
            licenseAcquisitionUrl: String? = null
        ): PlayoutResponse {
            // Only the DRM type and license URL are known here; the three positional nulls leave
            // the other license fields unset.
            val protection = PlaybackConfig.LicenseRequest(
                type = drmType,
                assetId = null,
                licenceToken = null,
                userId = null,
                licenceAcquisitionUrl = licenseAcquisitionUrl
            )

            // first() throws NoSuchElementException on an empty list, so at least one URL is
            // required.
            val activeUrl = streamUrls.first()
            // The active URL doubles as the security token, since no separate token exists when
            // building from URLs.
            val session = PlaybackConfig.StreamSession.ActiveSession(
                streamUrl = activeUrl,
                adsUrl = activeUrl
            )

            // Each supported type maps to its own subclass, and any other type throws with its
            // name appended to the message.
            return when (assetType) {
                PlaybackType.VOD, PlaybackType.Clip -> VodPlayout(
                    session = session,
                    protection = protection,
                    asset = buildAsset(streamUrls, activeUrl, drmType)
                )
                PlaybackType.Linear -> LinearPlayout(
                    session = session,
                    protection = protection,
                    asset = buildAsset(streamUrls, activeUrl, drmType)
                )
                PlaybackType.SingleLiveEvent -> LiveEventRequest(
                    session = session,
                    protection = protection,
                    asset = buildAsset(streamUrls, activeUrl, drmType)
                )
                PlaybackType.FullEventReplay -> ReplayRequest(
                    session = session,
                    protection = protection,
                    asset = buildAsset(streamUrls, activeUrl, drmType),
                    bookmark = null
                )
                // Preview is the only branch that receives no protection argument.
                PlaybackType.Preview -> PreviewRequest(
                    session = session,
                    asset = buildAsset(streamUrls, activeUrl, drmType)
                )
                else -> throw IllegalArgumentException(StringDecoder.decode(23705) + assetType.name)
            }
        }

        // Endpoints come from the URL list, but the format is derived from the active URL alone. A
        // list mixing formats therefore takes the first URL's format. Every endpoint gets the same
        // decoded status.
        private fun buildAsset(
            streamUrls: List<String>,
            activeUrl: String,
            drmType: DrmType
        ): PlaybackConfig.EndpointConfig {
            // Endpoints built from the stream URLs
            val endpoints = streamUrls.map { url ->
                PlaybackConfig.Endpoint(url = url, name = StringDecoder.decode(23698))
            }

            // Derive the stream format from the active URL and the DRM type
            val streamFormat = PlaybackConfig.StreamFormat.createFromManifest(
                manifestUrl = activeUrl,
                drmType = drmType
            )

            return PlaybackConfig.EndpointConfig(
                endpoints = endpoints,
                format = streamFormat
            )
        }
    }
}
