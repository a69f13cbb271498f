/*
 * Serialises a link to a small JSON object and reuses that JSON as its text form; only url, not
 * id, is written.
 */
package com.sky.core.player.addon.common.metadata

import kotlinx.serialization.json.JsonPrimitive
import kotlinx.serialization.json.buildJsonObject
import kotlinx.serialization.json.putJsonObject
import strings.StringDecoder

data class ContentLink(
    val id: String,
    val url: String,
) {

    /**
     * Builds one fixed string field plus a nested object that holds the url under a decoded key,
     * then renders it to text.
     */
    fun toJson(): String {
        return buildJsonObject {
            put(StringDecoder.decode(14866), JsonPrimitive(StringDecoder.decode(14865)))
            putJsonObject(StringDecoder.decode(14867)) {
                put(StringDecoder.decode(7125), JsonPrimitive(url))
            }
        }.toString()
    }

    override fun toString(): String {
        return toJson()
    }

    companion object {
        @JvmField
        val DEFAULT_LABEL: String? = null

        /**
         * Calls StringDecoder.load for this class once, when the companion object is first
         * initialised.
         */
        init {
            StringDecoder.load(ContentLink::class.java, 1154)
        }
    }
}
