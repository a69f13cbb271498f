package unnamed

/**
 * Generated class from Pigeon that represents Enums: the consent campaigns a message can run.
 */
enum class CampaignType2(val raw: Int) {
  GDPR(0),
  CCPA(1),
  USNAT(2);

  companion object {
    fun ofRaw(raw: Int): CampaignType2? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
