/*
 * Maps media characteristics to and from the integer codes in raw.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

enum class PlayerMediaCharacteristic(val raw: Int) {
    TRANSCRIBES_SPOKEN_DIALOG(0),
    DESCRIBES_MUSIC_AND_AUDIO(1),
    EASY_TO_READ(2),
    DESCRIBES_VIDEO(3);

    companion object {
        /**
         * Linear search of entries; a code with no match, such as 4, gives null.
         */
        fun fromRaw(raw: Int): PlayerMediaCharacteristic? {
            return entries.firstOrNull { it.raw == raw }
        }
    }
}
