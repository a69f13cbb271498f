package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.extractor.metadata.id3.k_2
import cl.decodeString
import kotlin.text.ga

object Id3StringFilter : (k_2) -> Boolean {
    override fun invoke(frame: k_2): Boolean {
        // True only when ga matches the frame's X field against decodeString(513).
        return frame.X.ga(decodeString(513))
    }
}
