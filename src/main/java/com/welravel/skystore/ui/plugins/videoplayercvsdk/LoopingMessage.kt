/*
 * Carries a player id and a looping flag, flattened to a two-item list by toList and rebuilt by
 * fromList in the same order.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

data class LoopingMessage(
    val playerId: Long,
    val isLooping: Boolean
) {

    fun toList(): List<Any?> {
        return listOf(
            playerId,
            isLooping,
        )
    }

    companion object {
        fun fromList(__pigeon_list: List<Any?>): LoopingMessage {
            // The id may arrive as Int rather than Long, so it is widened; any other type fails
            // the cast.
            val playerId = __pigeon_list[0].let { num -> if (num is Int) num.toLong() else num as Long }
            val isLooping = __pigeon_list[1] as Boolean
            return LoopingMessage(playerId, isLooping)
        }
    }

    override fun toString(): String {
        return "${strings.StringDecoder.decode(18199)}$playerId${strings.StringDecoder.decode(18200)}$isLooping${strings.StringDecoder.decode(18201)}"
    }
}
