/*
 * Maps media kinds to and from their integer codes in raw.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

enum class PlayerMediaType(val raw: Int) {
    SUBTITLE(0),
    AUDIO(1),
    CLOSED_CAPTION(2);

    companion object {
        /**
         * Returns null for codes outside 0 to 2.
         */
        fun fromRaw(raw: Int): PlayerMediaType? {
            return entries.firstOrNull { it.raw == raw }
        }
    }
}
