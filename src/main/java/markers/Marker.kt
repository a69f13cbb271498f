package markers

/**
 * A tag type with no members; other marker interfaces extend it.
 */
interface Marker
