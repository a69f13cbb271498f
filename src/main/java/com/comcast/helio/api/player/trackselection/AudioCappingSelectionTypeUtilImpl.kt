package com.comcast.helio.api.player.trackselection

import android.util.Log
import androidx.media3.exoplayer.trackselection.ExoTrackSelection
import kotlin.math.floor
import kotlin.math.log10

/**
 * Provides helper and data transformation functions to cater the selection type integer for audio
 * pipeline purposes.
 *
 * Use the [maxRenderersCnt], [maxGroupsCnt], and [maxTracksCnt] parameters to configure the limits.
 *  - [maxRenderersCnt] Will map to the number of Exo renderer pipelines used. e.g 3 refers to 3
 *    renderers (rendererIndex would range from 0, 1, 2).
 *  - [maxGroupsCnt] Will limit the number of groups identifiable. e.g. 130 refers to 130 TrackGroups
 *    that could be selectable (groupIndex would range from 0 to 129)
 *  - [maxTracksCnt] Will limit the number of tracks identifiable in a TrackGroup. e.g. 1300 refers
 *    to 1300 selectable tracks in one TrackGroup. (trackIndex would range from 0 to 1299)
 *
 */
class AudioCappingSelectionTypeUtilImpl(
    private val maxRenderersCnt: Int,
    private val maxGroupsCnt: Int,
    private val maxTracksCnt: Int,
    private val customBaseStart: Int,
    private val numOfReservedSelectionTypes: Int
) : AudioCappingSelectionTypeUtil {

    private val rendererDigits: Int = countDigits(maxRenderersCnt)
    private val groupDigits: Int = countDigits(maxGroupsCnt)
    private val trackDigits: Int = countDigits(maxTracksCnt)

    /**
     * Strides give each field its own decimal digits. With the companion's limits the digit counts
     * are 2, 3 and 2, so trackStride is 100 and groupStride is 100,000.
     */
    private val trackStride: Int = pow(base = 10, power = trackDigits)
    private val groupStride: Int = pow(base = 10, power = trackDigits + groupDigits)

    /**
     * The computed base selection type. It is the smallest power of 10, starting at
     * 10^(total digits), that leaves at least [numOfReservedSelectionTypes] selection types
     * above [customBaseStart]. To the right of the most significant digit, we are able
     * to accommodate enough total places equal to [rendererDigits] + [groupDigits] +
     * [trackDigits].
     */
    private val baseSelectionType: Int

    init {
        val totalDigits = rendererDigits + groupDigits + trackDigits
        var potentialBase = pow(base = 10, power = totalDigits)
        // Multiplies by 10 until the base is at least customBaseStart, with
        // numOfReservedSelectionTypes values between them. multiplyExact throws
        // ArithmeticException instead of wrapping. For the companion, 10^7 already satisfies both.
        while (potentialBase < customBaseStart ||
            (potentialBase - customBaseStart).coerceAtLeast(0) < numOfReservedSelectionTypes
        ) {
            potentialBase = StrictMath.multiplyExact(potentialBase, 10)
        }
        // Logs the layout: the base's leading digits, then one character repeated for each
        // renderer, group and track digit.
        val message = "${cl.i_2.a(12606)}${potentialBase.toString().dropLast(totalDigits)}" +
            "${cl.i_2.a(12607).repeat(rendererDigits)}${cl.i_2.a(12608).repeat(groupDigits)}" +
            cl.i_2.a(12609).repeat(trackDigits)
        Log.i(cl.i_2.a(12611), message)
        baseSelectionType = potentialBase
    }

    private fun countDigits(numbers: Int): Int {
        // Digits needed for the largest index, count - 1: a count of 100 gives 2 (for 99), and 200
        // gives 3 (for 199).
        return (floor(log10((numbers - 1).toDouble())) + 1).toInt()
    }

    private fun pow(base: Int, power: Int): Int {
        var result = base
        repeat(power - 1) {
            result = StrictMath.multiplyExact(result, base)
        }
        return result
    }

    override fun toIndices(type: Int): Triple<Int, Int, Int>? {
        val offset = type - baseSelectionType
        if (offset < 0) {
            return null
        }
        // Reverses toSelectionType by stride: offset 100,503 gives track 3, group 5 and renderer
        // 1. Values below the base return null.
        val trackIndex = offset % trackStride
        val groupIndex = offset % groupStride / trackStride
        val rendererIndex = offset / groupStride
        return Triple(rendererIndex, groupIndex, trackIndex)
    }

    override fun toSelectionType(
        uncappedRendererIndex: Int,
        uncappedGroupIndex: Int,
        uncappedDefinition: ExoTrackSelection.Definition
    ): Int? {
        fun logWarning(message: String) {
            Log.w(cl.i_2.a(12613), "${cl.i_2.a(12612)}$message")
        }

        val tracks = uncappedDefinition.tracks
        // Only a single-track definition can be encoded; a multi-track definition returns null.
        if (tracks.size > 1) {
            logWarning(cl.i_2.a(12615))
            return null
        }
        if (uncappedRendererIndex >= maxRenderersCnt) {
            logWarning("${cl.i_2.a(12617)}$uncappedRendererIndex${cl.i_2.a(12616)}${maxRenderersCnt - 1})")
            return null
        }
        if (uncappedGroupIndex >= maxGroupsCnt) {
            logWarning("${cl.i_2.a(12618)}$uncappedGroupIndex${cl.i_2.a(12616)}${maxGroupsCnt - 1})")
            return null
        }
        val trackIndex = tracks[0]
        if (trackIndex >= maxTracksCnt) {
            logWarning("${cl.i_2.a(12619)}$trackIndex${cl.i_2.a(12616)}${maxTracksCnt - 1})")
            return null
        }
        // Example: renderer 1, group 5 and track 3 encode as 10,000,000 + 100,000 + 500 + 3 =
        // 10,100,503.
        return uncappedGroupIndex * trackStride + (uncappedRendererIndex * groupStride + baseSelectionType) + trackIndex
    }

    companion object {
        private val TAG: String? = null

        init {
            cl.i_2.a(AudioCappingSelectionTypeUtilImpl::class.java, 452)
        }
    }
}
