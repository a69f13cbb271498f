package unnamed

/**
 * Generated class from Pigeon that represents Enums.
 */
enum class Language(val raw: Int) {
  ENGLISH(0),
  FRENCH(1),
  GERMAN(2),
  ITALIAN(3),
  SPANISH(4),
  DUTCH(5);

  companion object {
    fun ofRaw(raw: Int): Language? {
      // Returns null for any raw value outside 0 to 5.
      return values().firstOrNull { it.raw == raw }
    }
  }
}
