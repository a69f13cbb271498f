/*
 * Groups a uuid, a euconsent string, a map of strings, a map of GrantState values, an
 * accepted-category list, an apply flag and a nested ConsentStatus. toList flattens these into a
 * seven-element list, and fromList rebuilds them by the same positions. Nested GrantState and
 * ConsentStatus values travel as objects rather than as their own lists, so fromList expects them
 * already converted. equals and hashCode cover all seven fields.
 */
package unnamed

import strings.StringDecoder

data class UserConsent(

	val uuid: String? = null,

	val tcData: Map<String, String>? = null,

	val grants: Map<String, GrantState>? = null,

	val euconsent: String,

	val acceptedCategories: List<String>? = null,

	val apply: Boolean,

	val consentStatus: ConsentStatus? = null
) {

	/**
	 * Position matters: fromList reads index 3 as euconsent and index 5 as apply, which are the
	 * only non-null fields.
	 */
	public fun toList(): List<Any?> = listOf(
		uuid,
		tcData,
		grants,
		euconsent,
		acceptedCategories,
		apply,
		consentStatus
	)

	@Suppress("UNCHECKED_CAST")
	public companion object {

		// A null or wrongly typed value at index 3 or 5 throws, while the other indices accept
		// null. The map and list casts are unchecked, so element types are not verified here.
		@JvmName("fromList")
		public fun fromList(pigeonVar_list: List<Any?>): UserConsent = UserConsent(
		    uuid = pigeonVar_list[0] as String?,
		    tcData = pigeonVar_list[1] as Map<String, String>?,
		    grants = pigeonVar_list[2] as Map<String, GrantState>?,
		    euconsent = pigeonVar_list[3] as String,
		    acceptedCategories = pigeonVar_list[4] as List<String>?,
		    apply = pigeonVar_list[5] as Boolean,
		    consentStatus = pigeonVar_list[6] as ConsentStatus?
		)
	}

	/**
	 * Alternates eight StringDecoder.a fragments, keys 6819 through 6826, with the seven fields.
	 * Nested maps, lists and consentStatus print through their own toString.
	 */
	override fun toString(): String = buildString {
		append(StringDecoder.a(6819))
		append(this@UserConsent.uuid)
		append(StringDecoder.a(6820))
		append(this@UserConsent.tcData)
		append(StringDecoder.a(6821))
		append(this@UserConsent.grants)
		append(StringDecoder.a(6822))
		append(this@UserConsent.euconsent)
		append(StringDecoder.a(6823))
		append(this@UserConsent.acceptedCategories)
		append(StringDecoder.a(6824))
		append(this@UserConsent.apply)
		append(StringDecoder.a(6825))
		append(this@UserConsent.consentStatus)
		append(StringDecoder.a(6826))
	}

	public override fun equals(other: Any?): Boolean {
		if (this === other) {
			return true
		}
		if (other !is UserConsent) {
			return false
		}
		if (this.uuid != other.uuid) {
			return false
		}
		if (this.tcData != other.tcData) {
			return false
		}
		if (this.grants != other.grants) {
			return false
		}
		if (this.euconsent != other.euconsent) {
			return false
		}
		if (this.acceptedCategories != other.acceptedCategories) {
			return false
		}
		if (this.apply != other.apply) {
			return false
		}
		if (this.consentStatus != other.consentStatus) {
			return false
		}
		return true
	}

	/**
	 * euconsent and apply are hashed without a null fallback because they cannot be null, while
	 * every other field adds 0 when it is null.
	 */
	public override fun hashCode(): Int {
	    var result: Int = this.uuid?.hashCode() ?: 0
	    result = 31 * result + (this.tcData?.hashCode() ?: 0)
	    result = 31 * result + (this.grants?.hashCode() ?: 0)
	    result = 31 * result + this.euconsent.hashCode()
	    result = 31 * result + (this.acceptedCategories?.hashCode() ?: 0)
	    result = 31 * result + this.apply.hashCode()
	    result = 31 * result + (this.consentStatus?.hashCode() ?: 0)
		return result
	}
}
