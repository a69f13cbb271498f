package com.sky.core.player.addon.common.metadata

import java.util.Date

/**
 * Media metadata of an asset, shared by the player addons.
 */
sealed class AssetMetadata(
    /**
     * Video genre.
     */
    var genre: String = cl.i_2.a(14908),

    /**
     * Video sub genres.
     */
    var subGenre: List<String> = emptyList(),

    /**
     * Video quality.
     */
    var videoQuality: String? = null,

    /**
     * Video network name.
     */
    var networkName: String? = null,

    /**
     * Video sub brand.
     */
    var subBrandName: String? = null,

    /**
     * Video programme brand.
     */
    var programmeBrand: String? = null,

    /**
     * Format id of the video.
     */
    var formatId: String? = null,

    /**
     * Whether the video is available on linear TV.
     */
    var isAvailableOverLinearTV: LinearTvAvailability? = null,

    /**
     * Grace id of the video.
     */
    var graceId: String? = null,

    /**
     * Series information, such as episode and season numbers.
     */
    var seriesMetadata: SeriesMetadata? = null,

    /**
     * Sports information, such as category and league.
     */
    var sportsMetadata: SportsMetadata? = null,

    /**
     * Video entitlement status.
     */
    var videoStatus: VideoStatus? = null,

    /**
     * Video's GTM id.
     */
    var videoGtm: String? = null,

    /**
     * Video's content type.
     */
    var contentType: String? = null,

    /**
     * Video's subType
     * e.g: ShortForm, FullEpisodePlayer, etc
     */
    var subType: SubType = SubType.None,

    /**
     * is Full Episode
     * e.g: true, false
     */
    var isFullEpisode: Boolean? = null,

    /**
     * Video Experience
     */
    var videoExperience: String? = null,

    /**
     * Video's status on initiate
     */
    var videoInitiate: String = cl.i_2.a(14909),

    /**
     * Video's status on initialized
     */
    var videoInitialized: String? = null,

    /**
     * Video Entitlement
     */
    var entitlement: String? = null,

    /**
     * is From Background
     * e.g: true, false
     */
    var isFromBackground: Boolean? = null,

    /**
     * Video Event Type
     */
    var eventType: String? = null,

    /**
     * Video Curation
     * e.g: Personalized, Editorial, Sort
     */
    var videoCuration: VideoCuration? = null,

    /**
     * Video Sponsor
     */
    var videoSponsor: String? = null,

    /**
     * Video TV Air Date
     */
    var tvAirdate: Date? = null,

    /**
     * Video Duration in Milliseconds
     */
    var durationInMilliseconds: Long? = null,

    /**
     * Video studio Name
     */
    var studioName: String? = null,

    /**
     * Video language
     */
    var language: String? = null,

    /**
     * Video Channel Name
     */
    open var channelName: String? = null,

    /**
     * Video Screen
     */
    var videoScreen: String? = null,

    /**
     * Video CallSign
     */
    var videoCallSign: String? = null,

    /**
     * Video Mvpd
     */
    var videoMvpd: String? = null,

    /**
     * Video Clip Type
     */
    var videoClipType: String? = null,

    /**
     * On Domain
     */
    var onDomain: Boolean? = null
) {

    /**
     * Identifier of the metadata source.
     */
    var sourceKey: String = cl.i_2.a(14907)

    /**
     * Content id of the asset.
     */
    var contentId: String? = null

    /**
     * Identifier of the asset: its content id, unless a kind of metadata names another.
     */
    open val identifier: String?
        get() = contentId

    /**
     * Each value is the text form and differs in case from the constant name, so write value
     * rather than name when serializing. None carries a null value, so readers of value must
     * handle null.
     */
    enum class SubType(val value: String?) {
        /**
         * Short-form video content type.
         */
        ShortForm("shortForm"),

        /**
         * Full-episode player content type.
         */
        FullEpisodePlayer("fullEpisodePlayer"),

        /**
         * Movie content type.
         */
        Movie("movie"),

        /**
         * Exclusive channel content type.
         */
        ExclusiveChannel("exclusiveChannel"),

        /**
         * VOD channel content type.
         */
        VodChannel("vodChannel"),

        /**
         * No sub type.
         */
        None(null);

        // Being @JvmStatic, the function can be called from Java directly on SubType without going
        // through Companion.
        companion object {
            /**
             * Maps a sub type string to its [SubType]; unmatched or null input gives [None].
             */
            @JvmStatic
            @Deprecated(message = "please use AssetMetadata.SubType enums directly")
            fun fromString(atomString: String?): SubType {
                // Branches are tried top to bottom with exact, case-sensitive string equality, so
                // if two lookups ever return the same text the earlier branch wins.
                return when (atomString) {
                    cl.i_2.a(9410) -> Movie
                    cl.i_2.a(9409) -> FullEpisodePlayer
                    cl.i_2.a(9408) -> ExclusiveChannel
                    // Three separate keys map to ExclusiveChannel, and no key maps to VodChannel,
                    // so this function never returns VodChannel.
                    cl.i_2.a(9407) -> ExclusiveChannel
                    cl.i_2.a(9406) -> ShortForm
                    cl.i_2.a(9405) -> ExclusiveChannel
                    else -> None
                }
            }
        }
    }

    /**
     * Values are the single letters "Y" and "N", not booleans.
     */
    enum class LinearTvAvailability(val value: String) {
        /**
         * Available on linear TV.
         */
        Y("Y"),

        /**
         * Not available on linear TV.
         */
        N("N")
    }

    /**
     * Here each value matches its constant name exactly, unlike SubType and VideoStatus.
     */
    enum class VideoCuration(val value: String) {
        /**
         * Personalized video curation.
         */
        Personalized("Personalized"),

        /**
         * Editorial video curation.
         */
        Editorial("Editorial"),

        /**
         * Sorted video curation.
         */
        Sort("Sort")
    }

    /**
     * Values are lowercase and hyphenated, such as "premium-plus" for PremiumPlus, so they cannot
     * be produced from the constant name.
     */
    enum class VideoStatus(val value: String) {
        /**
         * Free video status.
         */
        Free("free"),

        /**
         * Premium video status.
         */
        Premium("premium"),

        /**
         * Premium-plus video status.
         */
        PremiumPlus("premium-plus"),

        /**
         * D2C-Basic video status.
         */
        D2cBasic("d2c-basic"),

        /**
         * D2C-Basic Year video status.
         */
        D2cBasicYear("d2c-basic-year"),

        /**
         * D2C-Boost video status.
         */
        D2cBoost("d2c-boost"),

        /**
         * Partner D2C-Basic video status.
         */
        PartnerD2cBasic("partner-d2c-basic"),

        /**
         * Partner D2C-Basic with Boost video status.
         */
        PartnerD2cBasicWithBoost("partner-d2c-basic-with-boost"),

        /**
         * Unknown video status.
         */
        Unknown("unknown")
    }


    /**
     * The four string fields share one lookup default, while the episode and season numbers
     * default to null. As a data class with var properties, equals and hashCode follow the current
     * values, so changing a field after using an instance as a map key or set element breaks
     * lookups.
     */
    data class SeriesMetadata(
        /**
         * Series name.
         */
        var seriesName: String? = cl.i_2.a(22072),

        /**
         * Episode title.
         */
        var episodeTitle: String? = cl.i_2.a(22072),

        /**
         * Episode number.
         */
        var episodeNumber: Int? = null,

        /**
         * Season number.
         */
        var seasonNumber: Int? = null,

        /**
         * Episode id.
         */
        var episodeId: String? = cl.i_2.a(22072),

        /**
         * Series id.
         */
        var seriesId: String? = cl.i_2.a(22072)
    )

    /**
     * Both fields default to null, so two fresh instances are equal.
     */
    data class SportsMetadata(
        /**
         * Sports category.
         */
        var category: String? = null,

        /**
         * Sports league.
         */
        var league: String? = null
    )

    /**
     * The empty companion lets other code declare extensions callable as AssetMetadata.name.
     */
    companion object
}
