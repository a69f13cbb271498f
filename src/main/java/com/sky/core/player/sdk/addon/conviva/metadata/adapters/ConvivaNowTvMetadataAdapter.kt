/*
 * Builds and updates the per-session metadata snapshot an analytics provider reads, on top of the
 * common metadata that a delegate adapter produces. The adapter never mutates a snapshot:
 * createMetadata builds the first Data, and every with* method returns a copy with one or more
 * fields replaced. Data exposes the ConvivaMetadataProvider view: most values pass straight
 * through from commonData, while stream and device tags, the session name and the series label are
 * derived on first read. Because those derived values are lazy, each copy computes its own from
 * its own fields.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import ads3.AdBreakData
import ads3.AdData
import ads3.AdInsertionMode
import ads3.ProxyConfig
import ads3.ProxyConfig.ProxyMode
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.metadata.AvailabilityMetadata
import com.sky.core.player.addon.common.metadata.ProgrammeMetadata
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData.PlayoutSession
import com.sky.core.player.sdk.addon.conviva.ConvivaEvent
import com.sky.core.player.sdk.addon.conviva.putIfNotNull
import com.sky.core.player.sdk.addon.conviva.putWithPlaceholder
import com.sky.core.player.sdk.addon.metadata.DelegatingMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater
import app.errors.PlayerError
import ads.tracking.AdsConfiguration
import ads.tracking.CdnRouteInfo
import ads.tracking.InitialisationState
import ads.tracking.PlaybackAsset
import ads.tracking.SessionTrackingData
import strings.StringDecoder
import conviva.metadata.ConvivaMetadataProvider
import conviva.metadata.ConvivaMetadataProvider.AdsFailover
import conviva.metadata.ConvivaMetadataProvider.PlaybackError

/**
 * The two constructor strings are copied unchanged into every Data built by createMetadata, and
 * later copies keep them.
 */
internal class ConvivaNowTvMetadataAdapter(
    private val commonMetadataAdapter: PlaybackMetadataUpdater<ConvivaMetadataAdapter.ConvivaCommonData>,
    private val drmDeviceId: String,
    private val obfuscatedFreewheelProfileId: String
) : DelegatingMetadataAdapter<ConvivaNowTvMetadataAdapter.Data, ConvivaMetadataAdapter.ConvivaCommonData>(commonMetadataAdapter) {

    /**
     * Hands the common part back to the base class, which pairs with withState to swap it after
     * the delegate has updated it.
     */
    override fun extractState(metadata: Data): ConvivaMetadataAdapter.ConvivaCommonData =
        metadata.commonData

    override fun createMetadata(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo
    ): Data {
        // The common metadata is created first, so the delegate runs even when the sessionOptions
        // check below then throws.
        val commonData = commonMetadataAdapter.createMetadata(
            sessionItem = sessionItem,
            sessionOptions = sessionOptions,
            userMetadata = userMetadata,
            prefetchStage = prefetchStage,
            remoteConfigData = remoteConfigData
        )
        // checkNotNull throws IllegalStateException when sessionOptions is null, so a Data always
        // holds non-null sessionOptions.
        return Data(
            commonData = commonData,
            sessionOptions = checkNotNull(sessionOptions) {
                StringDecoder.decode(38093)
            },
            drmDeviceId = drmDeviceId,
            obfuscatedFreewheelProfileId = obfuscatedFreewheelProfileId
        )
    }

    /**
     * Replaces only the common part; since Data is rebuilt, its lazy tags and session name are
     * computed again from the new state.
     */
    override fun withState(metadata: Data, state: ConvivaMetadataAdapter.ConvivaCommonData): Data =
        metadata.copy(commonData = state)

    /**
     * The error argument is not read; the error comes from commonData.playbackError, with this
     * snapshot's session name added to its errorMetadata under one key.
     */
    override fun withPlayerError(metadata: Data, error: PlayerError): Data {
        fun PlaybackError.addSessionInfo() = copy(
            errorMetadata = errorMetadata + mapOf(StringDecoder.decode(38086) to metadata.sessionName)
        )
        // If commonData has no playback error, playerErrorMetadata becomes null, clearing any
        // earlier value.
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playbackError?.addSessionInfo()
        )
    }

    override fun withError(metadata: Data, error: PlayerError): Data =
        withPlayerError(metadata, error)

    /**
     * Works like withPlayerError but files the session name under a different key; the failover
     * URL, CDN and error arguments are not read.
     */
    override fun withFailover(metadata: Data, failoverUrl: String, failoverCdn: String, error: PlayerError): Data {

        fun PlaybackError.addSessionInfo() = copy(
            errorMetadata = errorMetadata + mapOf(StringDecoder.decode(38103) to metadata.sessionName)
        )

        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playbackError?.addSessionInfo()
        )
    }

    /**
     * Only this snapshot's own assetMetadata changes, not commonData.assetMetadata, which
     * seasonNumber, episodeNumber and programTitle read.
     */
    override fun withAssetMetadataUpdate(metadata: Data, assetMetadata: AssetMetadata?): Data =
        metadata.copy(assetMetadata = assetMetadata)

    /**
     * Maps the insertion mode to an ad technology label: both CSAI modes share one label, None has
     * its own, and any other mode gets a label only when the configuration is ProxyMode, otherwise
     * null.
     */
    override fun withSsaiStrategy(metadata: Data, strategy: AdInsertionMode, ssaiConfiguration: ProxyConfig?): Data {
        val adTechnology = when (strategy) {
            AdInsertionMode.ManualCSAI,
            AdInsertionMode.AutomaticCSAI -> StringDecoder.decode(38113)

            AdInsertionMode.None -> StringDecoder.decode(38112)

            else -> when (ssaiConfiguration) {
                is ProxyMode -> StringDecoder.decode(38111)
                else -> null
            }
        }
        return metadata.copy(adTechnology = adTechnology)
    }

    /**
     * Stores the playout response for the session tags, which read its session kind; the device
     * tags read the copy in commonData instead.
     */
    override fun withPlayoutAsset(
        metadata: Data,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?
    ): Data = metadata.copy(
        playoutResponseData = playoutResponseData,
        assetMetadata = assetMetadata
    )

    /**
     * Copies the common playback error across unchanged, with no session name added, and ignores
     * the ad and break arguments.
     */
    override fun withAdError(
        metadata: Data,
        error: PlayerError,
        adData: AdData?,
        adBreak: AdBreakData
    ): Data {
        return metadata.copy(
            playerErrorMetadata = metadata.commonData.playbackError
        )
    }

    override fun withLoadError(metadata: Data, error: PlayerError): Data =
        withPlayerError(metadata, error)

    /**
     * Updates the prefetch stage inside commonData and leaves the rest of the snapshot as it is.
     */
    override fun withPrefetchStage(metadata: Data, prefetchStage: InitialisationState): Data =
        metadata.copy(
            commonData = metadata.commonData.copy(prefetchStage = prefetchStage)
        )

    /**
     * Immutable snapshot; the two private strings feed only the derived tag maps.
     */
    data class Data(
        val commonData: ConvivaMetadataAdapter.ConvivaCommonData,
        val playerErrorMetadata: PlaybackError? = null,
        private val drmDeviceId: String,
        private val obfuscatedFreewheelProfileId: String,
        val sessionOptions: AdsConfiguration,
        val adTechnology: String? = null,
        val playoutResponseData: CommonPlayoutResponseData? = null,
        val assetMetadata: AssetMetadata? = null
    ) : ConvivaMetadataProvider {
        // Reads playerErrorMetadata, which is set only by the error and failover methods, not the
        // raw common error.
        override val playbackError: PlaybackError?
            get() = playerErrorMetadata

        override val bitrate: Int
            get() = commonData.bitrate

        override val frameRate: Int
            get() = commonData.frameRate

        override val droppedFrames: Int
            get() = commonData.droppedFrames

        override val videoWidth: Int
            get() = commonData.videoWidth

        override val videoHeight: Int
            get() = commonData.videoHeight

        override val adMetadata: Map<String, Any?> = emptyMap()

        // Built once per Data instance on first read; later changes reach it only through a new
        // copy.
        override val streamMetadata: Map<String, Any?>
            get() = lazyPlaybackTags

        override val adsMetadata: Map<String, Any>
            get() = emptyMap()

        override val playbackType: CommonPlaybackType
            get() = commonData.playbackType

        override val deviceMetadata: Map<String, Any?>
            get() = lazyAssetTags

        override val contentMetadata: Map<String, Any>
            get() = commonData.contentMetadata

        override val failover: AdsFailover?
            get() = commonData.failover

        override val customTags: Map<String, Any>?
            get() = commonData.customTags

        override val sessionMetadata: Map<String, Any?>
            get() = commonData.sessionMetadata

        override val playerInfo: Map<String, Any>
            get() = commonData.playerInfo

        override val clientMetadata: Map<String, Any?>
            get() = commonData.clientMetadata

        override val timestamp: Long
            get() = commonData.timestamp

        override val pendingEvent: Pair<ConvivaEvent, Map<String, Any?>>?
            get() = commonData.pendingEvent

        // Starts from the common stream metadata and then writes this adapter's keys, so a key
        // present in both takes the value written here.
        private val lazyPlaybackTags by lazy {
            // Availability metadata gets a fixed label, programme metadata maps the common
            // playback type, and any other or null metadata gets a fallback label.
            val playbackType = when (assetMetadata) {
                is AvailabilityMetadata -> StringDecoder.decode(7690)
                is ProgrammeMetadata -> ConvivaMetadataAdapter.mapStreamType(commonData.playbackType)
                else -> StringDecoder.decode(7691)
            }

            // Only a ModifiedSession counts as true; a simple session or no playout response at
            // all gives false.
            val isSiteInfoSessionType = when (playoutResponseData?.session) {
                is PlayoutSession.ModifiedSession -> true
                is PlayoutSession.SimpleSession -> false
                null -> false
            }

            // LiveStb and VodStb share one label and every other playback type gets the other.
            val modifiedSessionType = when (commonData.playbackType) {
                CommonPlaybackType.LiveStb,
                CommonPlaybackType.VodStb -> StringDecoder.decode(7693)

                else -> StringDecoder.decode(7692)
            }
            // An event id exists only for availability metadata, taken from its baseIdentifier;
            // otherwise the entry is left to putIfNotNull.
            val eventId = when (val metadata = assetMetadata) {
                is AvailabilityMetadata -> metadata.baseIdentifier
                else -> null
            }
            mutableMapOf<String, Any?>().apply {
                putAll(commonData.streamMetadata)
                put(StringDecoder.decode(7694), sessionName)
                put(StringDecoder.decode(7695), commonData.contentId)
                put(StringDecoder.decode(7696), drmDeviceId)
                put(StringDecoder.decode(7697), playbackType)
                // The flag is stored as the text true or false rather than as a Boolean.
                put(StringDecoder.decode(7698), isSiteInfoSessionType.toString())
                put(StringDecoder.decode(7699), modifiedSessionType)
                put(StringDecoder.decode(7700), commonData.streamUrl)
                put(StringDecoder.decode(7701), StringDecoder.decode(7702))
                // Title, season and episode come from commonData.assetMetadata, not this
                // snapshot's assetMetadata, so withAssetMetadataUpdate does not change them.
                putIfNotNull(StringDecoder.decode(7703), programTitle)
                putIfNotNull(StringDecoder.decode(7704), contentId)
                putIfNotNull(StringDecoder.decode(7705), seasonNumber?.toString())
                putIfNotNull(StringDecoder.decode(7706), episodeNumber?.toString())
                putIfNotNull(StringDecoder.decode(7707), eventId)
            }
        }

        private val episodeNumber: Int?
            get() = commonData.assetMetadata?.seriesMetadata?.episodeNumber

        private val programTitle: String?
            get() = commonData.assetMetadata?.programmeBrand

        private val contentId: String
            get() = commonData.contentId

        // Starts from the common device metadata and returns a read-only copy through toMap.
        private val lazyAssetTags by lazy {
            mutableMapOf<String, Any?>().apply {
                putAll(commonData.deviceMetadata)
                // Every key below is added only when commonData's playout response has a rating;
                // with no rating, the map is the common device metadata unchanged.
                commonData.playoutResponseData?.rating?.let {
                    putWithPlaceholder(StringDecoder.decode(7638), it)
                    putWithPlaceholder(StringDecoder.decode(7639), it)
                    putIfNotNull(StringDecoder.decode(7640), commonData.userMetadata?.siteSection)
                    putIfNotNull(StringDecoder.decode(7641), sessionName)
                    putIfNotNull(StringDecoder.decode(7642), obfuscatedFreewheelProfileId)
                    // Some ad technologies must not report this key
                    if (adTechnology?.contains(StringDecoder.decode(7643)) == true) {
                        // This removal also drops the key if it came in from
                        // commonData.deviceMetadata.
                        remove(StringDecoder.decode(7644))
                    }
                }
            }.toMap()
        }

        // The prefix and id depend on the playback type; for example, a Vod with assetId null,
        // contentId C9, no series and source key K gives C9- then the series placeholder then K.
        val sessionName by lazy {
            val assetId = assetMetadata?.sourceKey
            val data = commonData
            // The when covers every playback type listed here, so each type gets a name.
            when (data.playbackType) {
                CommonPlaybackType.Linear,
                CommonPlaybackType.LiveStb ->
                    "${StringDecoder.decode(7683)}${data.linearContentId ?: data.contentId}-$assetId"

                CommonPlaybackType.SingleLiveEvent ->
                    "${StringDecoder.decode(7682)}${data.assetId ?: data.contentId}-$assetId"

                CommonPlaybackType.FullEventReplay ->
                    "${StringDecoder.decode(7681)}${data.assetId ?: data.contentId}-$assetId"

                // On-demand types carry no prefix, while Preview adds its own prefix to the same
                // shape.
                CommonPlaybackType.Clip,
                CommonPlaybackType.Download,
                CommonPlaybackType.Vod,
                CommonPlaybackType.VodStb ->
                    "${data.assetId ?: data.contentId}-$seriesMetadata$assetId"

                CommonPlaybackType.Preview ->
                    "${StringDecoder.decode(7680)}${data.assetId ?: data.contentId}-$seriesMetadata$assetId"
            }
        }

        private val seasonNumber: Int?
            get() = commonData.assetMetadata?.seriesMetadata?.seasonNumber

        // Series, season and episode parts, each falling back to a placeholder
        private val seriesMetadata by lazy {
            // For example, a series named Show with season 2 and no episode gives Show|, then the
            // season prefix with 2|, then the placeholder.
            val placeholder = StringDecoder.decode(7668)
            // A missing series collapses to a single placeholder instead of three.
            when (val series = assetMetadata?.seriesMetadata) {
                null -> placeholder
                else -> {
                    val seriesName = series.seriesName?.let { "$it|" } ?: placeholder
                    val season = series.seasonNumber?.let { "${StringDecoder.decode(7669)}$it|" } ?: placeholder
                    val episode = series.episodeNumber?.let { "${StringDecoder.decode(7670)}$it|" } ?: placeholder
                    "$seriesName$season$episode"
                }
            }
        }
    }
}
