package app.ordering

abstract class RankedItem : Comparable<RankedItem> {
    abstract val isPreferred: Boolean
    abstract val sortKey: SortKey
    /**
     * Preference only breaks ties between a preferred and a non-preferred item, so two preferred
     * items with equal keys still compare as 0.
     */
    final override operator fun compareTo(other: RankedItem): Int {
        val result = sortKey.compareTo(other.sortKey)
        // On equal keys, a non-preferred item sorts after a preferred one.
        return if (result == 0 && isPreferred != other.isPreferred) (if (isPreferred) -1 else 1) else result
    }
}
