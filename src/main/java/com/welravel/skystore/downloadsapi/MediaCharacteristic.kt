/*
 * Raw numbers 0–3 are the wire values that the codec sends under tag 130. fromRaw scans every
 * constant and returns null when none matches.
 */
package com.welravel.skystore.downloadsapi

enum class MediaCharacteristic(val raw: Int) {
    TRANSCRIBES_SPOKEN_DIALOG(0),
    DESCRIBES_MUSIC_AND_SOUND(1),
    EASY_TO_READ(2),
    DESCRIBES_VIDEO(3);

    companion object {
        fun fromRaw(raw: Int): MediaCharacteristic? = values().find { it.raw == raw }
    }
}
