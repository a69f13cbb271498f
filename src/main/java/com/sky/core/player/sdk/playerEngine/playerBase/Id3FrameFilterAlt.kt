package com.sky.core.player.sdk.playerEngine.playerBase

/**
 * Second filter for values of the media3 ID3 type [androidx.media3.extractor.metadata.id3.TextInformationFrame].
 */
object Id3FrameFilterAlt : (Any?) -> Boolean by { id3Frame ->
    id3Frame is androidx.media3.extractor.metadata.id3.TextInformationFrame
}
