/*
 * Marker subtype that declares a nested Marker interface, NestedMarker, inside it.
 */
package markers

interface ChainedMarker : Marker {
    interface NestedMarker : Marker
}
