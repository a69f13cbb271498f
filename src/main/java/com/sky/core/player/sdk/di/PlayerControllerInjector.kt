/*
 * Builds a player-level Kodein container that extends a parent container, binds the activity and
 * video view taken from a player context, and creates session controllers on demand. Each
 * SessionController2 request gets a per-session child injector from a scoped multiton keyed by the
 * session item, then builds, starts and wraps a SessionControllerImpl. release clears both scopes
 * and drops the context.
 */
package com.sky.core.player.sdk.di

import android.app.Activity
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.data.PlaybackSession
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.SessionItem
import com.sky.core.player.sdk.playerController.PlayerControllerManager
import com.sky.core.player.sdk.sessionController.DelegatingSessionController
import com.sky.core.player.sdk.sessionController.SessionController2
import com.sky.core.player.sdk.sessionController.SessionControllerImpl
import com.sky.core.player.sdk.ui.VideoPlayerView
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.on
import org.kodein.di.scoped
import org.kodein.di.singleton

class PlayerControllerInjector(
    private var playerScopeContext: PlayerContext?,
    di: DIAware // Parent injector
) : PlayerComponent {

    companion object {
        @JvmField
        val TAG: String? = null

        init {
            cl.i_2.a(PlayerControllerInjector::class.java, 1065)
        }
    }

    // Internal KODEIN injector
    override val di: DI = DI {
        // Throws IllegalArgumentException if the context is null when the container is built.
        val ctx = requireNotNull(playerScopeContext) { cl.i_2.a(24391) }

        // Inside this builder, di refers to the constructor parameter, so the parent's bindings
        // become visible here.
        extend(di.di)

        // Bind Activity ---------------------------------------------------
        bind<Activity>() with singleton { ctx.activity }

        // Bind UI ---------------------------------------------------
        bind<VideoPlayerView>() with singleton { ctx.videoPlayerView }

        // The multiton caches one SessionInjector per distinct args value inside each
        // DataContextScope context, so the same args and session item give back the same injector.
        bind<DIAware>(tag = cl.i_2.a(24390)) with scoped(DataContextScope).multiton { args: PlayerSessionArgs ->
            SessionInjector(args.playerInjector)
        }

        // factory makes a new controller on every request, and each one has its own session
        // injector.
        bind<SessionController2>() with factory { session: PlaybackSession ->
            val sessionInjector = createSessionInjector(session.sessionItem, session.sessionOptions)
            val sessionController = SessionControllerImpl(
                session.sessionItem,
                session.sessionOptions,
                session.sessionMetadata,
                session.sessionEventListener,
                session.prefetchingController,
                session.adListeners,
                sessionInjector.di,
                sessionInjector.direct.instance<CvCueManager>(),
                session.clearSession
            )
            // The session is started before the controller is wrapped and returned.
            sessionController.startSession()
            DelegatingSessionController(sessionController)
        }

        bind<PlayerControllerManager>() with singleton { PlayerControllerManager(this.di) }
    }

    // Resolves the session injector in the context of the given session item
    private fun createSessionInjector(sessionItem: SessionItem, sessionOptions: PlayerConfiguration): DIAware {
        // on(sessionItem) makes the session item the scope context, and returning the delegated
        // value resolves the binding.
        val sessionInjector: DIAware by on(sessionItem).instance<PlayerSessionArgs, DIAware>(
            tag = cl.i_2.a(2517),
            arg = PlayerSessionArgs(this, sessionOptions, sessionItem)
        )
        return sessionInjector
    }

    /**
     * Clearing both scopes drops cached session injectors, and nulling the context makes any later
     * build fail at the requireNotNull check.
     */
    override fun release() {
        PlayerContextScope.clear()
        DataContextScope.clear()
        playerScopeContext = null
    }

    /**
     * Being a data class, equal field values count as the same multiton key.
     */
    data class PlayerSessionArgs(
        val playerInjector: DIAware,
        val sessionOptions: PlayerConfiguration,
        val sessionItem: SessionItem,
    )
}
