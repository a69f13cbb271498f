/*
 * Declares the contract for a playback session controller. It covers session options, addon
 * management, prefetching, session loading, resume and close, and the interface itself fixes no
 * order of calls. Prefetch progress reaches callers in two ways: a suspending Flow of
 * PrefetchState values, and an optional PrefetchEventListener.
 */
package com.sky.core.player.sdk.sessionController

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.prefetch.ContentUrlProvider
import com.sky.core.player.sdk.prefetch.PrefetchEventListener
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchState2
import java.util.Queue
import kotlinx.coroutines.flow.Flow

interface SessionController3 {
    fun getSessionState(): AdsRepository
    fun setSessionOptions(newSessionOptions: PlayerConfiguration)
    /**
     * The property is read-only, but the Queue it returns is a mutable collection type.
     */
    val pendingEvents: Queue<SessionStage>

    fun addonManager(): AddonManager
    val playbackState: SessionController4

    /** Returns the prefetch result for the given item, or null if there is none. */
    fun getPrefetchResult(sessionItem: SessionItem): ContentUrlProvider?
    fun setPrefetchState(newState: PrefetchState2)
    fun startPrefetch()
    /**
     * Suspending, so it must be called from a coroutine. It yields PrefetchState values, a
     * different type from the PrefetchState2 that setPrefetchState takes.
     */
    suspend fun prefetchEvents(): Flow<PrefetchState>
    fun canPrefetch(sessionItem: SessionItem): Boolean

    fun resume()

    fun close()

    /**
     * Every parameter has a default. A bare call passes a null item and delegate, a new
     * CdnPenaltyState, initialiseAddOnManager true, and false for the prefetch and retry flags.
     * Overriding implementations cannot redeclare these defaults.
     */
    suspend fun loadSovPlaybackSession(
        sessionItem: SessionItem? = null,
        addonManagerDelegate: AddonCallbacks? = null,
        ovpRequestParams: CdnPenaltyState = CdnPenaltyState(),
        isPrefetchSession: Boolean = false,
        initialiseAddOnManager: Boolean = true,
        retry: Boolean = false,
    )

    /**
     * The parameter is nullable, so callers may pass null.
     */
    fun setPrefetchEventListener(prefetchEventListener: PrefetchEventListener?)
}

/** The prepared session under the name the retry and its type token use. */
typealias SessionRepository = SessionController3
