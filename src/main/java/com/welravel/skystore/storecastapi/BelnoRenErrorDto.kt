package com.welravel.skystore.storecastapi

/** Generated class from Pigeon that represents data sent in messages: a Cast error and its code. */
data class BelnoRenErrorDto (
  val errorCode: Int,
  val errorType: String,
  val errorMessage: String
)
 {
  companion object {
    /** Reads the fields by position, in the order toList writes them. */
    fun fromList(pigeonVar_list: List<Any?>): BelnoRenErrorDto {
      val errorCode = pigeonVar_list[0] as Int
      val errorType = pigeonVar_list[1] as String
      val errorMessage = pigeonVar_list[2] as String
      return BelnoRenErrorDto(errorCode, errorType, errorMessage)
    }
  }
  fun toList(): List<Any?> {
    return listOf<Any?>(
      errorCode,
      errorType,
      errorMessage,
    )
  }
}
