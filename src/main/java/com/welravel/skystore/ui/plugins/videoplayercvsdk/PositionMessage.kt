/*
 * Converts a player id and playback position to and from a two-element list, id first.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

/**
 * Message containing playback position.
 */
data class PositionMessage(val playerId: Long, val position: Long) {
  fun toList(): List<Any> {
    return listOf<Any>(
        playerId,
        position,
    )
  }

  companion object {
    fun fromList(__pigeon_list: List<Any>): PositionMessage {
      // An Int or a Long entry becomes a Long; any other type throws ClassCastException.
      val playerId = __pigeon_list[0].let { num -> if (num is Int) num.toLong() else num as Long }
      val position = __pigeon_list[1].let { num -> if (num is Int) num.toLong() else num as Long }
      return PositionMessage(playerId, position)
    }
  }
}
