package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.extractor.metadata.id3.l_2
import strings.StringDecoder

internal object TimedMetadataIdFilter : (l_2) -> Boolean {
    /**
     * Keeps only frames whose t exactly equals the decoded string. The match is case-sensitive.
     */
    override fun invoke(frame: l_2): Boolean = frame.t == StringDecoder.decode(10819)
}
