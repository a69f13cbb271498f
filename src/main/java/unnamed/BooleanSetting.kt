package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class BooleanSetting(
  val enabled: Boolean? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      enabled
    )
  }

  companion object {
    fun fromList(list: List<Any?>): BooleanSetting {
      // A null element gives a setting whose enabled value is left unset.
      val enabled = list[0] as Boolean?
      return BooleanSetting(
        enabled
      )
    }
  }
}
