/*
 * Pairs a playlist identifier with an item's position within that playlist.
 */
package ads.tracking

data class PlaylistPosition(
  val playlistIdentifier: String,
  val positionInPlaylist: Int,
)
