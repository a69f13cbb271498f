/*
 * Identity shared by every track: id, optional language and mime type.
 */
package app.track

interface Track {
    val id: String
    val language: String?
    val mimeType: String
}
