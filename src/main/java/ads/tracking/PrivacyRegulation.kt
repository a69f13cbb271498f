/*
 * Names the supported privacy regimes and the string keys used for each regime's data.
 */
package ads.tracking

enum class PrivacyRegulation {
  GDPR,
  US_PRIVACY;

  enum class PrivacyKey(val value: String) {
    USPrivacyKey("usPrivacy"),
    GDPRConsentStringKey("gdprConsentString")
  }
}
