// Stand-in for a member of the engine's forked media3 that stock media3 1.8.0 lacks: DashMediaSource's dynamic bookmark.
package androidx.media3.exoplayer.dash

/**
 * The forked source moves its live start position to the bookmark (in microseconds) when it next
 * builds its timeline; stock DashMediaSource has no such entry point, so this does nothing.
 */
fun DashMediaSource.seekToDynamicBookmark(@Suppress("UNUSED_PARAMETER") positionUs: Long) {}

/**
 * The forked source lets the manifest's live configuration (its ServiceDescription) win over the
 * media item's when [prefer] is true; stock DashMediaSource always lets the media item's set values
 * win, so this does nothing.
 */
fun DashMediaSource.setPreferLiveConfigurationFromManifest(@Suppress("UNUSED_PARAMETER") prefer: Boolean) {}
