package unnamed

/**
 * Generated class from Pigeon that represents Enums.
 */
enum class PmTab(val raw: Int) {
  DEFAULTS(0),
  PURPOSES(1),
  VENDORS(2),
  FEATURES(3);

  companion object {
    fun ofRaw(raw: Int): PmTab? {
      // Returns null for any raw value outside 0 to 3.
      return values().firstOrNull { it.raw == raw }
    }
  }
}
