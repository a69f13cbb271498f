/*
 * Holds seven optional Boolean consent flags and an optional GranularState, and moves them across
 * a boundary as a flat list. toList writes the fields in a fixed order, and fromList reads them
 * back by the same positions. equals and hashCode both cover all eight fields, nulls included, so
 * two instances rebuilt from equal lists compare equal and hash alike. toString interleaves each
 * field value with text fetched from StringDecoder.
 */
package unnamed

import strings.StringDecoder

data class ConsentStatus(

	val consentedAll: Boolean? = null,

	val consentedToAny: Boolean? = null,

	val granularStatus: GranularState? = null,

	val hasConsentData: Boolean? = null,

	val rejectedAny: Boolean? = null,

	val rejectedLI: Boolean? = null,

	val legalBasisChanges: Boolean? = null,

	val vendorListAdditions: Boolean? = null
) {

	/**
	 * The index order is the transfer contract: fromList reads position 0 as consentedAll through
	 * position 7 as vendorListAdditions, so reordering or adding a field means changing both
	 * methods together. Null fields stay as null entries, so the list always has eight elements.
	 */
	public fun toList(): List<Any?> = listOf(
		consentedAll,
		consentedToAny,
		granularStatus,
		hasConsentData,
		rejectedAny,
		rejectedLI,
		legalBasisChanges,
		vendorListAdditions
	)

	@Suppress("UNCHECKED_CAST")
	public companion object {

		// Each entry is cast, not converted, so a wrong type throws ClassCastException and a list
		// shorter than eight throws IndexOutOfBoundsException. Entries past index 7 are ignored,
		// and a null entry becomes a null field. Index 2 must already be a GranularState, not its
		// raw Int.
		@JvmName("fromList")
		public fun fromList(pigeonVar_list: List<Any?>): ConsentStatus = ConsentStatus(
		    consentedAll = pigeonVar_list[0] as Boolean?,
		    consentedToAny = pigeonVar_list[1] as Boolean?,
		    granularStatus = pigeonVar_list[2] as GranularState?,
		    hasConsentData = pigeonVar_list[3] as Boolean?,
		    rejectedAny = pigeonVar_list[4] as Boolean?,
		    rejectedLI = pigeonVar_list[5] as Boolean?,
		    legalBasisChanges = pigeonVar_list[6] as Boolean?,
		    vendorListAdditions = pigeonVar_list[7] as Boolean?
		)
	}

	/**
	 * Alternates nine StringDecoder.a fragments, keys 6767 through 6775, with the eight field
	 * values. Null fields print as "null".
	 */
	override fun toString(): String = buildString {
		append(StringDecoder.a(6767))
		append(this@ConsentStatus.consentedAll)
		append(StringDecoder.a(6768))
		append(this@ConsentStatus.consentedToAny)
		append(StringDecoder.a(6769))
		append(this@ConsentStatus.granularStatus)
		append(StringDecoder.a(6770))
		append(this@ConsentStatus.hasConsentData)
		append(StringDecoder.a(6771))
		append(this@ConsentStatus.rejectedAny)
		append(StringDecoder.a(6772))
		append(this@ConsentStatus.rejectedLI)
		append(StringDecoder.a(6773))
		append(this@ConsentStatus.legalBasisChanges)
		append(StringDecoder.a(6774))
		append(this@ConsentStatus.vendorListAdditions)
		append(StringDecoder.a(6775))
	}

	/**
	 * Checks identity first, then type, then each field with ==. That comparison treats two nulls
	 * as equal and compares granularStatus by enum identity.
	 */
	public override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is ConsentStatus) {
			return false
		}
		if (this.consentedAll != other.consentedAll) {
			return false
		}
		if (this.consentedToAny != other.consentedToAny) {
			return false
		}
		if (this.granularStatus != other.granularStatus) {
			return false
		}
		if (this.hasConsentData != other.hasConsentData) {
			return false
		}
		if (this.rejectedAny != other.rejectedAny) {
			return false
		}
		if (this.rejectedLI != other.rejectedLI) {
			return false
		}
		if (this.legalBasisChanges != other.legalBasisChanges) {
			return false
		}
		if (this.vendorListAdditions != other.vendorListAdditions) {
			return false
		}
		return true
	}

	/**
	 * Folds the fields in declaration order with a multiplier of 31, and a null field contributes
	 * 0. For example, an instance with every field null hashes to 0. Int overflow wraps silently,
	 * and the hash must keep using the same fields that equals compares.
	 */
	public override fun hashCode(): Int {
	    var result: Int = this.consentedAll?.hashCode() ?: 0
	    result = 31 * result + (this.consentedToAny?.hashCode() ?: 0)
	    result = 31 * result + (this.granularStatus?.hashCode() ?: 0)
	    result = 31 * result + (this.hasConsentData?.hashCode() ?: 0)
	    result = 31 * result + (this.rejectedAny?.hashCode() ?: 0)
	    result = 31 * result + (this.rejectedLI?.hashCode() ?: 0)
	    result = 31 * result + (this.legalBasisChanges?.hashCode() ?: 0)
	    result = 31 * result + (this.vendorListAdditions?.hashCode() ?: 0)
		return result
	}
}
