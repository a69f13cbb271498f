/*
 * Chooses a starting track for prefetch: the lowest-bitrate entry at or above minBitrate, or else
 * the highest. selectBitrate works on a plain list of bitrates and returns an index, while
 * createTrackSelection scans a TrackGroup and returns the Format itself.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import androidx.media3.common.Format
import androidx.media3.common.TrackGroup
import com.comcast.helio.api.player.trackselection.BitrateSelector
import kotlin.properties.Delegates

internal class PrefetchBitrateSelector : BitrateSelector {
    /**
     * Has no default value, and reading it before it is assigned throws IllegalStateException, so
     * set it before calling either selection method.
     */
    var minBitrate by Delegates.notNull<Int>()

    // Index of the first bitrate at or above the minimum, or of the highest bitrate if none qualifies.
    override fun selectBitrate(bitrates: List<Int>): Int {
        if (bitrates.isEmpty()) throw IllegalArgumentException()

        // Example: bitrates [800, 3000, 1500] with a minimum of 1200 pick 3000, which is index 1.
        // With a minimum of 5000 nothing qualifies, so the maximum, 3000, is used.
        val bitrate = bitrates
                .filter { it >= minBitrate }
                .firstOrNull() ?: bitrates.max()

        return bitrates.indexOf(bitrate)
    }

    // Lowest-bitrate format at or above the minimum, or the highest-bitrate format if none qualifies.
    override fun createTrackSelection(trackGroup: TrackGroup): Format {
        var lowestBitrateIndexHigherThanMinimum: Int? = null
        var highestBitrate = 0
        var highestBitrateIndex = 0
        for (index in 0 until trackGroup.length) {
            val format = trackGroup.getFormat(index)
            if (format.bitrate >= minBitrate &&
                (
                        lowestBitrateIndexHigherThanMinimum == null ||
                                format.bitrate < trackGroup.getFormat(lowestBitrateIndexHigherThanMinimum!!).bitrate
                        )
            ) {
                lowestBitrateIndexHigherThanMinimum = index
            }
            // highestBitrate starts at 0, so if every format's bitrate is 0 or unset, index 0 is
            // returned as the fallback.
            if (format.bitrate > highestBitrate) {
                highestBitrate = format.bitrate
                highestBitrateIndex = index
            }
        }
        return trackGroup.getFormat(lowestBitrateIndexHigherThanMinimum ?: highestBitrateIndex)
    }
}
