package trackselection

import androidx.media3.common.util.Clock
import androidx.media3.exoplayer.heuristics.upstream.HeuristicsConfig
import androidx.media3.exoplayer.trackselection.AdaptiveTrackSelection

/**
 * The adaptive track selection of the HEURISTICS bitrate strategy (DefaultPlayerComponents).
 */
object HeuristicTrackSelection {

    /**
     * Builds media3's adaptive track selections: a quality increase needs [minDurationForQualityIncreaseMs]
     * buffered, a decrease happens below [maxDurationForQualityDecreaseMs], at most
     * [minDurationToRetainAfterDiscardMs] is kept when discarding to switch up, and only tracks up to
     * [maxWidthToDiscard] x [maxHeightToDiscard] are discarded. The buffer limits, the ABR
     * configuration and the heuristics flag are kept for the heuristic estimate.
     */
    class Factory(
        minDurationForQualityIncreaseMs: Int,
        maxDurationForQualityDecreaseMs: Int,
        minDurationToRetainAfterDiscardMs: Int,
        val maxBufferMs: Int,
        maxWidthToDiscard: Int,
        maxHeightToDiscard: Int,
        bandwidthFraction: Float,
        bufferedFractionToLiveEdgeForQualityIncrease: Float,
        val minRebufferMs: Long,
        val minStartupMs: Long,
        val heuristicsConfig: HeuristicsConfig?,
        val heuristicsEnabled: Boolean,
        clock: Clock
    ) : AdaptiveTrackSelection.Factory(
        minDurationForQualityIncreaseMs,
        maxDurationForQualityDecreaseMs,
        minDurationToRetainAfterDiscardMs,
        maxWidthToDiscard,
        maxHeightToDiscard,
        bandwidthFraction,
        bufferedFractionToLiveEdgeForQualityIncrease,
        clock
    )
}
