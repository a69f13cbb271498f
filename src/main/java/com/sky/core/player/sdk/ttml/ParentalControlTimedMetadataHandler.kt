package com.sky.core.player.sdk.ttml

import com.sky.core.player.addon.common.playout.PlaybackTags
import com.sky.core.player.sdk.addon.ttml.TextTtmlEvent
import com.sky.core.player.sdk.addon.ttml.TimedTextParser
import com.sky.core.player.sdk.addon.ttml.TtmlEventFactory
import com.sky.core.player.sdk.addon.ttml.TtmlParserImpl

class ParentalControlTimedMetadataHandler : TimedMetadataHandler() {
    private val parser: TimedTextParser = TtmlParserImpl(listOf(TtmlEventFactory()))

    /**
     * Parses the TTML and returns the value of the first text event.
     *
     * @return The value of the first text event, or null if there is none.
     */
    private fun String.extractFirstValue() : String? {
        return parser.parse(this)
            .filterIsInstance<TextTtmlEvent>()
            .firstOrNull()?.event
    }

    override fun handleMessage(messageDataByteArray: ByteArray, commonTimedMetaData: PlaybackTags) {
        // Bytes are read as UTF-8, and only the first text event is used; later ones are ignored.
        val ttmlEvent = String(messageDataByteArray, Charsets.UTF_8).extractFirstValue()
        // With no text event, the tags are left unchanged.
        if (ttmlEvent != null) {
            val spanMap = parseSpanAttributes(ttmlEvent)
            // Keys already in tagsValue are overwritten by span values.
            commonTimedMetaData.tagsValue.putAll(spanMap)
        }
    }
}
