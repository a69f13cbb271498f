package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages: the user's CCPA consent.
 */
data class CcpaSettings(
  val uuid: String? = null,
  val status: String? = null,
  val uspstring: String? = null,
  val apply: Boolean? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      uuid,
      status,
      uspstring,
      apply
    )
  }

  companion object {
    fun fromList(list: List<Any?>): CcpaSettings {
      val uuid = list[0] as String?
      val status = list[1] as String?
      val uspstring = list[2] as String?
      val apply = list[3] as Boolean?
      return CcpaSettings(uuid, status, uspstring, apply)
    }
  }
}
