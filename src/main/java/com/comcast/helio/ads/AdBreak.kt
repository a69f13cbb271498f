package com.comcast.helio.ads

/**
 * List of [Ad] at a specific start time in content.
 * @param id non-null unique value for these ads.
 * @param ads List of ads at the same start time.
 * @param startTimeInContentUs Start time in microseconds (us) where the list of [ads] should play in content.
 * @param signal Optional field that can be used for the client to pass additional information.
 * Throws [IllegalArgumentException] if [ads] are empty or
 * the start time is less than 0
 */
data class AdBreak(
    val id: String,
    val ads: List<Ad>,
    private val startTimeInContentUs: Long,
    val signal: String? = null,
) {
    init {
        require(ads.isNotEmpty()) { cl.i_2.a(12645) }
        // A start of 0 is accepted and later shifted to 1 µs, while negative starts throw.
        require(startTimeInContentUs >= 0) { cl.i_2.a(12644) }
    }

    // A start time of 0 is reported as 1
    val adBreakIdValue: String get() = id
    val adsList: List<Ad> get() = ads

    internal val nonZeroStartTimeUs = if(startTimeInContentUs == 0L) 1L else startTimeInContentUs
}
