package com.sky.core.player.sdk.sessionController

import ads.stitch.StitchedUtils
import ads3.AdBreakData
import ads3.AdBreakType
import com.sky.core.player.sdk.data.PlayerConfiguration

/**
 * Returns the [List] of [AdBreakData] to use for playback.
 *
 * - When CSAI (client-side ad insertion) is enabled, no ad breaks are used.
 * - Otherwise, when [filter] is `true` only the ad breaks that contain ads are returned,
 *   else all of [adBreakData].
 */
fun filterAdBreaks(isCSAIEnabled: Boolean, adBreakData: List<AdBreakData>, filter: Boolean = true): List<AdBreakData> =
    when {
        // CSAI wins over filter: no ad breaks are returned whatever filter is.
        isCSAIEnabled -> emptyList<AdBreakData>()
        filter -> adBreakData.filter { it.ads.isNotEmpty() }
        else -> adBreakData
    }

private fun resolveStartPosition(
    bookMarkPosition: Long?,
    sessionOptionPosition: Long?,
    adBreakData: List<AdBreakData>
): Long {
    // The session option position beats the bookmark, and with neither the start is 0.
    val position: Long = sessionOptionPosition ?: bookMarkPosition ?: 0L
    // Only an exact 0 jumps to the first pre-roll's startTime. With no pre-roll, or a null
    // startTime, StitchedUtils adjusts the position instead.
    return (if (position == 0L) adBreakData.filter {
        it.positionWithinStream?.type == AdBreakType.PreRoll }
        .firstOrNull()?.startTime else null) ?: StitchedUtils.getStitchedPosition(adBreakData, position)
}

/**
 * When resuming, adjust the sessionOptions start position.
 * A start position of 0 moves to the start of the pre-roll, if there is one;
 * any other position is adjusted against the ad breaks.
 */
fun applyResumePosition(
    bookMarkPosition: Long?,
    sessionOptions: PlayerConfiguration,
    adBreakData: List<AdBreakData>
): PlayerConfiguration {
    // playbackPosition is both the input and the replaced field; other options carry over unchanged.
    return sessionOptions.copy(
        playbackPosition = resolveStartPosition(bookMarkPosition, sessionOptions.playbackPosition, adBreakData)
    )
}
