package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class ErrorInfo(
  val cause: String,
  val message: String
) {
  /**
   * Converts this data class to a List.
   */
  fun toList(): List<Any?> {
    return listOf(
      cause,
      message
    )
  }

  companion object {
    /**
     * Factory constructor that creates a data class from a List representation.
     */
    fun fromList(list: List<Any?>): ErrorInfo {
      // These casts are non-null, so a null or non-String element throws instead of producing an
      // ErrorInfo.
      val cause = list[0] as String
      val message = list[1] as String
      return ErrorInfo(
        cause,
        message
      )
    }
  }
}
