/*
 * Holds the Cast session state and converts it to and from a flat list, with fromList reading
 * positions in the same order that toList writes them.
 */
package com.welravel.skystore.storecastapi

/** Data class containing information about the currently connected Cast session. */
data class BelnoRenSessionDto (
  val device: BelnoRenDeviceItemDto? = null,
  val sessionID: String? = null,
  val connectionState: BelnoRenConnectState,
  val currentDeviceMuted: Boolean,
  val currentDeviceVolume: Double,
  val deviceStatusText: String
)
{
  companion object {
    /**
     * Each element is cast by its index, so a list shorter than six throws, and a null or mistyped
     * entry fails for every field except device and sessionID.
     */
    fun fromList(pigeonVar_list: List<Any?>): BelnoRenSessionDto {
      val device = pigeonVar_list[0] as BelnoRenDeviceItemDto?
      val sessionID = pigeonVar_list[1] as String?
      val connectionState = pigeonVar_list[2] as BelnoRenConnectState
      val currentDeviceMuted = pigeonVar_list[3] as Boolean
      val currentDeviceVolume = pigeonVar_list[4] as Double
      val deviceStatusText = pigeonVar_list[5] as String
      return BelnoRenSessionDto(device, sessionID, connectionState, currentDeviceMuted, currentDeviceVolume, deviceStatusText)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      device,
      sessionID,
      connectionState,
      currentDeviceMuted,
      currentDeviceVolume,
      deviceStatusText,
    )
  }
}
