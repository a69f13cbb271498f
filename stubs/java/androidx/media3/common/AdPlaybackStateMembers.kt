// Stand-in for a member of the media3 the engine was built on that media3 1.8.0 lacks: AdPlaybackState.withAdUri.
package androidx.media3.common

import android.net.Uri

/**
 * Sets the ad's URI and marks the ad available, as the older withAdUri did. media3 takes an empty
 * URI only for server-side inserted groups, so an ad given Uri.EMPTY ("no URI") keeps no media item
 * and stays counted in its group with its current state.
 */
fun AdPlaybackState.withAdUri(adGroupIndex: Int, adIndexInAdGroup: Int, uri: Uri): AdPlaybackState =
    if (uri == Uri.EMPTY) this else withAvailableAdUri(adGroupIndex, adIndexInAdGroup, uri)
