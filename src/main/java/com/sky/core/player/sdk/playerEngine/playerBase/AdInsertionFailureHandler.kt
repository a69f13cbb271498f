/*
 * Reports an ad load failure to one listener as a fatal ad error tied to the ad break it belongs
 * to.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import app.errors.PlayerError
import com.comcast.helio.subscription.AdLoadError
import strings.StringDecoder

internal class AdInsertionFailureHandler(
    private val adLoadError: AdLoadError,
    private val adBreak: AdBreakData,
) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        // The message falls back to a decoded string when the exception has none, and adData is
        // null if no ad's identifier matches adLoadError.adId.
        listener.onAdError(
            error = PlayerError(
                code = StringDecoder.decode(12842),
                message = adLoadError.exception.message ?: StringDecoder.decode(12841),
                isFatal = true,
                cause = adLoadError.exception,
            ),
            adData = adBreak.ads.firstOrNull { adLoadError.adId == it.identifier },
            adBreak = adBreak,
        )
    }
}
