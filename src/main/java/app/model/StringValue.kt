/*
 * Carries one string and exposes it as a single-entry map under a decoded key.
 */
package app.model

import strings.StringDecoder

data class StringValue(
    val original: String
) {
    fun toMap(): Map<String, Any> = mapOf(StringDecoder.decode(16556) to original)
}
