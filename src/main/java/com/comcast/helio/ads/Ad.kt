package com.comcast.helio.ads

/**
 * Ads are defined in [com.comcast.helio.ads.AdBreak]. This is one ad in one ad break.
 */
data class Ad (
        val id: String,

        /**
         * This is the playback url for the ad, not the ad tag url or other markup
         */
        val playbackUrl: String,

        /**
         * Duration in microseconds
         */
        val durationUs: Long,
        val adTagUrl: String? = null,
) {
    /**
     * Construction throws IllegalArgumentException for a blank URL, a duration of zero or less, or
     * a URL that parseStreamType reports as UNSUPPORTED.
     */
    init {
        require(playbackUrl.isNotBlank()) { cl.i_2.a(12678) }
        require(durationUs > 0) { cl.i_2.a(12677) }
        require(parseStreamType(playbackUrl) != StreamType.UNSUPPORTED) { cl.i_2.a(12676) }
    }

    val adIdValue: String get() = id
    val adTagUrlValue: String? get() = adTagUrl
    val durationUsValue: Long get() = durationUs
}
