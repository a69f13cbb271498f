/*
 * Carries one mixWithOthers flag, converted to and from a one-item list.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

data class MixWithOthersMessage(
    val mixWithOthers: Boolean
) {

    fun toList(): List<Any?> {
        return listOf(
            mixWithOthers
        )
    }

    companion object {
        fun fromList(__pigeon_list: List<Any?>): MixWithOthersMessage {
            // An empty list throws IndexOutOfBoundsException and a non-Boolean entry throws
            // ClassCastException.
            val mixWithOthers = __pigeon_list[0] as Boolean
            return MixWithOthersMessage(mixWithOthers)
        }
    }

    override fun toString(): String {
        return "${strings.StringDecoder.decode(18243)}$mixWithOthers${strings.StringDecoder.decode(18244)}"
    }
}
