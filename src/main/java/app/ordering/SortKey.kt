package app.ordering

/**
 * The key [RankedItem]s are ordered by; keys compare among themselves.
 */
interface SortKey : Comparable<SortKey>
