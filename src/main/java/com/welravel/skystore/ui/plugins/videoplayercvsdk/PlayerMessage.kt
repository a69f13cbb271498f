/*
 * Carries only a player id, converted to and from a one-item list.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

/**
 * Identifies the player
 */
data class PlayerMessage(
    val playerId: Long
) {

    fun toList(): List<Any?> {
        return listOf(
            playerId,
        )
    }

    companion object {
        fun fromList(__pigeon_list: List<Any?>): PlayerMessage {
            // Entries past the first are ignored; an Int id is widened to Long, and an empty list
            // throws IndexOutOfBoundsException.
            val playerId = __pigeon_list[0].let { num -> if (num is Int) num.toLong() else num as Long }
            return PlayerMessage(playerId)
        }
    }

    override fun toString(): String {
        return "${strings.StringDecoder.decode(16654)}$playerId${strings.StringDecoder.decode(16655)}"
    }
}
