package com.comcast.helio.source

import cl.i_2

/**
 * Maps a content type name to its corresponding value.
 */
internal object ContentTypeMapper {
    @JvmField
    val DASH_TYPE: String? = null

    @JvmField
    val HLS_TYPE: String? = null

    @JvmField
    val SMOOTH_TYPE: String? = null

    @JvmField
    val PROGRESSIVE_TYPE: String? = null

    init {
        // Loads the values of the string fields above.
        i_2.a(ContentTypeMapper::class.java, 425)
    }

    /**
     * @param contentType the content type name.
     * @return the corresponding value.
     * @throws IllegalArgumentException if [contentType] is unmapped.
     */
    fun mapContentType(contentType: String): String {
        // Matching uses String equality, so it is case-sensitive. Any name outside the three
        // branches throws, with the input appended to the message.
        return when (contentType) {
            i_2.a(35582) -> i_2.a(35583)
            i_2.a(35584) -> i_2.a(35585)
            i_2.a(35586) -> i_2.a(35587)
            else -> throw IllegalArgumentException(i_2.a(35588) + contentType)
        }
    }
}
