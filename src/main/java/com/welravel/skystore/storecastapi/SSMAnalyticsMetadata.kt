/*
 * Holds Conviva metadata and a viewer id for messaging, converting to and from a two-element list
 * in which fromList and toList must keep the same positions.
 */
package com.welravel.skystore.storecastapi

/** Generated class from Pigeon that represents data sent in messages. */
data class SSMAnalyticsMetadata (
  val convivaMetdata: Map<String, String>,
  val viewerId: String
)
 {
  companion object {
    /**
     * A list shorter than two or a mistyped or null entry throws; the map cast does not check key
     * or value types.
     */
    fun fromList(pigeonVar_list: List<Any?>): SSMAnalyticsMetadata {
      val convivaMetdata = pigeonVar_list[0] as Map<String, String>
      val viewerId = pigeonVar_list[1] as String
      return SSMAnalyticsMetadata(convivaMetdata, viewerId)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      convivaMetdata,
      viewerId,
    )
  }
}
