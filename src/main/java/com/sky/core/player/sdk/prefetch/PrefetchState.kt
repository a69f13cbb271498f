/*
 * Lists the states a prefetch can report: a failure, a session stage, an ad provider code that may
 * be null, a playout response with its ad breaks, or a PIN requirement.
 */
package com.sky.core.player.sdk.prefetch

import ads3.AdBreaks
import app.download.PlayoutResponse
import com.sky.core.player.sdk.common.AdProvider
import com.sky.core.player.sdk.data.PinOvpError
import com.sky.core.player.sdk.sessionController.SessionStage

sealed class PrefetchState {

    data class PrefetchStateFailed(
        val error: Throwable,
    ) : PrefetchState()

    data class PrefetchStateSession(
        val state: SessionStage,
    ) : PrefetchState()

    data class PrefetchStateCode(
        val code: AdProvider?,
    ) : PrefetchState()

    /**
     * Holds the playout response and its ad breaks together, so both arrive in one state.
     */
    data class PrefetchStatePlayout(
        val playoutResponse: PlayoutResponse,
        val adBreakDataHolder: AdBreaks
    ) : PrefetchState()

    /**
     * Keeps the PIN error together with the pinAttempts count.
     */
    data class PrefetchStatePinRequired(
        val error: PinOvpError,
        val pinAttempts: Int,
    ) : PrefetchState()
}
