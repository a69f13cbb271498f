/*
 * Builds the tag maps a Conviva session reports, starting from player-wide common data plus asset,
 * playout, track and error details that arrive over the session. The adapter builds one
 * ConvivaSessionMetadata snapshot in createMetadata by delegating to the common updater. Each
 * later lifecycle hook returns a copy with one or two constructor fields changed, and never
 * mutates the current snapshot. The tag maps are lazy per instance, so every copy rebuilds them
 * from its own values on first read. Most ConvivaMetadataProvider properties simply forward to
 * commonData, so they follow whatever common state withState installs.
 */
package com.sky.core.player.sdk.addon.conviva.metadata.adapters

import strings.StringDecoder

import com.sky.core.player.addon.common.data.track.TrackMetadata
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.playout.CommonPlayoutResponseData
import com.sky.core.player.addon.common.playout.CommonPlaybackType
import com.sky.core.player.addon.common.internal.util.formatDate
import com.sky.core.player.sdk.addon.conviva.ConvivaEvent
import com.sky.core.player.sdk.addon.conviva.metadata.adapters.ConvivaMetadataAdapter.ConvivaCommonData
import com.sky.core.player.sdk.addon.conviva.putIfNotNull
import com.sky.core.player.sdk.addon.conviva.putWithPlaceholder
import com.sky.core.player.sdk.addon.metadata.DelegatingMetadataAdapter
import com.sky.core.player.sdk.addon.metadata.PlaybackMetadataUpdater
import ads3.AdBreakData
import ads3.AdData
import app.errors.AddonError
import app.errors.PlayerError
import conviva.metadata.ConvivaMetadataProvider
import ads.tracking.PlaybackAsset
import ads.tracking.AdsConfiguration
import ads.tracking.SessionTrackingData
import ads.tracking.InitialisationState
import ads.tracking.CdnRouteInfo
import auth.AuthService
import java.util.Locale
import kotlin.time.Duration.Companion.milliseconds

/**
 * Typed metadata adapter that builds a [ConvivaSessionMetadata] from common player-layer data.
 *
 * The adapter extends [DelegatingMetadataAdapter]. Each method overrides only the lifecycle
 * moments where the corresponding field must be mutated.
 *
 * ## State initialization
 * [createMetadata] delegates to the common adapter to build the [ConvivaCommonData],
 * then constructs the [ConvivaSessionMetadata] with that common data and all static fields.
 */
class ConvivaOneAppMetadataAdapter(
    commonMetadataAdapter: PlaybackMetadataUpdater<ConvivaCommonData>,
    private val obfuscatedMParticleProfileId: String,
    private val playerMetadata: AuthService?,
    private val playerName: String?,
) : DelegatingMetadataAdapter<ConvivaOneAppMetadataAdapter.ConvivaSessionMetadata, ConvivaCommonData>(commonMetadataAdapter) {

    /**
     * Same updater instance handed to the superclass, kept here so createMetadata can build the
     * initial common data before any snapshot exists.
     */
    private val commonAdapter = commonMetadataAdapter

    /**
     * Immutable snapshot; copy calls the constructor again, so its lazy maps start uncomputed and
     * never show values from the instance it was copied from. Equality covers every constructor
     * field, including the private ones, but not the lazy caches.
     */
    data class ConvivaSessionMetadata(
        val playerErrorMetadata: ConvivaMetadataProvider.PlaybackError? = null,
        val addonErrorMetadata: ConvivaMetadataProvider.AdsFailover? = null,
        val adConfigMetadata: Map<String, Any> = emptyMap(),
        val commonData: ConvivaCommonData,
        private val obfuscatedMParticleProfileId: String,
        private val playerName: String? = null,
        private val sessionOptions: AdsConfiguration,
        private val playoutResponseData: CommonPlayoutResponseData? = null,
        private val assetMetadata: AssetMetadata? = null,
        private val playerMetadata: AuthService?,
        val firstSetAudioTrack: TrackMetadata? = null,
        val firstSetSubtitleTrack: TrackMetadata? = null,
    ) : ConvivaMetadataProvider {

        /**
         * Backs streamMetadata and is computed once per snapshot on first read. Stream metadata
         * from commonData is copied in first, so any later put that uses the same key overwrites
         * that entry. The mutable map is returned as is, typed as Map.
         */
        private val generalTagsLazy = lazy {
            mutableMapOf<String, Any?>().apply {
                putAll(commonData.streamMetadata)
                putIfNotNull(StringDecoder.decode(13841), playerName)
                put(StringDecoder.decode(13842), obfuscatedMParticleProfileId)
                put(StringDecoder.decode(13843), commonData.offlineTracking)
                put(StringDecoder.decode(13844), commonData.contentId)
                put(StringDecoder.decode(13845), contentTitle)
                // Stores the boolean flag as text, so the entry is present for every session.
                put(StringDecoder.decode(13846), sessionOptions.usesManifestManipulator.toString())
                put(StringDecoder.decode(13847), commonData.sessionId)
                putIfNotNull(StringDecoder.decode(13848), commonData.playerVersion)
                putIfNotNull(StringDecoder.decode(13849), showName)
                putIfNotNull(StringDecoder.decode(13850), durationText())
                // durationMillis is a non-null Long, so this entry is always added: -1 for linear,
                // otherwise the common duration or -1.
                putIfNotNull(StringDecoder.decode(13851), durationMillis)
                // Always present as well, because streamDurationText falls back to a fixed marker
                // instead of null.
                putIfNotNull(StringDecoder.decode(13852), streamDurationText)
                putIfNotNull(StringDecoder.decode(13853), assetMetadata?.seriesMetadata?.seasonNumber?.toString())
                putIfNotNull(StringDecoder.decode(13854), assetMetadata?.seriesMetadata?.seriesName?.nullIfBlank())
                putIfNotNull(StringDecoder.decode(13855), commonData.userMetadata?.geostation)
                // The getter never yields null, so this entry is always written; for example, a
                // non-linear session with no start position and a bookmark of 5000 gives "5000".
                putIfNotNull(StringDecoder.decode(13856), startTimeOffset?.toString())

                putIfNotNull(StringDecoder.decode(13857), playerMetadata?.name)
                putIfNotNull(StringDecoder.decode(13858), playerMetadata?.version)

                // Same product value that the ad tags also report when an ad is active.
                putIfNotNull(StringDecoder.decode(13859), commonDataAccessValue())

                putIfNotNull(StringDecoder.decode(13860), commonData.userMetadata?.accountSegment?.joinToString())

                putIfNotNull(StringDecoder.decode(13861), assetMetadata?.seriesMetadata?.episodeNumber?.toString())

                putIfNotNull(
                    StringDecoder.decode(13862),
                    episodeName,
                )
                // Both key and value are fixed decoded strings, so the entry is always added.
                putIfNotNull(StringDecoder.decode(13863), StringDecoder.decode(13864))

                putIfNotNull(StringDecoder.decode(13865), commonData.userMetadata?.syndicator)
                putIfNotNull(StringDecoder.decode(13866), assetMetadata?.graceId)
                putIfNotNull(StringDecoder.decode(13867), commonData.assetId)
                putIfNotNull(StringDecoder.decode(13868), deviceAdvertisingIdValue())
                putIfNotNull(StringDecoder.decode(13869), assetMetadata?.channelName)
                putIfNotNull(StringDecoder.decode(13870), assetMetadata?.genre)
                putIfNotNull(StringDecoder.decode(13871), assetMetadata?.sportsMetadata?.category)
                putIfNotNull(StringDecoder.decode(13872), assetMetadata?.sportsMetadata?.league)
                putIfNotNull(StringDecoder.decode(13873), StringDecoder.decode(13874))
                putIfNotNull(StringDecoder.decode(13875), streamTypeText)
                putIfNotNull(StringDecoder.decode(13876), playoutResponseData?.contentId)

                // Uses the configured starting bitrate cap in text form, taken from the required
                // session options.
                putIfNotNull(StringDecoder.decode(13877), sessionOptions.startingBitrateCap.toString())

                // These asset fields come from the assetMetadata field, which withPlayoutAsset or
                // withAssetMetadataUpdate set; before either hook runs they are all absent.
                putIfNotNull(StringDecoder.decode(13878), assetMetadata?.videoMvpd)
                putIfNotNull(StringDecoder.decode(13879), assetMetadata?.entitlement)
                putIfNotNull(StringDecoder.decode(13880), assetMetadata?.isFromBackground?.toString())
                putIfNotNull(StringDecoder.decode(13881), assetMetadata?.videoInitialized)
                putIfNotNull(StringDecoder.decode(13882), assetMetadata?.eventType)
                putIfNotNull(StringDecoder.decode(13883), formattedAssetDate)
            }
        }

        // Ad-specific entries are only added once both the ad and its break are known.
        private val adTagsLazy = lazy {
            // Backs deviceMetadata. The result is frozen with toMap, so readers get a read-only
            // map even though it is built mutably.
            mutableMapOf<String, Any?>().apply {
                // Device metadata from commonData is included whether or not an ad is active.
                putAll(commonData.deviceMetadata)
                // Both the ad and its break must be set; otherwise only commonData.deviceMetadata are
                // reported.
                if (commonData.adData != null && commonData.adBreak != null) {
                    // put writes unconditionally, while the nullable ad fields below go through
                    // putWithPlaceholder or putIfNotNull.
                    put(StringDecoder.decode(11707), obfuscatedMParticleProfileId)
                    put(StringDecoder.decode(11708), commonData.contentId)
                    put(StringDecoder.decode(11709), sessionOptions.usesManifestManipulator.toString())
                    // Unlike the content tags, this reads the background flag from
                    // commonData.assetMetadata rather than from the snapshot's own assetMetadata
                    // field.
                    putWithPlaceholder(StringDecoder.decode(11710), commonData.assetMetadata?.isFromBackground?.toString())
                    put(StringDecoder.decode(11711), commonData.sessionId)
                    putWithPlaceholder(StringDecoder.decode(11712), commonData.adData?.convivaAdInsights?.creativeName)
                    putWithPlaceholder(StringDecoder.decode(11713), commonData.adData?.convivaAdInsights?.creativeName)
                    putIfNotNull(StringDecoder.decode(11714), StringDecoder.decode(11715))
                    putIfNotNull(StringDecoder.decode(11716), commonData.adData?.convivaAdInsights?.advertiser)
                    putIfNotNull(StringDecoder.decode(11717), showName)
                    putIfNotNull(StringDecoder.decode(11718), durationText())
                    putIfNotNull(StringDecoder.decode(11719), assetMetadata?.seriesMetadata?.seriesName?.nullIfBlank())
                    putIfNotNull(StringDecoder.decode(11720), commonDataAccessValue())
                    putIfNotNull(StringDecoder.decode(11721), episodeName)
                    putIfNotNull(StringDecoder.decode(11722), commonData.assetId)
                    // One decoded value is stored under three different keys, and a single decode
                    // serves all three writes.
                    val sharedKey = StringDecoder.decode(11723)
                    val sharedValue = StringDecoder.decode(11724)
                    putWithPlaceholder(sharedKey, sharedValue)
                    putWithPlaceholder(StringDecoder.decode(11725), sharedValue)
                    putWithPlaceholder(StringDecoder.decode(11726), sharedValue)
                    // The remaining entries all come from the current ad's data in commonData,
                    // which the enclosing check guarantees is non-null here.
                    putWithPlaceholder(StringDecoder.decode(11727), commonData.adData?.system)
                    putWithPlaceholder(StringDecoder.decode(11728), commonData.adData?.streamUrl)
                    putWithPlaceholder(StringDecoder.decode(11729), commonData.adData?.clickUrl)
                    putWithPlaceholder(StringDecoder.decode(11730), commonData.adData?.skipOffset)
                    putWithPlaceholder(StringDecoder.decode(11731), commonData.adData?.streamFormat)
                    putWithPlaceholder(StringDecoder.decode(11732), commonData.adData?.convivaAdInsights?.duration)
                    putWithPlaceholder(StringDecoder.decode(11733), commonData.adData?.huluCCR?.placementName)
                    putWithPlaceholder(StringDecoder.decode(11734), commonData.adData?.huluCCR?.campaignName)
                    putWithPlaceholder(StringDecoder.decode(11735), commonData.adData?.huluCCR?.campaignId)
                }
            }.toMap()
        }

        /**
         * Backs adMetadata. A key appears only for a track that has been recorded, so before any
         * track hook runs the map is empty. withAudioTrack and withTextTrack keep the first
         * non-null track: a call with track A and then B leaves A in place.
         */
        private val trackTagsLazy = lazy {
            buildMap<String, Any?> {
                // A track whose name is null still produces an entry, with a null value.
                if (firstSetAudioTrack != null) put(StringDecoder.decode(13893), firstSetAudioTrack.name)
                if (firstSetSubtitleTrack != null) put(StringDecoder.decode(13894), firstSetSubtitleTrack.name)
            }
        }

        /**
         * Reads the air date from commonData.assetMetadata, so withPlayoutAsset and
         * withAssetMetadataUpdate do not change it. It is null when there is no asset metadata or
         * no air date.
         */
        private val formattedAssetDate: String?
            get() = commonData.assetMetadata?.tvAirdate?.time?.milliseconds?.let {
                // Locale.US keeps month and day names the same whatever the device locale is.
                formatDate(
                    it,
                    StringDecoder.decode(27582),
                    Locale.US,
                )
            }

        /** Cached track-tag entries — single access point avoids per-access map materialisation. */
        override val adMetadata: Map<String, Any?>
            get() = trackTagsLazy.value


        /**
         * These forwarding getters read commonData on every access, so the result changes only
         * when withState installs new common data.
         */
        override val clientMetadata: Map<String, Any?>
            get() = commonData.clientMetadata


        override val pendingEvent: Pair<ConvivaEvent, Map<String, Any?>>?
            get() = commonData.pendingEvent

        /**
         * Built lazily, once per snapshot, from device metadata plus the ad entries.
         */
        override val deviceMetadata: Map<String, Any?>
            get() = adTagsLazy.value

        override val contentMetadata: Map<String, Any>
            get() = commonData.contentMetadata

        override val playbackType: CommonPlaybackType
            get() = commonData.playbackType

        override val sessionMetadata: Map<String, Any?>
            get() = commonData.sessionMetadata

        override val timestamp: Long
            get() = commonData.timestamp

        override val droppedFrames: Int
            get() = commonData.droppedFrames

        override val videoHeight: Int
            get() = commonData.videoHeight

        override val videoWidth: Int get() = commonData.videoWidth

        override val playerInfo: Map<String, Any>
            get() = commonData.playerInfo

        override val customTags: Map<String, Any>?
            get() = commonData.customTags

        /**
         * Filled only by the error hooks below, which copy the common data's error into this
         * snapshot; it stays null until one of them runs.
         */
        override val playbackError: ConvivaMetadataProvider.PlaybackError?
            get() = playerErrorMetadata

        override val failover: ConvivaMetadataProvider.AdsFailover?
            get() = addonErrorMetadata

        /**
         * Never set by this adapter, so it stays the empty default.
         */
        override val adsMetadata: Map<String, Any>
            get() = adConfigMetadata

        override val bitrate: Int
            get() = commonData.bitrate

        override val frameRate: Int
            get() = commonData.frameRate

        /**
         * Same lazy cache on every read within one snapshot.
         */
        override val streamMetadata: Map<String, Any?>
            get() = generalTagsLazy.value

        /** Returns -1 for linear, else the content duration in ms from the common data, or -1 when absent. */
        private val durationMillis: Long
            get() = if (commonData.playbackType.isLinear()) {
                -1L
            } else {
                // For example, VOD with a common duration of 120000 reports 120000, and VOD with
                // none reports -1.
                commonData.durationMillis ?: -1L
            }

        /** Returns a fixed marker for linear, else the common data's position as a string (or the marker when absent). */
        private val streamDurationText: String
            get() {
                // Decoded on every read, because this getter is not cached.
                val fallback = StringDecoder.decode(27583)
                return if (commonData.playbackType.isLinear()) {
                    fallback
                } else {
                    // For example, a position of 4500 ms becomes "4500".
                    commonData.positionMillis?.toString() ?: fallback
                }
            }

        /**
         * Joins the episode title (or programme brand) with the series name, and prefixes the
         * result with the session id.
         */
        private val contentTitle: String
            get() {
                // Blank strings count as absent here, so a series name of "  " behaves the same as
                // no series.
                val seriesName = commonData.assetMetadata?.seriesMetadata?.seriesName?.nullIfBlank()
                val episodeTitle = commonData.assetMetadata?.seriesMetadata?.episodeTitle?.nullIfBlank()
                val programmeBrand = commonData.assetMetadata?.programmeBrand?.nullIfBlank()
                val separator = StringDecoder.decode(27584)
                // Pairing needs the series name. The episode title wins over the programme brand,
                // and without a series the single available value is used alone.
                val title = when {
                    // Example: episode "E" with series "S" gives "E" + separator + "S".
                    episodeTitle != null && seriesName != null -> "$episodeTitle$separator$seriesName"
                    programmeBrand != null && seriesName != null -> "$programmeBrand$separator$seriesName"
                    else -> episodeTitle ?: programmeBrand
                }
                // The session id always appears, so the result is non-empty even with no title
                // parts; in that case it ends with a literal "]".
                val prefix = StringDecoder.decode(27585)
                return if (title != null) {
                    "$prefix${commonData.sessionId}${StringDecoder.decode(27586)}$title"
                } else {
                    "$prefix${commonData.sessionId}]"
                }
            }

        /** Returns the authored show name from userMetadata, or null if not provided. */
        private val showName: String?
            get() = commonData.userMetadata?.brand?.nullIfBlank()

        /**
         * Null when userMetadata or its duration is missing, so putIfNotNull skips the key.
         */
        private fun durationText(): String? = commonData.userMetadata?.videoDurationInMillis?.toString()

        /**
         * Blank identifiers are turned into null so that they are omitted.
         */
        private fun deviceAdvertisingIdValue(): String? = commonData.userMetadata?.deviceAdvertisingId?.nullIfBlank()

        /**
         * Returned as is, with no blank check, unlike the advertising id.
         */
        private fun commonDataAccessValue(): String? = commonData.userMetadata?.product

        /** Returns the episode title from series metadata (preferred) or the programme brand fallback. */
        private val episodeName: String?
            get() = assetMetadata?.seriesMetadata?.episodeTitle?.nullIfBlank() ?: assetMetadata?.programmeBrand

        /** Linear streams start at 0; otherwise the session start position, then the playout bookmark, else 0. */
        private val startTimeOffset: Long?
            get() = (
                if (commonData.playbackType.isLinear()) {
                    // For linear playback the offset is always zero, whatever the configured start
                    // or bookmark.
                    0L
                } else {
                    // Precedence: the configured start position first, then the playout bookmark,
                    // then 0. The trailing conversion from milliseconds back to whole milliseconds
                    // returns the same number.
                    sessionOptions.startPositionInMilliseconds ?: playoutResponseData?.bookmark?.positionMS ?: 0L
                }
                ).milliseconds.inWholeMilliseconds

        /**
         * Picks one of two fixed labels depending on whether playback is linear.
         */
        private val streamTypeText: String
            get() = if (commonData.playbackType.isLinear()) {
                StringDecoder.decode(27587)
            } else {
                StringDecoder.decode(27588)
            }
    }


    /** Returns [metadata] with its common data replaced by [state]. */
    override fun withState(metadata: ConvivaSessionMetadata, state: ConvivaCommonData) =
        metadata.copy(commonData = state)

    /** Extracts the state from the metadata. */
    override fun extractState(metadata: ConvivaSessionMetadata) = metadata.commonData

    /** Builds the session metadata from the common adapter's data; [sessionOptions] is required. */
    override fun createMetadata(
        sessionItem: PlaybackAsset,
        sessionOptions: AdsConfiguration?,
        userMetadata: SessionTrackingData?,
        prefetchStage: InitialisationState,
        remoteConfigData: CdnRouteInfo,
    ): ConvivaSessionMetadata {
        // The common adapter runs first and receives every input unchanged, so shared state exists
        // before the options check.
        val commonData = commonAdapter.createMetadata(
            sessionItem,
            sessionOptions,
            userMetadata,
            prefetchStage,
            remoteConfigData,
        )

        // Only the required fields are set here. Errors, playout data, asset metadata and tracks
        // keep their null or empty defaults until the matching hooks fill them.
        return ConvivaSessionMetadata(
            commonData = commonData,
            obfuscatedMParticleProfileId = obfuscatedMParticleProfileId,
            playerName = playerName,
            sessionOptions = checkNotNull(sessionOptions) {
                // Null session options raise IllegalStateException with this decoded message; this
                // happens after the common adapter has already run.
                StringDecoder.decode(38030)
            },
            playerMetadata = playerMetadata,
        )
    }

    /** Returns current metadata with playback error tags rebuilt from the common data. */
    override fun withPlayerError(
        metadata: ConvivaSessionMetadata,
        error: PlayerError,
    ): ConvivaSessionMetadata {
        // Copies whatever playbackError the common data currently holds, so a null there clears
        // any error this snapshot carried.
        return metadata.copy(playerErrorMetadata = metadata.commonData.playbackError)
    }

    /** Returns current metadata with audio track tags updated to [audioTrack]. */
    override fun withAudioTrack(
        metadata: ConvivaSessionMetadata,
        audioTrack: TrackMetadata,
    ): ConvivaSessionMetadata {
        // retrieving the first values and not updating them
        return metadata.copy(
            firstSetAudioTrack = metadata.firstSetAudioTrack ?: audioTrack,
        )
    }

    /** Returns current metadata with subtitle/text track tags updated to [textTrack]. */
    override fun withTextTrack(
        metadata: ConvivaSessionMetadata,
        textTrack: TrackMetadata?,
    ): ConvivaSessionMetadata {
        // retrieving the first values and not updating them
        return metadata.copy(
            firstSetSubtitleTrack = metadata.firstSetSubtitleTrack ?: textTrack,
        )
    }

    /** Returns current metadata with playback error tags rebuilt from the common data. */
    override fun withAdError(
        metadata: ConvivaSessionMetadata,
        error: PlayerError,
        adData: AdData?,
        adBreak: AdBreakData,
    ): ConvivaSessionMetadata {
        // Ad errors use the same path as player errors and overwrite the single
        // playerErrorMetadata field.
        return metadata.copy(playerErrorMetadata = metadata.commonData.playbackError)
    }

    /** Returns current metadata with addon-error tags rebuilt from the common data. */
    override fun withPlaybackError(
        metadata: ConvivaSessionMetadata,
        error: AddonError,
    ): ConvivaSessionMetadata {
        // The addon error goes into the failover slot, taken from commonData.failover, and not
        // into playerErrorMetadata.
        return metadata.copy(addonErrorMetadata = metadata.commonData.failover)
    }

    /** Returns current metadata with playback error tags rebuilt from the common data after a failover. */
    override fun withFailover(
        metadata: ConvivaSessionMetadata,
        failoverUrl: String,
        failoverCdn: String,
        error: PlayerError,
    ): ConvivaSessionMetadata {
        // After a failover the snapshot shows the common data's current playback error, and may
        // clear it when that error is null.
        return metadata.copy(playerErrorMetadata = metadata.commonData.playbackError)
    }

    /**
     * Replaces playout data and asset metadata together. This affects the bookmark used for
     * startTimeOffset and every tag read from assetMetadata.
     */
    override fun withPlayoutAsset(
        metadata: ConvivaSessionMetadata,
        playoutResponseData: CommonPlayoutResponseData,
        assetMetadata: AssetMetadata?,
    ): ConvivaSessionMetadata {
        // A null assetMetadata argument clears any asset metadata set earlier.
        return metadata.copy(
            playoutResponseData = playoutResponseData,
            assetMetadata = assetMetadata,
        )
    }

    /**
     * General player errors follow the same copy-from-common-data path as the other error hooks.
     */
    override fun withError(
        metadata: ConvivaSessionMetadata,
        error: PlayerError,
    ): ConvivaSessionMetadata {
        // Replaces any earlier player error with the current common value.
        return metadata.copy(playerErrorMetadata = metadata.commonData.playbackError)
    }

    /** Returns current metadata with [assetMetadata] replaced. */
    override fun withAssetMetadataUpdate(
        metadata: ConvivaSessionMetadata,
        assetMetadata: AssetMetadata?,
    ): ConvivaSessionMetadata {
        // Playout data is left untouched, and a null argument drops the asset-derived tags.
        return metadata.copy(assetMetadata = assetMetadata)
    }

    /**
     * Private helper used by the tag builders. For example, " " and null both become null, while
     * "x" stays "x".
     */
    private companion object {
        /** Returns null when the string is blank, allowing [putIfNotNull] to skip the entry. */
        fun String?.nullIfBlank(): String? = if (isNullOrBlank()) null else this
    }
}
