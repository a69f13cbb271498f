/*
 * Describes an asset exchanged with Flutter as a five-element list ordered as title, analytics
 * metadata, synopsis, pack-shot image and rented flag. Only title and metadata are required; the
 * other three may be null.
 */
package com.welravel.skystore.storecastapi

/** Generated class from Pigeon that represents data sent in messages. */
data class SSMAsset (
  val title: String,
  val analyticsMetadata: Map<String, String>,
  val shortSynopsis: String? = null,
  val packShotImage: SSMPackShotImage? = null,
  val isRented: Boolean? = null
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): SSMAsset {
      val title = pigeonVar_list[0] as String
      val analyticsMetadata = pigeonVar_list[1] as Map<String, String>
      // Positions two to four accept null, and position three already holds an SSMPackShotImage
      // because the codec decodes nested tagged values before this runs.
      val shortSynopsis = pigeonVar_list[2] as String?
      val packShotImage = pigeonVar_list[3] as SSMPackShotImage?
      val isRented = pigeonVar_list[4] as Boolean?
      return SSMAsset(title, analyticsMetadata, shortSynopsis, packShotImage, isRented)
    }
  }
  fun toList(): List<Any?> {
    return listOf(
      title,
      analyticsMetadata,
      shortSynopsis,
      packShotImage,
      isRented,
    )
  }
}
