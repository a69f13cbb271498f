/*
 * Turns each event-message entry of a media3 Metadata object into its own PlaybackTags.
 * getMetadataHandlers walks the entries in order and picks a handler from the message's scheme
 * URI. populateMetadata fills a fresh tag set with the common fields, then calls handleMessage,
 * which a subclass overrides to add fields parsed from the message body.
 */
package com.sky.core.player.sdk.ttml

import androidx.media3.common.Metadata
import androidx.media3.extractor.metadata.emsg.EventMessage
import com.sky.core.player.addon.common.playout.PlaybackTags
import strings.StringDecoder
import java.math.BigDecimal

/**
 * Base class for timed metadata handlers.
 */
sealed class TimedMetadataHandler {

    /**
     * Splits into entries on one separator, then each entry on another. Only entries with exactly
     * two parts are kept, so an entry with no inner separator, or two of them, is dropped. On
     * duplicate keys, associate keeps the last one.
     */
    fun parseSpanAttributes(spanData: String): Map<String, String> =
        spanData.split(StringDecoder.decode(17332))
            .mapNotNull { entry ->
                entry.split(StringDecoder.decode(17333)).takeIf { it.size == 2 }
            }
            .associate { it[0] to it[1] }

    private fun populateMetadata(
        presentationTimeInSeconds: BigDecimal,
        emsg: EventMessage,
        commonTimedMetaData: PlaybackTags
    ) {
        commonTimedMetaData[StringDecoder.decode(17322)] = StringDecoder.decode(17323)
        commonTimedMetaData[StringDecoder.decode(17324)] = emsg.schemeIdUri
        // The same decoded message text is also written under a second key a couple of lines down.
        commonTimedMetaData[StringDecoder.decode(17325)] = String(emsg.messageData, Charsets.UTF_8)
        commonTimedMetaData[StringDecoder.decode(17327)] = presentationTimeInSeconds.toString()
        commonTimedMetaData[StringDecoder.decode(17328)] = String(emsg.messageData, Charsets.UTF_8)

        // Runs after the common fields are set, so handler output added with putAll overwrites any
        // common field with the same key.
        handleMessage(emsg.messageData, commonTimedMetaData)
    }

    open fun handleMessage(messageDataByteArray: ByteArray, commonTimedMetaData: PlaybackTags) = Unit

    companion object {
        init {
            StringDecoder.register(TimedMetadataHandler::class.java, 399)
        }

        fun getMetadataHandlers(
            presentationTimeInSeconds: BigDecimal,
            metadata: Metadata
        ): List<PlaybackTags> {
            // Entries that are not EventMessage are skipped, so empty or non-emsg metadata gives
            // an empty list.
            return metadata
                .entries()
                .filterIsInstance<EventMessage>()
                .map { emsg ->
                    val commonTmData = PlaybackTags()
                    val handler = createHandler(emsg.schemeIdUri)
                    handler.populateMetadata(presentationTimeInSeconds, emsg, commonTmData)
                    commonTmData
                }
                .toList()
        }

        /**
         * Lazily yields every entry of this metadata in order.
         */
        fun Metadata.entries(): Sequence<Metadata.Entry> = sequence {
            for (i in 0 until length()) {
                yield(get(i))
            }
        }

        /**
         * fromUri returns null for an unknown URI, which falls to the no-op handler.
         */
        private fun createHandler(schemeIdUri: String): TimedMetadataHandler = when (SupportedSchemeId.fromUri(schemeIdUri)) {
            SupportedSchemeId.PARENTAL_CONTROL_SCHEME, SupportedSchemeId.INBAND_CONTROL_SCHEME -> ParentalControlTimedMetadataHandler()
            else -> NoOpTimedMetadataHandler()
        }

        enum class SupportedSchemeId(val uri: String) {
            PARENTAL_CONTROL_SCHEME("urn:com:harmonicinc:parentalcontrol:id3:2017"),
            INBAND_CONTROL_SCHEME("urn:com:example:inbandmetadata:2017");

            companion object {
                fun isSupported(uri: String): Boolean = values().any { it.uri == uri }
                fun fromUri(uri: String): SupportedSchemeId? = values().find { it.uri == uri }
            }
        }
    }
}
