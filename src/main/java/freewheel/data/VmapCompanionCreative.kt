package freewheel.data

import ads3.MediaFile
import strings.StringDecoder

data class VmapCompanionCreative(
    val url: String,
    val type: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val clickUrl: String? = null
) {
    /**
     * A missing type falls back to a decoded default, and a missing size becomes 0.
     */
    fun toCompanionModel() = MediaFile(
        uri = url,
        type = type ?: StringDecoder.decode(23236),
        width = width ?: 0,
        height = height ?: 0
    )
}
