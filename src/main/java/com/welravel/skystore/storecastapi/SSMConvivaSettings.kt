/*
 * Carries Conviva settings as a five-item positional list, with gatewayUrl at index 0 as the only
 * nullable field.
 */
package com.welravel.skystore.storecastapi

/** Generated class from Pigeon that represents data sent in messages. */
data class SSMConvivaSettings (
  val gatewayUrl: String? = null,
  val customerKey: String,
  val playerName: String,
  val instanceIdentifier: String,
  val applicationName: String
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): SSMConvivaSettings {
      // Only this slot may hold null. A null in any later slot fails its non-null cast instead of
      // producing a default. That includes customerKey, playerName, instanceIdentifier and
      // applicationName.
      val gatewayUrl = pigeonVar_list[0] as String?
      val customerKey = pigeonVar_list[1] as String
      val playerName = pigeonVar_list[2] as String
      val instanceIdentifier = pigeonVar_list[3] as String
      val applicationName = pigeonVar_list[4] as String
      return SSMConvivaSettings(gatewayUrl, customerKey, playerName, instanceIdentifier, applicationName)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      gatewayUrl,
      customerKey,
      playerName,
      instanceIdentifier,
      applicationName,
    )
  }
}
