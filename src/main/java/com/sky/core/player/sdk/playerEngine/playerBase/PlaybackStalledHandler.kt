/*
 * Reports a failed ad break to a listener as a fatal ad error for the given ad and break.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData
import app.errors.PlayerError
import com.comcast.helio.subscription.AdBreakErrorEvent
import strings.StringDecoder

internal class PlaybackStalledHandler(
    private val adBreakErrorEvent: AdBreakErrorEvent,
) : (PlayerEventListener, AdData, AdBreakData) -> Unit {
    override fun invoke(listener: PlayerEventListener, ad: AdData, adBreak: AdBreakData) {
        // Only PlaybackStalled gets its own decoded code, and every other reason shares one
        // fallback code, while the message keeps the reason's enum name.
        val errorReason = when (adBreakErrorEvent.reason) {
            AdBreakErrorEvent.AdBreakFailureReason.PlaybackStalled -> StringDecoder.decode(16721)
            else -> StringDecoder.decode(16722)
        }

        listener.onAdError(
            error = PlayerError(
                code = errorReason,
                message = adBreakErrorEvent.reason.name,
                isFatal = true,
            ),
            adData = ad,
            adBreak = adBreak,
        )
    }
}
