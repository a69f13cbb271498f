/*
 * Carries a player id and a speed, converted to and from a two-item list in that order.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

/** Playback speed handling */
data class PlaybackSpeedMessage(
    val playerId: Long,
    val speed: Double
) {

    fun toList(): List<Any?> {
        return listOf(
            playerId,
            speed,
        )
    }

    companion object {
        fun fromList(__pigeon_list: List<Any?>): PlaybackSpeedMessage {
            val playerId = __pigeon_list[0].let { num -> if (num is Int) num.toLong() else num as Long }
            // Unlike the id, the speed gets no widening: an Int or Float entry fails the cast to
            // Double.
            val speed = __pigeon_list[1] as Double
            return PlaybackSpeedMessage(playerId, speed)
        }
    }

    override fun toString(): String {
        return "${strings.StringDecoder.decode(18277)}$playerId${strings.StringDecoder.decode(18278)}$speed${strings.StringDecoder.decode(18279)}"
    }
}
