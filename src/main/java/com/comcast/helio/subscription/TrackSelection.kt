/*
 * Event recording one track selection: the chosen, ideal and optional capped indexes, the bitrates
 * and blocklisted tracks, bandwidth and buffer figures, and a reason drawn from the nested enum.
 */
package com.comcast.helio.subscription

data class TrackSelection internal constructor(
    val trackType: Int,
    val selectedTrackIndex: Int,
    val idealTrackIndex: Int,
    val cappedTrackIndex: Int?,
    val bitrates: List<Int>,
    val blocklistedTracks: Set<Int>,
    val allocatableBandwidth: Long,
    val allocatedBandwidth: Long,
    val selectionReason: SelectionReason,
    val bufferedDurationMs: Int,
    val measuredBandwidth: Long,
    val bandwidthFraction: Float,
    val bufHealthTrendBitrateDropPercentage: Float?
) : Event() {
    /**
     * Getters that return the constructor values unchanged under a second name.
     */
    val trackTypeAlias: Int get() = trackType
    val idealTrackIndexAlias: Int get() = idealTrackIndex


    /**
     * Classifies why the selection was made, with Other for unspecified cases.
     */
    enum class SelectionReason {

        /**
         * Initial selection.
         * */
        Initial,
        /**
         * Selection due to adaptation.
         * */
        Adaptive,
        /** Unspecified reason. */
        Other
    }
}
