package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData
import app.errors.PlayerError
import com.comcast.helio.subscription.AdBreakSkippedEvent

/**
 * Reports a player error built from the event's enum name to the listener.
 */
internal class TrackChangeDispatcher(
    private val event: AdBreakSkippedEvent
) : (PlayerEventListener, AdData, AdBreakData) -> Unit by fun(listener, adData, adBreakData) {
    /**
     * Marked as an abort; the text is the name of the event's second component, so renaming those
     * enum constants changes the reported text.
     */
    listener.onAdError(
        error = PlayerError(
            code = strings.StringDecoder.decode(35539),
            message = event.component2().name,
            isFatal = true
        ),
        adData = adData,
        adBreak = adBreakData
    )
}
