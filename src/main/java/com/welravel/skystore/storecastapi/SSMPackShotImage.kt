/*
 * Describes an image by width, height and URL, round-tripped through a three-item list in that
 * order.
 */
package com.welravel.skystore.storecastapi

/** Generated class from Pigeon that represents data sent in messages. */
data class SSMPackShotImage (
  val width: Long,
  val height: Long,
  val imageUrl: String
)
 {
  companion object {
    fun fromList(pigeonVar_list: List<Any?>): SSMPackShotImage {
      // Each size must already be a Long, because a boxed Int fails this cast.
      val width = pigeonVar_list[0] as Long
      val height = pigeonVar_list[1] as Long
      val imageUrl = pigeonVar_list[2] as String
      return SSMPackShotImage(width, height, imageUrl)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      width,
      height,
      imageUrl,
    )
  }
}
