/*
 * Sealed base for downloadable tracks, holding an optional Parcelable attachment and a default
 * ordering that subclasses override for same-type comparisons.
 */
package com.sky.core.player.sdk.common.downloads

import android.os.Parcelable

sealed class Track(
    open val id: String,
    open val label: String,
    open val periodIndex: Int? = null,
    open val isFormatSupported: Boolean = true
) : Parcelable, Comparable<Track> {

    /**
     * Parcelable object attached to this track.
     */
    var attachment: Parcelable? = null

    /**
     * Negating the id comparison reverses it, so id "b" sorts before "a".
     */
    override fun compareTo(other: Track): Int = id.compareTo(other.id) * -1
}
