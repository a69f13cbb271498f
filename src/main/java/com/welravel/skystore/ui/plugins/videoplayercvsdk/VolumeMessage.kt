/*
 * Converts a player id and a volume level to and from a two-element list, id first.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

/**
 * Message containing a audio volume level.
 */
data class VolumeMessage(val playerId: Long, val volume: Double) {
  fun toList(): List<Any> {
    return listOf<Any>(
        playerId,
        volume,
    )
  }

  companion object {
    fun fromList(__pigeon_list: List<Any>): VolumeMessage {
      val playerId = __pigeon_list[0].let { num -> if (num is Int) num.toLong() else num as Long }
      // The volume must arrive as a Double; unlike the id, no Int conversion is done.
      val volume = __pigeon_list[1] as Double
      return VolumeMessage(playerId, volume)
    }
  }
}
