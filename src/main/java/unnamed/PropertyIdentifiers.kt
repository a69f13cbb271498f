/*
 * Holds four identifiers of a property and converts them to and from a positional list in the
 * order accountId, propertyId, propertyName, pmId, which both sides must share. For example,
 * fromList([1L, 2L, "a", "b"]) rebuilds the object that toList turns back into that same list.
 */
package unnamed

data class PropertyIdentifiers(val accountId: Long, val propertyId: Long, val propertyName: String, val pmId: String) {
    companion object {
        fun fromList(list: List<Any?>): PropertyIdentifiers {
            return PropertyIdentifiers(
                (list.get(0) as Long),
                (list.get(1) as Long),
                (list.get(2) as String),
                (list.get(3) as String)
            )
        }
    }

    fun toList(): List<Any?> {
        return listOf<Any?>(this.accountId, this.propertyId, this.propertyName, this.pmId)
    }

    override fun toString(): String {
        return cl.i_2.a(7032) + this.accountId + cl.i_2.a(7033) + this.propertyId +
                cl.i_2.a(7034) + this.propertyName +
                cl.i_2.a(7035) + this.pmId + cl.i_2.a(7036)
    }
}
