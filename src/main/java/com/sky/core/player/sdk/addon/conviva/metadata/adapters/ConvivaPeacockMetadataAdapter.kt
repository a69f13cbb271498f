/*
 * Builds the Conviva metadata that Peacock playback reports, by wrapping a common adapter's
 * ConvivaCommonData in an immutable Data snapshot. The outer adapter creates the first snapshot
 * from the common adapter's result, and each later playback event returns a new copy carrying the
 * playout response, asset metadata, ad configuration, SSAI strategy or error details. Data turns
 * these inputs into the maps that ConvivaMetadataProvider exposes: most members pass common values
 * through, while the device and stream maps, contentId and the error maps add derived keys. The
 * companion's buildVideoUrl is shared by the stream map and the failover error map.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import ads3.AdBreakData
import ads3.AdData
import ads3.AdInsertionMode
import ads3.ProxyConfig
import com.sky.core.player.addon.common.StreamSpec
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.Endpoint
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession
import com.sky.core.player.addon.common.playout.VideoAdsConfigurationResponse
import com.sky.core.player.sdk.addon.conviva.ConvivaEvent
import com.sky.core.player.sdk.addon.conviva.putIfNotNull
import com.sky.core.player.sdk.addon.conviva.putWithPlaceholder
import com.sky.core.player.sdk.addon.conviva.shouldFailOverToCdn
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.ConvivaMetadataAdapter.ConvivaCommonData
import com.sky.core.player.sdk.addon.metadata.DelegatingMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater
import app.errors.AddonError
import app.errors.AddonLoadingError
import app.errors.PlayerError
import exceptions.AddonException
import conviva.metadata.ConvivaMetadataProvider
import strings.StringDecoder
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData

/**
 * Holds no state of its own beyond the wrapped common adapter; every with-method returns a copy of
 * the Data it is given, so callers must keep the returned value.
 */
internal class ConvivaPeacockMetadataAdapter(
    private val commonMetadataAdapter: PlaybackMetadataUpdater<ConvivaCommonData>
) : DelegatingMetadataAdapter<ConvivaPeacockMetadataAdapter.Data, ConvivaCommonData>(
    commonMetadataAdapter
) {

    /**
     * Each with-method produces a new copy, and each copy builds its lazy maps once on first read,
     * so a map never reflects inputs changed after that copy was made.
     */
    data class Data(
        val commonData: ConvivaCommonData,
        val playerErrorMetadata: ConvivaMetadataProvider.PlaybackError? = null,
        val addonErrorMetadata: ConvivaMetadataProvider.AdsFailover? = null,
        val adConfigMetadata: Map<String, Any> = emptyMap(),
        val sessionOptions: AdsConfiguration,
        val adTechnology: String? = null,
        val playoutResponseData: CommonPlayoutResponseData? = null,
        val assetMetadata: AssetMetadata? = null,
        val vacResponse: VideoAdsConfigurationResponse? = null,
        val addonErrorAdsFailoverReason: String? = null,
    ) : ConvivaMetadataProvider {

        // Read once when the instance is created; the maps below are built lazily.
        override val playerInfo = commonData.playerInfo

        /**
         * Starts from the common device map and adds the extra keys only when the common data
         * holds both asset metadata and a playout response; it reads those two from commonData,
         * not from this copy's own fields.
         */
        override val deviceMetadata: Map<String, Any?> by lazy {
            mutableMapOf<String, Any?>().apply {
                putAll(commonData.deviceMetadata)

                val playbackAsset = commonData.assetMetadata
                val playoutAsset = commonData.playoutResponseData

                if (playbackAsset != null && playoutAsset != null) {
                    // A missing episode title or series name is still written, with a placeholder
                    // value, by putWithPlaceholder.
                    putWithPlaceholder(StringDecoder.decode(18208),
                        playbackAsset.seriesMetadata?.episodeTitle
                    )
                    putWithPlaceholder(StringDecoder.decode(18209),
                        playbackAsset.seriesMetadata?.seriesName
                    )

                    // The same decoded string is both the output key and the lookup key into the
                    // VAC response's global parameters, so the entry appears only after
                    // withVacResponse has stored a response holding it.
                    val vacParameterKey = StringDecoder.decode(18210)
                    putIfNotNull(vacParameterKey,
                        vacResponse
                            ?.globalParameters
                            ?.get(vacParameterKey)
                    )

                    putIfNotNull(StringDecoder.decode(18211),
                        commonData.userMetadata?.accountSegments()
                    )

                    putIfNotNull(StringDecoder.decode(18212), contentId)
                }
            }.toMap()
        }

        override val contentMetadata: Map<String, Any>
            get() = commonData.contentMetadata

        /**
         * Adds the session, content and asset keys on top of the common stream map; keys written
         * here replace any common entries with the same name.
         */
        override val streamMetadata: Map<String, Any?> by lazy {
            mutableMapOf<String, Any?>().apply {
                putAll(commonData.streamMetadata)
                put(StringDecoder.decode(18160), contentId)
                put(StringDecoder.decode(18161), commonData.sessionId)
                putIfNotNull(StringDecoder.decode(18162), commonData.assetId)
                // resolveAssetTitle always returns a string, so this key is always present.
                put(
                    StringDecoder.decode(18163),
                    resolveAssetTitle(playoutResponseData, assetMetadata)
                )
                put(StringDecoder.decode(18164), StringDecoder.decode(18165))
                put(
                    StringDecoder.decode(18166),
                    resolveStreamType(sessionOptions, playoutResponseData)
                )
                putIfNotNull(StringDecoder.decode(18167), commonData.channelName)
                putIfNotNull(StringDecoder.decode(18169),
                    assetMetadata?.videoExperience?.uppercase()
                )
                // With no playout response this value is null and the key is left out.
                putIfNotNull(StringDecoder.decode(18170),
                    playoutResponseData?.adTechnologyOf(adTechnology)
                )

                // The codec and color space fall back to Unknown when the playout response or its
                // format is missing, so buildVideoUrl always gets a value for each.
                val streamUrl = commonData.streamUrl
                val playbackType = playbackType
                val videoFormat =
                    playoutResponseData?.asset?.format?.vCodec
                        ?: (CommonPlayoutResponseData.VideoCodec.Unknown)

                val streamLabel =
                    playoutResponseData?.asset?.format?.colorSpace
                        ?: (CommonPlayoutResponseData.ColorSpace.Unknown)
                val to = sessionOptions.isInfiniteDvrWindow
                // buildVideoUrl returns null for a missing or blank stream URL, so the key is then
                // left out.
                putIfNotNull(StringDecoder.decode(18171),
                    buildVideoUrl(streamUrl, playbackType, videoFormat, streamLabel, to)
                )

                putIfNotNull(StringDecoder.decode(18172),
                    commonData.userMetadata?.accountSegments()
                )

                putIfNotNull(StringDecoder.decode(18173), assetMetadata?.graceId)
            }
        }

        override val sessionMetadata: Map<String, Any?>
            get() = commonData.sessionMetadata

        override val pendingEvent: Pair<ConvivaEvent, Map<String, Any?>>?
            get() = commonData.pendingEvent

        override val playbackType: CommonPlaybackType
            get() = commonData.playbackType

        override val customTags: Map<String, Any>?
            get() = commonData.customTags

        override val clientMetadata: Map<String, Any?>
            get() = commonData.clientMetadata

        override val timestamp: Long
            get() = commonData.timestamp

        override val videoWidth: Int
            get() = commonData.videoWidth

        override val videoHeight: Int
            get() = commonData.videoHeight

        override val bitrate: Int
            get() = commonData.bitrate

        override val frameRate: Int
            get() = commonData.frameRate

        override val droppedFrames: Int
            get() = commonData.droppedFrames

        val playerMetadata: Map<String, Any?>
            get() = commonData.playerInfo

        override val adMetadata: Map<String, Any?>
            get() = emptyMap()

        override val playbackError: ConvivaMetadataProvider.PlaybackError?
            get() = playerErrorMetadata

        override val failover: ConvivaMetadataProvider.AdsFailover?
            get() = addonErrorMetadata

        override val adsMetadata: Map<String, Any>
            get() = adConfigMetadata

        /**
         * Prefixes the id with a decoded string chosen by playback type; linear types prefer
         * linearContentId and all other types prefer assetId, each falling back to
         * commonData.contentId. For example, a Linear session with a null linearContentId yields
         * the linear prefix followed by commonData.contentId.
         */
        val contentId: String
            get() {
                val fallbackContentId = commonData.contentId

                return when (commonData.playbackType) {
                    CommonPlaybackType.LiveStb,
                    CommonPlaybackType.Linear
                    -> "${StringDecoder.decode(530)}${commonData.linearContentId
                        ?: fallbackContentId}"

                    CommonPlaybackType.SingleLiveEvent
                    -> "${StringDecoder.decode(529)}${commonData.assetId
                        ?: fallbackContentId}"

                    CommonPlaybackType.FullEventReplay
                    -> "${StringDecoder.decode(528)}${commonData.assetId
                        ?: fallbackContentId}"

                    CommonPlaybackType.Vod,
                    CommonPlaybackType.VodStb,
                    CommonPlaybackType.Download, CommonPlaybackType.Clip
                    -> "${StringDecoder.decode(527)}${commonData.assetId
                        ?: fallbackContentId}"

                    CommonPlaybackType.Preview
                    -> "${StringDecoder.decode(526)}${commonData.assetId
                        ?: fallbackContentId}"
                }
            }

        /**
         * Returns one decoded constant with no asset metadata and another when the source key is
         * empty; otherwise Vod and VodStb use a non-empty series name and every other case uses
         * sourceKey. For example, Vod with seriesName "" falls through to sourceKey. The type
         * comes from the playout response, so a null response also yields sourceKey.
         */
        private fun resolveAssetTitle(
            playoutResponseData: CommonPlayoutResponseData?,
            assetMetadata: AssetMetadata?
        ): String {
            val playbackType = playoutResponseData?.playbackType

            if (assetMetadata == null) {
                return StringDecoder.decode(518)
            }

            if (assetMetadata.sourceKey.isEmpty()) {
                return StringDecoder.decode(517)
            }

            return when (playbackType) {
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb -> {
                    assetMetadata.seriesMetadata?.seriesName?.takeIf { it.isNotEmpty() }
                }

                else -> null
            } ?: assetMetadata.sourceKey
        }

        /**
         * The session start position wins over the playout bookmark whenever it is non-null, even
         * when it is zero. For example, a start of 0 with a bookmark at 5000 gives the second
         * string, because the bookmark is never consulted.
         */
        private fun resolveStreamType(
            sessionOptions: AdsConfiguration,
            playoutResponseData: CommonPlayoutResponseData?
        ): String {
            val startTime =
                sessionOptions.startPositionInMilliseconds
                    ?: (playoutResponseData?.bookmark?.positionMS)

            return if (startTime != null && startTime > 0) StringDecoder.decode(519) else StringDecoder.decode(520)
        }

        private fun SessionTrackingData.accountSegments(): String? {
            val accountSegments = this.accountSegment

            // Returning null for an empty list lets putIfNotNull omit the key rather than write an
            // empty string.
            if (accountSegments.isEmpty()) {
                return null
            }

            return accountSegments.joinToString(StringDecoder.decode(521))
        }

        /**
         * Without ad instructions, or with DAI mid-rolls enabled, the stored adTechnology is used
         * unchanged (and may be null); only when mid-rolls are disabled is a fixed decoded value
         * reported.
         */
        private fun CommonPlayoutResponseData.adTechnologyOf(adTechnology: String?): String? {
            val nonDaiMidTechnology =
                adInstructions?.let { if (it.daiMidRollEnabled) adTechnology else StringDecoder.decode(522) }
            return nonDaiMidTechnology ?: adTechnology
        }
    }

    /**
     * Session options are required: checkNotNull throws IllegalStateException when they are null,
     * after the common adapter has already built its data.
     */
    override fun createMetadata(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ): Data {
        return Data(
            commonData = commonMetadataAdapter.createMetadata(
                sessionItem,
                sessionOptions,
                userMetadata,
                prefetchStage,
                remoteConfigData
            ),
            sessionOptions = checkNotNull(sessionOptions) { StringDecoder.decode(37943) }
        )
    }

    override fun withPlayoutAsset(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?
    ): Data {
        // Replacing these fields does not change the device map's condition, which reads the asset
        // and playout response held by commonData.
        return metadata.copy(playoutResponseData = playoutResponseData, assetMetadata = assetMetadata)
    }

    override fun withError(
        metadata: Data,
        error: PlayerError
    ): Data {
        return metadata.withErrorMetadata(error)
    }

    /**
     * Copies the common playback error as it stands, without adding the content id or CDN keys
     * that withErrorMetadata adds.
     */
    override fun withAdError(
        metadata: Data,
        error: PlayerError,
        adData: AdData?,
        adBreak: AdBreakData
    ): Data {
        return metadata.copy(playerErrorMetadata = metadata.commonData.playbackError)
    }

    override fun withVacResponse(
        metadata: Data,
        vacResponse: VideoAdsConfigurationResponse
    ): Data {
        // Keeps at most one ad-config entry: the global parameter under the first decoded key,
        // stored under a second decoded key, or an empty map when the parameter is absent.
        return metadata.copy(
            adConfigMetadata = vacResponse.globalParameters[StringDecoder.decode(37966)]
                ?.let { mapOf(StringDecoder.decode(37967) to it) } ?: emptyMap(),
            vacResponse = vacResponse
        )
    }

    override fun withState(
        metadata: Data,
        state: ConvivaCommonData
    ): Data {
        // withState and extractState are a pair: extractState returns the commonData that
        // withState or another with-method last stored.
        return metadata.copy(commonData = state)
    }

    override fun extractState(metadata: Data): ConvivaCommonData {
        return metadata.commonData
    }

    override fun withFailover(
        metadata: Data,
        failoverUrl: String,
        failoverCdn: String,
        error: PlayerError
    ): Data {
        // Builds failover details from the content id, the joined names of failed CDNs, at most
        // one reason entry and the failover URL. For example, with two failed CDNs and a modified
        // session whose stream URL matches the original, neither check passes: the URLs are equal
        // and the list holds more than one CDN. The reason key is then left out.
        val adsFailoverMetadata = mutableMapOf<String, Any?>().apply {
            put(StringDecoder.decode(37958), metadata.contentId)
            joinFailedCdns(metadata.commonData.failedCdns)?.let { joinedCdns ->
                put(StringDecoder.decode(37959), joinedCdns)
            }
            // The CDN failover check runs first, so the single-CDN reason is written only when
            // that check fails.
            if (isCdnFailover(metadata.playoutResponseData, error)) {
                put(StringDecoder.decode(37960), StringDecoder.decode(37961))
            } else if (isSingleCdnFallback(metadata)) {
                put(StringDecoder.decode(37960), StringDecoder.decode(37962))
            }
            putIfNotNull(StringDecoder.decode(37963),
                buildVideoUrl(
                    url = failoverUrl,
                    playbackType = metadata.commonData.playbackType,
                    vcodec = metadata.playoutResponseData?.asset?.format
                        ?.vCodec ?: CommonPlayoutResponseData.VideoCodec.Unknown,
                    colorSpace = metadata.playoutResponseData?.asset?.format
                        ?.colorSpace ?: CommonPlayoutResponseData.ColorSpace.Unknown,
                    isInfiniteDvrWindow = metadata.sessionOptions.isInfiniteDvrWindow
                )
            )
        }

        // The map is merged into the common playback error, with these entries replacing
        // same-named keys through Map plus; when the common data has no playback error,
        // playerErrorMetadata becomes null.
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playbackError?.run {
                copy(errorMetadata = withNonNullValues(errorMetadata + adsFailoverMetadata))
            }
        )
    }

    override fun withPlaybackError(
        metadata: Data,
        error: AddonError
    ): Data {
        // A reason is taken only from an AddonLoadingError wrapping an AddonException whose code
        // equals a decoded constant; its message is lowercased.
        val addonErrorAdsFailoverReason = ((error as? AddonLoadingError)?.exception as? AddonException)?.takeIf { it.code == StringDecoder.decode(37951) }?.message?.lowercase()

        // Without a new reason the common failover is used unchanged, and with one but no common
        // failover the result is still null. The earlier reason is kept when the new one is null,
        // so once set it keeps isSingleCdnFallback false for later failovers.
        return metadata.copy(
            addonErrorMetadata = addonErrorAdsFailoverReason
                ?.let { metadata.commonData.failover?.copy(adsFailoverMetadata = mapOf(StringDecoder.decode(37953) to it)) }
                ?: metadata.commonData.failover,
            addonErrorAdsFailoverReason = addonErrorAdsFailoverReason ?: metadata.addonErrorAdsFailoverReason
        )
    }

    override fun withSsaiStrategy(
        metadata: Data,
        strategy: AdInsertionMode,
        ssaiConfiguration: ProxyConfig?
    ): Data {
        // Strategies other than None and the two CSAI modes report a value only when the proxy
        // configuration is ProxyMode; otherwise adTechnology is null and adTechnologyOf may drop
        // the key.
        return metadata.copy(
            adTechnology = when (strategy) {
                AdInsertionMode.None -> StringDecoder.decode(37976)
                AdInsertionMode.AutomaticCSAI,
                AdInsertionMode.ManualCSAI -> StringDecoder.decode(37977)

                else -> {
                    if (ssaiConfiguration is ProxyConfig.ProxyMode) StringDecoder.decode(37975) else null
                }
            }
        )
    }

    /**
     * Shares withErrorMetadata with withError, so both error paths give the same result.
     */
    override fun withPlayerError(
        metadata: Data,
        error: PlayerError
    ): Data {
        return metadata.withErrorMetadata(error)
    }

    override fun withAssetMetadataUpdate(
        metadata: Data,
        assetMetadata: AssetMetadata?
    ): Data {
        return metadata.copy(assetMetadata = assetMetadata)
    }

    override fun withPrefetchStage(
        metadata: Data,
        prefetchStage: InitialisationState
    ): Data {
        // Replaces only the prefetch stage inside the common data and keeps its other fields.
        return metadata.copy(commonData = metadata.commonData.copy(prefetchStage = prefetchStage))
    }

    companion object {
        // Returns null for a missing or blank url.
        internal fun buildVideoUrl(
            url: String?,
            playbackType: CommonPlaybackType,
            vcodec: CommonPlayoutResponseData.VideoCodec = CommonPlayoutResponseData.VideoCodec.Unknown,
            colorSpace: CommonPlayoutResponseData.ColorSpace = CommonPlayoutResponseData.ColorSpace.Unknown,
            isInfiniteDvrWindow: Boolean = false
        ): String? {
            // The StreamSpec built by the factory is turned into the reported string through
            // toString.
            return url
                ?.takeIf { it.isNotBlank() }
                ?.let { StreamSpec.factory.create(it, playbackType, vcodec, colorSpace, isInfiniteDvrWindow) }
                ?.toString()
        }
    }

    /** The error maps take only values that are there (the maps above put none that are null). */
    private fun withNonNullValues(map: Map<String, Any?>): Map<String, Any> =
        map.mapNotNull { (key, value) -> value?.let { key to it } }.toMap()

    /**
     * Always adds the content id and adds the CDN failover marker only when isCdnFailover holds;
     * the result is merged into the common playback error as in withFailover and is null when that
     * error is null.
     */
    private fun Data.withErrorMetadata(error: PlayerError): Data {
        val adsFailoverMetadata = mutableMapOf<String, Any?>().apply {
            put(StringDecoder.decode(37933), contentId)
            if (isCdnFailover(playoutResponseData, error)) {
                put(StringDecoder.decode(37934), StringDecoder.decode(37935))
            }
        }

        return copy(
            playerErrorMetadata = commonData.playbackError?.run {
                copy(errorMetadata = withNonNullValues(errorMetadata + adsFailoverMetadata))
            }
        )
    }

    /**
     * An empty list gives null, so callers can leave the key out instead of writing an empty
     * string.
     */
    private fun joinFailedCdns(failedCdns: List<Endpoint>): String? = failedCdns.map {
        it.name
    }
        .takeIf { it.isNotEmpty() }
        ?.joinToString(separator = StringDecoder.decode(36936 + 1000))

    /**
     * The conditions short-circuit in order, so shouldFailOverToCdn is consulted only for a
     * modified session whose stream URL differs from the original session's.
     */
    private fun isCdnFailover(playoutResponseData: CommonPlayoutResponseData?, error: PlayerError): Boolean {
        val session = playoutResponseData?.session
        return session is PlayoutSession.ModifiedSession &&
                session.streamUrl != session.originalSession.streamUrl &&
                session.shouldFailOverToCdn(error)
    }

    /**
     * An ads failover reason recorded by withPlaybackError rules out this case first.
     */
    private fun isSingleCdnFallback(metadata: Data): Boolean {
        if (metadata.addonErrorAdsFailoverReason != null) {
            return false
        }

        // A limit of at most one also admits a modified session with no failed CDNs at all.
        return metadata.playoutResponseData?.session is PlayoutSession.ModifiedSession &&
                metadata.commonData.failedCdns.size <= 1
    }
}
