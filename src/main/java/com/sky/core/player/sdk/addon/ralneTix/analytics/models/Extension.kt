/*
 * Holds a serializable ad extension whose raw content is wrapped in XML and parsed into an
 * AdExtension, but only when its type is one of two accepted values. Because metadata is
 * transient, it is not serialized and is recomputed whenever an Extension is constructed or
 * deserialized.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import cl.i_2
import com.sky.core.player.addon.common.metadata.AdExtension
import com.sky.core.player.sdk.addon.freewheel.parser.FreewheelParserImpl
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient
import util.xml.Xml

@Serializable
data class Extension(
    val content: String,
    val type: String? = null
) {
    // Parsed only for supported extension types; any parse failure leaves it null.
    @Transient
    val metadata: AdExtension? = try {
        val parsedType = type?.takeIf { it in allowedTypes }
        parsedType?.let {
            // The type and content are spliced into the XML text unescaped, so any markup in
            // content becomes part of the parsed document.
            FreewheelParserImpl.ExtensionParser(
                Xml("${i_2.a(28182)}$it${i_2.a(28184)}$content${i_2.a(28185)}")
            ).parse()
        }
    } catch (E: Exception) {
        null
    }

    companion object {
        init {
            i_2.a(Extension::class.java, 111)
        }

        /**
         * Matching uses plain string equality against these two entries, so it is case-sensitive.
         */
        private val allowedTypes = listOf(i_2.a(28177), i_2.a(28178))
    }
}
