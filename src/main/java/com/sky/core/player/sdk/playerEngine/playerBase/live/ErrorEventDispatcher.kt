/*
 * Sends one captured ad error to a listener. Each call builds a non-fatal PlayerError from the
 * stored code, details and exception, and passes it with the ad and its break to onAdError.
 * Because the class is a function of the listener, one instance can be applied to each listener in
 * a list.
 */
package com.sky.core.player.sdk.playerEngine.playerBase.live

import ads3.AdBreakData
import ads3.AdData
import app.errors.PlayerError
import com.sky.core.player.sdk.playerEngine.playerBase.PlayerEventListener

internal class ErrorEventDispatcher(
    private val code: String,
    private val details: String,
    private val throwable: Exception,
    private val adData: AdData,
    private val adBreak: AdBreakData
): (PlayerEventListener) -> Unit {

    fun dispatchError(listener: PlayerEventListener) =
        listener.onAdError(
            PlayerError(
                code = code,
                message = details,
                isFatal = false,
                cause = throwable
            ),
            adData,
            adBreak
        )

    override fun invoke(listener: PlayerEventListener) = dispatchError(listener)
}
