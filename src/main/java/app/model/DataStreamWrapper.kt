/*
 * Exposes its StringValue as a nested map under one decoded key.
 */
package app.model

import strings.StringDecoder

data class DataStreamWrapper(
    val datastream: StringValue
) {
    fun toMap(): Map<String, Any> = mapOf(StringDecoder.decode(16601) to datastream.toMap())
}
