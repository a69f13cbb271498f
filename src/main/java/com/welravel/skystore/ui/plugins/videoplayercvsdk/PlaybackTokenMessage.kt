/*
 * Carries a player id and a playbackToken string, converted to and from a two-item list in that
 * order.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

data class PlaybackTokenMessage(
    val playerId: Long,
    val playbackToken: String
) {

    /**
     * Entry order must match the indices fromList reads.
     */
    fun toList(): List<Any?> {
        return listOf(
            playerId,
            playbackToken,
        )
    }

    companion object {
        fun fromList(__pigeon_list: List<Any?>): PlaybackTokenMessage {
            val playerId = __pigeon_list[0].let { num -> if (num is Int) num.toLong() else num as Long }
            // A null or non-String second entry fails the cast, since playbackToken is not
            // nullable.
            val playbackToken = __pigeon_list[1] as String
            return PlaybackTokenMessage(playerId, playbackToken)
        }
    }

    override fun toString(): String {
        return "${strings.StringDecoder.decode(16576)}$playerId${strings.StringDecoder.decode(16577)}$playbackToken${strings.StringDecoder.decode(16578)}"
    }
}
