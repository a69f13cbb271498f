package markers

/**
 * A tag type with no members, the base of content markers.
 */
interface BaseMarker : Marker
