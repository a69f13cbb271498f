/*
 * Lists four granular states, each tied to a fixed Int raw code used in transfer.
 */
package unnamed

public enum class GranularState(public val raw: Int) {
	ALL(0),
	SOME(1),
	NONE(2),
	EMPTY_VL(3),
    ;

	public companion object {

		/**
		 * Scans the values linearly, and an unknown code returns null instead of throwing.
		 */
		@JvmName("ofRaw")
		public fun ofRaw(raw: Int): GranularState? = GranularState.values().firstOrNull { it.raw == raw }
	}
}
