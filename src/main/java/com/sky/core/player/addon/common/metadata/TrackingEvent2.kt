/*
 * Maps tracking event type strings to a fixed set of event kinds, with UNKNOWN as the fallback for
 * unrecognised input.
 */
package com.sky.core.player.addon.common.metadata

import strings.StringDecoder

enum class TrackingEvent2 {
    ADVERT_CLICK,
    ADVERT_ERROR,
    ADVERT_IMPRESSION,
    ADVERT_RESUME,
    ADVERT_SKIPPED,
    ADVERT_START,
    BREAK_END,
    BREAK_START,
    EMPTY,
    COMPLETE,
    FIRST_QUARTILE,
    MID_POINT,
    THIRD_QUARTILE,
    VERIFICATION_NOT_EXECUTED,
    /**
     * fromValue never matches a string to UNKNOWN; it returns it only as the fallback.
     */
    UNKNOWN;

    companion object {
        /**
         * Matching is exact and case-sensitive, because a when on a String compares with equals.
         */
        fun fromValue(type: String): TrackingEvent2 = when (type) {
            StringDecoder.decode(36012) -> MID_POINT
            StringDecoder.decode(36011) -> THIRD_QUARTILE
            StringDecoder.decode(36010) -> ADVERT_RESUME
            StringDecoder.decode(36009) -> COMPLETE
            StringDecoder.decode(36008) -> ADVERT_SKIPPED
            // Together with the branch near the end, two distinct strings map to BREAK_END.
            StringDecoder.decode(36007) -> BREAK_END
            StringDecoder.decode(36006) -> ADVERT_CLICK
            // EMPTY has its own recognised string, unlike UNKNOWN.
            StringDecoder.decode(36005) -> EMPTY
            StringDecoder.decode(36004) -> ADVERT_ERROR
            StringDecoder.decode(36003) -> ADVERT_START
            StringDecoder.decode(36002) -> ADVERT_IMPRESSION
            // As with BREAK_END, a second string near the end also maps to BREAK_START.
            StringDecoder.decode(36001) -> BREAK_START
            StringDecoder.decode(36000) -> FIRST_QUARTILE
            StringDecoder.decode(35999) -> VERIFICATION_NOT_EXECUTED
            StringDecoder.decode(35998) -> BREAK_END
            StringDecoder.decode(35997) -> BREAK_START
            else -> UNKNOWN
        }
    }
}
