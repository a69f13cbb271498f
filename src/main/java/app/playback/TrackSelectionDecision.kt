package app.playback

/**
 * Type describing decision on which bitrate to play.
 */
data class TrackSelectionDecision(
    /**
     * Track type of the adaptation algorithm.
     */
    private val trackType: Int,

    /**
     * Index of the selected track.
     */
    private val selectedTrackIndex: Int,

    /**
     * Index of the ideal track.
     */
    private val idealTrackIndex: Int,

    /**
     * Index of the capped track, if any.
     */
    private val cappedTrackIndex: Int?,

    /**
     * Available bitrates.
     */
    private val bitrates: List<Int>,

    /**
     * Indices of blocklisted tracks.
     */
    private val blocklistedTracks: Set<Int>,

    /**
     * Allocatable bandwidth.
     */
    private val allocatableBandwidth: Long,

    /**
     * Allocated bandwidth.
     */
    private val allocatedBandwidth: Long,

    /**
     * Reason for selecting a particular track.
     */
    private val selectionReason: SelectionReason,

    /**
     * Buffered duration in milliseconds.
     */
    private val bufferedDurationMs: Int,

    /**
     * Measured bandwidth.
     */
    private val measuredBandwidth: Long,

    /**
     * Bandwidth fraction.
     */
    private val bandwidthFraction: Float,

    /**
     * Percentage drop in bitrate caused by the buffer health trend, if any.
     */
    private val bufHealthTrendBitrateDropPercentage: Float?
) {
    /**
     * The constructor values are private, so these getters are the only public way to read them.
     * equals, hashCode, toString and copy still cover every value.
     */
    val selectionReasonAlias: SelectionReason
        get() = selectionReason

    val trackTypeAlias: Int
        get() = trackType

    val bufferedDurationMsAlias: Int
        get() = bufferedDurationMs

    val measuredBandwidthAlias: Long
        get() = measuredBandwidth

    val bandwidthFractionAlias: Float
        get() = bandwidthFraction

    val bufHealthTrendBitrateDropPercentageAlias: Float?
        get() = bufHealthTrendBitrateDropPercentage

    val selectedTrackIndexAlias: Int
        get() = selectedTrackIndex

    val idealTrackIndexAlias: Int
        get() = idealTrackIndex

    val cappedTrackIndexAlias: Int?
        get() = cappedTrackIndex

    /**
     * Returns the same list reference that was passed in, so later changes to a mutable list
     * passed by the caller show here.
     */
    val bitratesAlias: List<Int>
        get() = bitrates

    /**
     * Same reference as passed in, as with bitratesAlias.
     */
    val blocklistedTracksAlias: Set<Int>
        get() = blocklistedTracks

    val allocatableBandwidthAlias: Long
        get() = allocatableBandwidth

    val allocatedBandwidthAlias: Long
        get() = allocatedBandwidth
}
