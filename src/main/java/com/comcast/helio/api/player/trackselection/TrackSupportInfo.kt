package com.comcast.helio.api.player.trackselection

/**
 * Represents if the track is supported by the renderer and if it passed the audio track filter
 */
data class TrackSupportInfo(
    /**
     * Indicates if the Track is supported by the renderer and within the selection constraints.
     */
    val isSupportedAndWithinConstraints: Boolean = false,
    /**
     * Indicates if the Track passed the audio track filter.
     */
    val hasPassedAudioTrackFilter: Boolean? = null
) {

    /** The name the track managers and the SDK read isSupportedAndWithinConstraints by. */
    val isSupportedWithinConstraints: Boolean get() = isSupportedAndWithinConstraints

    /** The name the track managers and the SDK read hasPassedAudioTrackFilter by. */
    val passedAudioTrackFilterOrNull: Boolean? get() = hasPassedAudioTrackFilter

    /**
     * Replaces the data-class default; a null hasPassedAudioTrackFilter is printed as the text
     * null.
     */
    override fun toString(): String {
        return "${cl.i_2.a(12753)}$isSupportedAndWithinConstraints${cl.i_2.a(12754)}$hasPassedAudioTrackFilter)"
    }
}
