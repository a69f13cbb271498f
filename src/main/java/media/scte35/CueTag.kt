/*
 * Serializable key/value pair with an optional cue type that defaults to null.
 */
package media.scte35

import kotlinx.serialization.Serializable

@Serializable
data class CueTag(val cueType: String? = null, val key: String, val value: String)
