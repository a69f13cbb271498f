/*
 * Holds a parsed playout response and derives stream specs from it, including a step that rewrites
 * stream URLs for a chosen window duration. playoutSource and createPlayoutSource both build a
 * StreamSpec from the session's base URL, the playback type, and the asset's codec and colour
 * space. adjustForWindowDuration starts from that spec and builds a replacement session whose base
 * URL is resolved for the window. Only when the spec is seekable does it pass that session to
 * updateEndpointsForWindow, which adds window-resolved endpoint copies and commits the new session
 * unless an endpoint parses as a live source.
 */
package com.sky.core.player.addon.common.playout

import com.sky.core.player.addon.common.StreamSpec

/**
 * Several properties are var so that adjustForWindowDuration can replace session and asset in
 * place, and anyone holding this object sees the change.
 */
data class CommonPlayoutResponseData(
    var playbackType: CommonPlaybackType,
    var session: PlayoutSession,
    var protection: ProtectionData?,
    var asset: Asset?,
    val videoFormat: Resolution = Resolution.UNKNOWN,
    var heartbeat: Heartbeat?,
    var thirdPartyData: ThirdPartyData?,
    var bookmark: Bookmark?,
    val durationMs: Long? = null,
    val rating: String? = null,
    val contentId: String? = null,
    val serviceKey: String? = null,
    val metadataToken: String? = null,
    val prePlayoutId: String? = null,
    val containsMandatoryPinEvents: Boolean = false,
    val airPlaySupported: Boolean = false,
    val adInstructions: AdInstructions2? = null,
    val nielsenTrackingType: NielsenTrackingType? = null,
) {

    private fun createPlayoutSource(): StreamSpec {
        // For a ModifiedSession the spec is built from its originalSession URL, not from the
        // session's own streamUrl.
        val streamUrl = when (val session = session) {
            is PlayoutSession.SimpleSession -> session.streamUrl
            is PlayoutSession.ModifiedSession -> session.originalSession.streamUrl
        }
        return StreamSpec.factory.create(
            streamUrl,
            playbackType,
            asset?.format?.vCodec ?: VideoCodec.Unknown,
            asset?.format?.colorSpace ?: ColorSpace.Unknown,
        )
    }

    /**
     * Recomputed on every read, so it reflects the session and asset as they stand after any
     * adjustForWindowDuration call.
     */
    val playoutSource: StreamSpec
        get() {
            val streamUrl = when (val session = session) {
                is PlayoutSession.SimpleSession -> session.streamUrl
                is PlayoutSession.ModifiedSession -> session.originalSession.streamUrl
            }
            return StreamSpec.factory.create(
                streamUrl,
                playbackType,
                asset?.format?.vCodec ?: VideoCodec.Unknown,
                asset?.format?.colorSpace ?: ColorSpace.Unknown,
            )
        }

    private fun updateEndpointsForWindow(windowDuration: StreamSpec.WindowDuration, modifiedSession: PlayoutSession) {
        // Cleared as soon as any endpoint URL yields a LiveSource; with a null asset it stays
        // true, so the new session is still applied.
        var allContainManifest = true
        val updatedAsset = asset?.let { asset ->
            val newEndpoints = mutableListOf<Endpoint>()
            // First pass replaces each endpoint with a copy whose URL is resolved for the window
            // and whose original flag is false; adsUrl, name and priority carry over unchanged.
            newEndpoints.addAll(asset.endpoints.map {
                val source = StreamSpec.factory.create(
                    it.url,
                    playbackType,
                    this.asset?.format?.vCodec ?: VideoCodec.Unknown,
                    this.asset?.format?.colorSpace ?: ColorSpace.Unknown,
                )
                if (source is StreamSpec.LiveSource) {
                    allContainManifest = false
                }
                Endpoint(
                    url = source.resolveUrl(windowDuration),
                    adsUrl = it.adsUrl,
                    name = it.name,
                    priority = it.priority,
                    original = false,
                )
            })
            // Second pass appends the untouched endpoints with their priorities shifted by the
            // endpoint count, so they don't clash with the copies, which keep the original
            // numbers. With 3 endpoints, priority 1 becomes 4 and the list grows to 6; a null
            // priority stays null.
            newEndpoints.addAll(asset.endpoints.map {
                Endpoint(
                    url = it.url,
                    adsUrl = it.adsUrl,
                    name = it.name,
                    priority = it.priority?.let { priority -> asset.endpoints.size + priority },
                )
            })
            // The Asset object is mutated here, inside let, before the live-source check below.
            asset.endpoints = newEndpoints
            asset
        }

        // Applied only when no endpoint resolved to a live source
        if (allContainManifest) {
            session = modifiedSession
            this.asset = updatedAsset
        }
    }

    /**
     * Builds the new session by resolving the base stream URL for windowDuration while keeping the
     * ad URLs and resultCode. A ModifiedSession keeps its own streamUrl, and only its
     * originalSession URL is resolved. If the source is not seekable, the new session is discarded
     * and nothing changes.
     */
    fun adjustForWindowDuration(windowDuration: StreamSpec.WindowDuration) {
        val playoutSource = createPlayoutSource()

        val modifiedSession = when (val session = session) {
            is PlayoutSession.SimpleSession -> {
                PlayoutSession.SimpleSession(
                    streamUrl = playoutSource.resolveUrl(windowDuration),
                    adsUrl = session.adsUrl,
                )
            }

            is PlayoutSession.ModifiedSession -> {
                PlayoutSession.ModifiedSession(
                    streamUrl = session.streamUrl,
                    adsUrl = session.adsUrl,
                    originalSession = PlayoutSession.SimpleSession(
                        streamUrl = playoutSource.resolveUrl(windowDuration),
                        adsUrl = session.originalSession.adsUrl,
                    ),
                    resultCode = session.resultCode,
                )
            }
        }

        // Endpoints can only be adjusted for seekable sources
        if (playoutSource.isSeekable) {
            updateEndpointsForWindow(windowDuration, modifiedSession)
        }
    }

    enum class Resolution {
        SD,
        HD,
        UHD,
        UNKNOWN,
    }

    data class ProtectionData(
        val type: DrmType,
        val assetId: String?,
        val licenceToken: String?,
        val userId: String?,
        val licenceAcquisitionUrl: String?,
        val deviceId: String?,
        val contentReference: String?,
    )

    /**
     * original defaults to true; in this code only the window-resolved copies made in
     * updateEndpointsForWindow set it to false.
     */
    data class Endpoint(
        val url: String,
        val adsUrl: String?,
        val name: String,
        val priority: Int?,
        val original: Boolean = true,
    )

    data class Heartbeat(val url: String, val frequency: Int, val allowedMissed: Int)

    data class ThirdPartyData(
        val comscore: ComscoreData?,
        val conviva: ConvivaData?,
        val friends: FriendsData?,
        val freewheel: FreewheelData?,
    )

    enum class VideoCodec { AVCI, DVCPRO100, IMX50, H264, H265, WMV, Unknown }
    enum class AudioCodec { PCM, DolbyE, WMA9, AAC, Atmos, AC3, EAC3, Unknown }

    enum class ColorSpace { PQ, DisplayHDR, HDR10, HDR10Plus, DolbyVision, HLG, SLHDR1, SDR, Unknown }

    enum class NielsenTrackingType {
        DTVR, DCR, None
    }

    data class AdInstructions2(
        val daiPreRollEnabled: Boolean,
        val daiMidRollEnabled: Boolean,
    ) {
        /**
         * Computed once at construction; because it sits outside the primary constructor, it is
         * not part of equals, hashCode or copy.
         */
        val anyDaiEnabled: Boolean = daiPreRollEnabled || daiMidRollEnabled

        /**
         * Nullable overload: a missing flag falls back to DEFAULT, so
         * AdInstructions2(daiPreRollEnabled = true) yields pre-roll true and mid-roll true.
         */
        constructor(
            daiPreRollEnabled: Boolean? = null,
            daiMidRollEnabled: Boolean? = null,
        ) : this(
            daiPreRollEnabled = daiPreRollEnabled ?: DEFAULT.daiPreRollEnabled,
            daiMidRollEnabled = daiMidRollEnabled ?: DEFAULT.daiMidRollEnabled,
        )

        companion object {
            val DEFAULT = AdInstructions2(
                daiPreRollEnabled = false,
                daiMidRollEnabled = true,
            )

            // Extension on a nullable receiver, so an absent adInstructions resolves to DEFAULT,
            // with pre-roll off and mid-roll on.
            fun AdInstructions2?.orDefault(): AdInstructions2 = this ?: DEFAULT
        }
    }
    data class ComscoreData(val userId: String, val contentId: String)
    data class ConvivaData(val userId: String)
    data class FreewheelData(val userId: String?, val contentId: String?, val adCompatibilityEncodingProfile: String?, val adCompatibilityLegacyVodSupport: Boolean?)
    data class FriendsData(val token: String)
    data class StreamFormat(val transport: String, val protection: String, val vCodec: VideoCodec, val aCodec: AudioCodec, val container: String, val colorSpace: ColorSpace = ColorSpace.Unknown)
    data class Asset(var endpoints: List<Endpoint>, var format: StreamFormat)
    data class Bookmark(val positionMS: Long)
    sealed class PlayoutSession {
        abstract val streamUrl: String
        abstract val adsUrl: String?

        data class SimpleSession(override val streamUrl: String, override val adsUrl: String?): PlayoutSession()
        /**
         * originalSession is typed as SimpleSession, so modified sessions never nest inside one
         * another.
         */
        data class ModifiedSession(override val streamUrl: String, override val adsUrl: String?, val originalSession: SimpleSession, var resultCode: Int): PlayoutSession()

        /**
         * Wraps this session with new URLs while keeping the first SimpleSession as the original.
         * A SimpleSession becomes the original with resultCode 0; a ModifiedSession passes on its
         * own originalSession and resultCode.
         */
        fun toModified(streamUrl: String, adsUrl: String?): ModifiedSession {
            return when (this) {
                is SimpleSession -> ModifiedSession(streamUrl, adsUrl, this, 0)
                is ModifiedSession -> ModifiedSession(streamUrl, adsUrl, this.originalSession, this.resultCode)
            }
        }
    }
}
