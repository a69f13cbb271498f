package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.extractor.metadata.id3.PrivFrame
import cl.decodeString

object Id3StringFilter : (PrivFrame) -> Boolean {
    override fun invoke(frame: PrivFrame): Boolean {
        // True only when the frame's owner matches decodeString(513).
        return frame.owner.equals(decodeString(513))
    }
}
