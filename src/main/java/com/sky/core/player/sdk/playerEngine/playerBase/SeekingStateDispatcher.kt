/*
 * Runs once per listener and needs the engine only to decorate the error message text.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import ads3.AdBreakData
import ads3.AdData
import app.errors.PlayerError
import com.sky.core.player.sdk.common.PlaybackState

/**
 * Dispatches a state-change to [PlaybackState.SEEKING] and a playback error to the listener.
 */
internal class SeekingStateDispatcher(
    private val engine: PlayerEngineItemImpl,
    private val adData: AdData,
    private val adBreakData: AdBreakData
) : (PlayerEventListener) -> Unit by fun(listener) {
    /**
     * SEEKING is sent before the error, so the listener sees the state change first.
     */
    listener.onStateChanged(PlaybackState.SEEKING)
    /**
     * The error is non-fatal, and only its message, not its code, goes through the engine's
     * decorateText.
     */
    listener.onAdError(
        error = PlayerError(
            strings.StringDecoder.decode(30614),
            engine.decorateText(strings.StringDecoder.decode(30613)),
            false
        ),
        adData = adData,
        adBreak = adBreakData
    )
}
