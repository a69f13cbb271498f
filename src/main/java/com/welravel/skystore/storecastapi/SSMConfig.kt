/*
 * Holds the cast configuration and round-trips it through a five-item list whose order (app id,
 * analytics flag, volume flag, Conviva settings, metadata) must match in fromList and toList.
 */
package com.welravel.skystore.storecastapi

data class SSMConfig (
  val chromecastAppId: String,
  val analyticsEnabled: Boolean,
  val volumeButtonsWillControlDeviceVolume: Boolean,
  val convivaSettings: SSMConvivaSettings,
  val metadata: SSMAnalyticsMetadata
)
 {
  companion object {
    /**
     * Each slot is cast directly, so a shorter list or a wrong type throws. The nested settings
     * and metadata must already be objects, not lists.
     */
    fun fromList(pigeonVar_list: List<Any?>): SSMConfig {
      val chromecastAppId = pigeonVar_list[0] as String
      val analyticsEnabled = pigeonVar_list[1] as Boolean
      val volumeButtonsWillControlDeviceVolume = pigeonVar_list[2] as Boolean
      val convivaSettings = pigeonVar_list[3] as SSMConvivaSettings
      val metadata = pigeonVar_list[4] as SSMAnalyticsMetadata
      return SSMConfig(chromecastAppId, analyticsEnabled, volumeButtonsWillControlDeviceVolume, convivaSettings, metadata)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      chromecastAppId,
      analyticsEnabled,
      volumeButtonsWillControlDeviceVolume,
      convivaSettings,
      metadata,
    )
  }
}
