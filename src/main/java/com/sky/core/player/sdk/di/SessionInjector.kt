/*
 * Builds a per-session Kodein container on top of the player's container, so session objects can
 * resolve player-level bindings alongside the ones added here. The container is built only when di
 * is first read. Provider bindings give a new object on each lookup, factory bindings take an
 * argument on each call, and the multiton keeps one BufferingTimer per timeout value.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.cvcue.CvCueManager
import com.sky.core.player.sdk.cvcue.CvCueManagerImpl
import com.sky.core.player.sdk.cvcue.CvCueTriggerController
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.log.EventSink
import com.sky.core.player.sdk.log.VideoStartupTimerImpl
import com.sky.core.player.sdk.sessionController.BufferingTimer
import com.sky.core.player.sdk.sessionController.DelayedStatusChangedController
import com.sky.core.player.sdk.sessionController.SessionConfig
import com.sky.core.player.sdk.trackselection.AddonQualityCapListener
import com.sky.core.player.sdk.trackselection.TrackSelectionController
import com.sky.core.player.sdk.trackselection.VideoQualityCapListener
import com.sky.core.player.sdk.trackselection.VideoQualityCapSelectorImpl
import com.sky.core.player.sdk.util.NetworkTypeProvider
import com.sky.core.player.sdk.util.ensureMainThread
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.direct
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.multiton
import org.kodein.di.provider

class SessionInjector(playerInjector: DIAware) : DIAware {

    override val di: DI = DI.lazy {
        // Inheriting the parent's bindings is what lets CvCueTriggerController and the tagged
        // Context resolve, since neither is bound in this block.
        extend(playerInjector.di)

        bind<EventSink>() with provider { VideoStartupTimerImpl(di) }

        bind<CvCueManager>() with provider {
            CvCueManagerImpl(
                instance<CvCueTriggerController>()
            )
        }

        // The binding hands out a reference to ensureMainThread without calling it, so callers
        // decide when the check runs.
        bind<Function0<Unit>>(tag = cl.i_2.a(24520)) with provider { ::ensureMainThread }

        // Asking twice with timeout 500 returns the same timer, while 1000 yields a separate one.
        bind<BufferingTimer>() with multiton { timeout: Long ->
            BufferingTimer(timeout, di) }

        bind<DelayedStatusChangedController>() with factory { config: SessionConfig ->
            DelayedStatusChangedController(
                sessionEventListener = config.sessionEventListener,
                sessionOptions = config.sessionOptions,
                threadScope = config.threadScope
            )
        }

        // NetworkTypeProvider is resolved with a Context argument, which is the Context bound
        // under the tagged key.
        bind<TrackSelectionController>() with factory { configuration: PlayerConfiguration ->
            VideoQualityCapSelectorImpl(
                configuration,
                di.direct.instance<Context, NetworkTypeProvider>(arg = instance<Context>(tag = cl.i_2.a(26705)))
            )
        }

        bind<VideoQualityCapListener>() with factory { addonManager: AddonManager ->
            AddonQualityCapListener(addonManager)
        }
    }

    companion object {
        /**
         * JvmField exposes this as a plain static field to Java callers.
         */
        @JvmField
        val DEFAULT_TAG: String? = null

        @JvmField
        val DEFAULT_LABEL: String? = null

        init {
            // Fills the string constants of this class.
            cl.i_2.a(SessionInjector::class.java, 643)
        }
    }
}
