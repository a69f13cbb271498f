/*
 * Describes a video to play and round-trips it through a six-item list whose order fromList and
 * toList share.
 */
package com.welravel.skystore.storecastapi

data class SSMVideo (
  val deliveryFilePath: String,
  val licenseURLString: String,
  val videoCodingDrm: String,
  val isTrailer: Boolean,
  val runtimeInSeconds: Long,
  val playbackPositionSeconds: Long
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): SSMVideo {
      val deliveryFilePath = pigeonVar_list[0] as String
      val licenseURLString = pigeonVar_list[1] as String
      val videoCodingDrm = pigeonVar_list[2] as String
      val isTrailer = pigeonVar_list[3] as Boolean
      // Both durations are in whole seconds as Long. For example, a 90-minute film resumed at 10
      // minutes gives 5400 and 600. Nothing checks that the position fits within the runtime.
      val runtimeInSeconds = pigeonVar_list[4] as Long
      val playbackPositionSeconds = pigeonVar_list[5] as Long
      return SSMVideo(deliveryFilePath, licenseURLString, videoCodingDrm, isTrailer, runtimeInSeconds, playbackPositionSeconds)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      deliveryFilePath,
      licenseURLString,
      videoCodingDrm,
      isTrailer,
      runtimeInSeconds,
      playbackPositionSeconds,
    )
  }
}
