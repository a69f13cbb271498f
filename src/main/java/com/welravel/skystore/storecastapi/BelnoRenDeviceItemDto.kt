package com.welravel.skystore.storecastapi

/** Generated class from Pigeon that represents data sent in messages: one Cast device. */
data class BelnoRenDeviceItemDto (
  val deviceId: String,
  val friendlyName: String,
  val uniqueId: String
)
 {
  companion object {
    /** Reads the fields by position, in the order toList writes them. */
    fun fromList(pigeonVar_list: List<Any?>): BelnoRenDeviceItemDto {
      val deviceId = pigeonVar_list[0] as String
      val friendlyName = pigeonVar_list[1] as String
      val uniqueId = pigeonVar_list[2] as String
      return BelnoRenDeviceItemDto(deviceId, friendlyName, uniqueId)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      deviceId,
      friendlyName,
      uniqueId,
    )
  }
}
