/*
 * Reports a non-fatal ad error to one listener, keeping the caught exception as its cause and
 * naming the ad and break it belongs to.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData
import app.errors.PlayerError

internal class PlaybackErrorDispatcher(
    private val error: Exception,
    private val adData: AdData,
    private val adBreakData: AdBreakData
) : (PlayerEventListener) -> Unit by fun(listener) {
    /**
     * Code and message are fixed decoded strings, so only the cause varies between reports.
     */
    listener.onAdError(
        error = PlayerError(
            strings.StringDecoder.decode(36132),
            strings.StringDecoder.decode(36133), false, cause = error
        ),
        adData = adData,
        adBreak = adBreakData

    )
}
