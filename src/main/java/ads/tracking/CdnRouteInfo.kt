/*
 * Holds optional CDN routing details, with every field defaulting to null or false, and renders
 * them as text through a custom toString.
 */
package ads.tracking

import strings.StringDecoder

data class CdnRouteInfo(
    val path: String? = null,
    val commitHash: String? = null,
    val publishDate: String? = null,
    val failoverReason: String? = null,
    val disabled: Boolean = false
) {
    /**
     * Any null field appears as the word null, and a StringDecoder fragment precedes each value.
     */
    override fun toString() = buildString {
        append(StringDecoder.decode(36736))
        append(path)
        append(StringDecoder.decode(36737))
        append(commitHash)
        append(StringDecoder.decode(36738))
        append(publishDate)
        append(StringDecoder.decode(36739))
        append(failoverReason)
        append(StringDecoder.decode(36740))
        append(disabled)
        append(')')
    }
}
