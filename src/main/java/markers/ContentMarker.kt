/*
 * Marker interface that extends BaseMarker and adds no members of its own.
 */
package markers

interface ContentMarker : BaseMarker
