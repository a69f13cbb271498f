/*
 * A caption track with a display label and an accessibility flag.
 */
package app.track

interface TextTrack: Track {

    val label: String

    val isAccessible: Boolean

}
