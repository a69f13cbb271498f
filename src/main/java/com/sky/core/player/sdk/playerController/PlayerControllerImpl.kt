/*
 * Manages at most one playback session for a player, optionally tied to an Android lifecycle.
 * createSession wraps its inputs in a PlaybackSession, resolves a SessionController2 from the
 * injector with it, keeps it as currentSession and updates the manager's instance cache. ON_STOP
 * calls endSession, which stops the session without clearing it. ON_DESTROY releases and drops the
 * injector. onDestroyCallback travels into each session and undoes registration, shuts down and
 * clears currentSession, so a new session can then be created.
 */
package com.sky.core.player.sdk.playerController

import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.OnLifecycleEvent

import strings.StringDecoder

import ads2.AdEventListener
import com.sky.core.player.sdk.data.PlaybackSession
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.data.SessionMetadata
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.di.PlayerComponent
import com.sky.core.player.sdk.prefetch.Prefetcher
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.sessionController.SessionController
import com.sky.core.player.sdk.sessionController.SessionController2
import com.sky.core.player.sdk.sessionController.SessionEventListener
import com.sky.core.player.sdk.util.ThreadScope
import com.sky.core.player.sdk.util.ensureMainThread
import app.player.MediaDrmProvider
import app.error.CodedException

import org.kodein.di.direct
import org.kodein.di.instance

/**
 * The playerConfig initializer below resolves from the injector during construction, so passing a
 * null playerInjector makes the constructor throw; with a null lifecycle, the annotated callbacks
 * are never registered.
 */
class PlayerControllerImpl(
    lifecycle: Lifecycle? = null,
    private var playerInjector: PlayerComponent?,
    private val isDebugBuild: Boolean = false,
) : PlayerController, LifecycleObserver {
    init {
        lifecycle?.addObserver(this)
    }

    private var currentSession: SessionController2? = null

    @Suppress("DEPRECATION")
    private val playerConfig: ThreadScope = requirePlayerInjector().direct.instance()

    /**
     * requirePlayerInjector() runs once, while the object is built, so this delegate keeps that
     * injector even after release sets playerInjector to null.
     */
    private val sessionManager: PlayerControllerManager by requirePlayerInjector().instance()

    private val trackerProvider: MediaDrmProvider by requirePlayerInjector().instance()

    private fun requirePlayerInjector(): PlayerComponent =
        this.playerInjector ?: throw IllegalArgumentException("${PlayerControllerImpl::class.java.simpleName}${StringDecoder.a(12442)}")

    /**
     * Passed to every PlaybackSession as clearSession; setting currentSession to null is what lets
     * the next createSession pass its single-session check.
     */
    val onDestroyCallback: () -> Unit = {
        // unregister player controller
        sessionManager.unregisterController(this)

        currentSession?.shutdown()
        currentSession = null
        trackerProvider.reset()
    }

    /**
     * A Prefetcher that is not a PrefetchingController reaches the PlaybackSession as null because
     * of the safe cast.
     */
    private fun createSession2(
        item: SessionItem,
        options: PlayerConfiguration,
        sessionMetadata: SessionMetadata,
        sessionEventListener: SessionEventListener?,
        prefetchingController: Prefetcher?,
        adListeners: List<AdEventListener>
    ): SessionController2 {
        val playbackSession = PlaybackSession(
            sessionItem = item,
            sessionOptions = options,
            sessionMetadata = sessionMetadata,
            sessionEventListener = sessionEventListener,
            prefetchingController = prefetchingController as? PrefetchingController,
            adListeners = adListeners,
            clearSession = onDestroyCallback
        )
        return requirePlayerInjector().direct.instance<PlaybackSession, SessionController2>(
            tag = null,
            arg = playbackSession
        )
    }

    /**
     * After this runs, requirePlayerInjector throws, so any later createSession fails inside
     * createSession2.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    private fun release() {
        playerInjector?.release()
        playerInjector = null
    }

    /**
     * Same as the full overload with no listener, no prefetcher and no ad listeners.
     */
    override fun createSession(
        sessionItem: SessionItem,
        options: PlayerConfiguration,
        sessionMetadata: SessionMetadata?,
    ): SessionController {
        return createSession(
            sessionItem,
            options,
            sessionMetadata,
            sessionEventListener = null,
            prefetchingController = null,
            adEventListeners = emptyList()
        )
    }

    override fun createSession(
        sessionItem: SessionItem,
        options: PlayerConfiguration,
        sessionMetadata: SessionMetadata?,
        sessionEventListener: SessionEventListener?,
        prefetchingController: Prefetcher?,
        adEventListeners: List<AdEventListener>
    ): SessionController {
        // the main thread is only enforced on debug builds
        if (isDebugBuild) {
            ensureMainThread()
        }
        // A second call while a session exists throws CodedException; endSession alone does not
        // clear currentSession, so only clearSession reopens this path.
        val session = when (currentSession) {
            // A null sessionMetadata is replaced with a default SessionMetadata().
            null -> createSession2(sessionItem, options, sessionMetadata ?: SessionMetadata(), sessionEventListener, prefetchingController, adEventListeners)
                .also { currentSession = it }
            else -> throw CodedException(StringDecoder.a(12448), StringDecoder.a(12449))
        }
        // Reached only when a session was created, since the other branch throws.
        sessionManager.maintainInstanceCache(this, sessionItem)
        return session
    }

    /**
     * Also invoked on ON_STOP; does nothing when no session exists.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    override fun endSession() {
        if (isDebugBuild) {
            ensureMainThread()
        }
        currentSession?.stop()
    }

    companion object {
        /**
         * Runs once when the class is loaded, before any instance calls StringDecoder.
         */
        init {
            StringDecoder.a(PlayerControllerImpl::class.java, 810)
        }
    }
}
