package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class BooleanMessage(
  val enabledValue: Boolean? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      enabledValue
    )
  }

  companion object {
    fun fromList(list: List<Any?>): BooleanMessage {
      val enabledValue = list[0] as Boolean?
      return BooleanMessage(
        enabledValue
      )
    }
  }
}
