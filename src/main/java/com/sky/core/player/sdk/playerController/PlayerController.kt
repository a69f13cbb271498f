package com.sky.core.player.sdk.playerController

import ads2.AdEventListener
import androidx.annotation.MainThread
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.prefetch.Prefetcher
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionEventListener

/** Controller interface to start and end sessions */
interface PlayerController {

    /** initiate a new session */
    @MainThread
    fun createSession(
        sessionItem: SessionItem,
        options: PlayerConfiguration = PlayerConfiguration(),
        sessionMetadata: SessionMetadata? = SessionMetadata()
    ): SessionController

    /** initiate a new session with listeners and a prefetching controller */
    @MainThread
    fun createSession(
        sessionItem: SessionItem,
        options: PlayerConfiguration = PlayerConfiguration(),
        sessionMetadata: SessionMetadata? = SessionMetadata(),
        sessionEventListener : SessionEventListener? = null ,
        prefetchingController : Prefetcher? =  null ,
        adEventListeners  : List<AdEventListener> = emptyList()
    ): SessionController

    /** terminate the active session */
    @MainThread
    fun endSession()

}
