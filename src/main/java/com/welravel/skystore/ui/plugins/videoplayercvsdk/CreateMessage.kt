/*
 * Holds the settings for creating a video player and converts them to and from a positional list:
 * toList writes the six fields in constructor order, and fromList reads them back by the same
 * indices.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk

data class CreateMessage(
  val manifest: String? = null,
  val license: String? = null,
  val playbackPositionSeconds: Long,
  val assetId: String? = null,
  val analyticsConfiguration: Map<String, String>,
  val preferredAudioLang: String? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      manifest,
      license,
      playbackPositionSeconds,
      assetId,
      analyticsConfiguration,
      preferredAudioLang,
    )
  }

  companion object {
    /**
     * Needs at least six elements in toList order; a shorter list or a wrongly typed element
     * throws.
     */
    fun fromList(pigeonList: List<Any?>): CreateMessage {
      val manifest = pigeonList[0] as String?
      val license = pigeonList[1] as String?
      // The position may arrive as either a 32-bit or a 64-bit integer
      val playbackPositionSeconds = pigeonList[2].let {
          if (it is Int) it.toLong() else it as Long
      }
      val assetId = pigeonList[3] as String?
      val analyticsConfiguration = pigeonList[4] as Map<String, String>
      val preferredAudioLang = pigeonList[5] as String?
      return CreateMessage(manifest, license, playbackPositionSeconds, assetId, analyticsConfiguration, preferredAudioLang)
    }
  }
}
