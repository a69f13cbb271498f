/*
 * Wraps optional gdpr, ccpa and webConsents values as a three-slot message list, and fromList
 * reads the slots in the order toList writes them.
 */
package unnamed

/**
 * Generated class from Pigeon that represents data sent in messages.
 */
data class WebConsentState(
  val gdpr: UserConsent? = null,
  val ccpa: CcpaSettings? = null,
  val webConsents: String? = null
) {
  fun toList(): List<Any?> {
    return listOf(
      gdpr,
      ccpa,
      webConsents
    )
  }

  companion object {
    fun fromList(list: List<Any?>): WebConsentState {
      // Null slots stay null, while missing slots or wrong types throw.
      val gdpr = list[0] as UserConsent?
      val ccpa = list[1] as CcpaSettings?
      val webConsents = list[2] as String?
      return WebConsentState(
        gdpr,
        ccpa,
        webConsents
      )
    }
  }
}
