/*
 * Pairs a required granted flag with an optional map of per-key Boolean grants, and converts to
 * and from a two-element list by position.
 */
package unnamed

import strings.StringDecoder

data class GrantState(

	val granted: Boolean,

	val purposeGrants: Map<String, Boolean>? = null
) {

	public fun toList(): List<Any?> = listOf(
		granted,
		purposeGrants
	)

	@Suppress("UNCHECKED_CAST")
	public companion object {

		// Index 0 must hold a non-null Boolean or the cast throws, while index 1 may be null. The
		// map cast is unchecked, so wrong key or value types show up only when its entries are
		// read.
		@JvmName("fromList")
		public fun fromList(pigeonVar_list: List<Any?>): GrantState = GrantState(
		    granted = pigeonVar_list[0] as Boolean,
		    purposeGrants = pigeonVar_list[1] as Map<String, Boolean>?
		)
	}

	override fun toString(): String = buildString {
		append(StringDecoder.a(6860))
		append(this@GrantState.granted)
		append(StringDecoder.a(6861))
		append(this@GrantState.purposeGrants)
		append(StringDecoder.a(6862))
	}

	public override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is GrantState) {
			return false
		}
		if (this.granted != other.granted) {
			return false
		}
		if (this.purposeGrants != other.purposeGrants) {
			return false
		}
		return true
	}

	/**
	 * granted cannot be null, so it is hashed directly, while a null map contributes 0.
	 */
	public override fun hashCode(): Int {
	    var result: Int = this.granted.hashCode()
	    result = 31 * result + (this.purposeGrants?.hashCode() ?: 0)
		return result
	}
}
