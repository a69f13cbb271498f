package unnamed

/**
 * Generated class from Pigeon that represents Enums.
 */
enum class PlatformType(val raw: Int) {
  MOBILE(0),
  OTT(1),
  LEGACY_OTT(2);

  companion object {
    fun ofRaw(raw: Int): PlatformType? {
      // Returns null for any raw value outside 0 to 2.
      return values().firstOrNull { it.raw == raw }
    }
  }
}
