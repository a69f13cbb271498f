/*
 * Carries consent defaults and four GranularState values as a message payload. toList flattens
 * them to a six-slot list and fromList rebuilds them in the same order, so changing one order
 * without the other silently swaps fields.
 */
package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class ConsentSettings(
  val defaultConsent: Boolean? = null,
  val previousOptInAll: Boolean? = null,
  val purposeConsent: GranularState? = null,
  val purposeLegInt: GranularState? = null,
  val vendorConsent: GranularState? = null,
  val vendorLegInt: GranularState? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      defaultConsent,
      previousOptInAll,
      purposeConsent,
      purposeLegInt,
      vendorConsent,
      vendorLegInt
    )
  }

  companion object {
    fun fromList(list: List<Any?>): ConsentSettings {
      // A list shorter than six entries throws IndexOutOfBoundsException, and an entry of the
      // wrong type throws ClassCastException.
      val defaultConsent = list[0] as Boolean?
      val previousOptInAll = list[1] as Boolean?
      val purposeConsent = list[2] as GranularState?
      val purposeLegInt = list[3] as GranularState?
      val vendorConsent = list[4] as GranularState?
      val vendorLegInt = list[5] as GranularState?
      return ConsentSettings(
        defaultConsent,
        previousOptInAll,
        purposeConsent,
        purposeLegInt,
        vendorConsent,
        vendorLegInt
      )
    }
  }
}
