package com.sky.core.player.sdk.sessionController

import app.error.ServiceException
import com.sky.core.player.sdk.common.PlaybackTrigger
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata

/**
 * Contract which presents a minimal public interface to the session controller.
 *
 * Use this to control the session and set session items/options.
 */
interface SessionController4 {

    /**
     * Setter to attach a [SessionEventListener]
     *
     * @param sessionListener listener for session events
     */
    fun setSessionListener(
        sessionListener: SessionEventListener?
    )

    /**
     * Returns the playout session id
     */
    val sessionId: String

    /**
     * Update the session options
     */
    fun updateSessionOptions(newSessionOptions: PlayerConfiguration)

    /**
     * Set the session item
     */
    fun setSessionItem(sessionItem: SessionItem)

    /**
     * Loads the session for [sessionItem] and passes the result as a [SessionOutcome] to [response].
     *
     * @param sessionItem the sessionItem to attempt to load
     * @param pinAttempts number of PIN attempts
     * @param journeyContext the [PlaybackTrigger], if any
     * @param isPrefetchEnabled whether prefetch is on
     * @param penalizedCdnName the penalized CDN name, if any
     * @param response the lambda result function to receive the [SessionOutcome] type
     */
    fun loadSession(
        sessionItem: SessionItem,
        pinAttempts: Int,
        journeyContext: PlaybackTrigger? = null,
        isPrefetchEnabled: Boolean,
        penalizedCdnName: String?,
        response: (SessionOutcome) -> Unit
    )

    /**
     * Starts playback of the session.
     *
     * @param sessionItem the sessionItem to play
     * @param sessionMetadata metadata of the session
     * @param streamPosition provides the stream start position
     * @param onError callback to handle failures
     */
    fun startPlayback(
        sessionItem: SessionItem,
        sessionMetadata: SessionMetadata,
        streamPosition: () -> Int,
        onError: (ServiceException) -> Unit
    )
}
