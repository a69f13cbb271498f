/*
 * Accepts an ID3 text frame only when its id equals one decoded frame id.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.extractor.metadata.id3.TextInformationFrame
import strings.StringDecoder

internal object TimedMetadataIdFilter : (TextInformationFrame) -> Boolean {
    override fun invoke(frame: TextInformationFrame): Boolean = frame.id == StringDecoder.decode(10819)
}
