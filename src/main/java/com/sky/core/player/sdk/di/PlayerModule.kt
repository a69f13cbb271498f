/*
 * Builds a Kodein DI module that creates PlayerControllers on demand. Each controller gets a
 * PlayerContext, made from the view and activity of its PlayerViewContext, and a PlayerComponent
 * scoped to that context. A singleton flag and per-request property helpers are bound alongside.
 */
package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.data.PlayerViewContext
import com.sky.core.player.sdk.playerController.PlayerController
import com.sky.core.player.sdk.playerController.PlayerControllerImpl
import com.sky.core.player.sdk.util.AndroidBuildPropProvider
import com.sky.core.player.sdk.util.BuildPropProvider
import com.sky.core.player.sdk.util.PropertyLookup
import com.sky.core.player.sdk.util.ReflectivePropertyLookup as ReflectiveSystemProperties
import flags.BuildFlags
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.on
import org.kodein.di.provider
import org.kodein.di.scoped
import org.kodein.di.singleton

internal object PlayerModule : DrmBindingProvider {
    override fun provideBinding() = DI.Module(cl.i_2.a(2642)) {
        // factory creates a new controller for every view context passed in.
        bind<PlayerController>() with factory { viewContext: PlayerViewContext ->
            val playerContext = PlayerContext(viewContext.videoPlayerView, viewContext.activity)

            // The player component is resolved lazily within the player context
            val player: PlayerComponent by di.on(playerContext).instance(
                tag = cl.i_2.a(22085),
                arg = playerContext,
            )

            // Passing player reads the delegated property, so the component lookup runs at this
            // point.
            PlayerControllerImpl(
                viewContext.lifecycle,
                player,
                instance<Boolean>(cl.i_2.a(22086)),
            )
        }

        // Multiton in PlayerContextScope keeps one injector per distinct PlayerContext and reuses
        // it for repeat requests.
        bind<PlayerComponent>(tag = cl.i_2.a(304)) with scoped(PlayerContextScope).multiton { playerContext: PlayerContext ->
            PlayerControllerInjector(playerContext, instance(cl.i_2.a(22103)))
        }

        // Read once, on first request.
        bind<Boolean>(tag = cl.i_2.a(305)) with singleton { BuildFlags.playerControllerFlag }

        // provider builds a fresh instance on every request.
        bind<BuildPropProvider>() with provider { AndroidBuildPropProvider() }

        bind<PropertyLookup>() with provider { ReflectiveSystemProperties() }
    }
}
