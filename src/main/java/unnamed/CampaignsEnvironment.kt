package unnamed

/**
 * Generated class from Pigeon that represents Enums.
 */
enum class CampaignsEnvironment(val raw: Int) {
  PUBLIC(0),
  STAGE(1);

  companion object {
    fun ofRaw(raw: Int): CampaignsEnvironment? {
      return values().firstOrNull { it.raw == raw }
    }
  }
}
