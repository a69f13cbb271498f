/*
 * Builds a Kodein DI module that wires the prefetch and session-precursor layer of the player.
 * Each binding maps a type to a small private factory object that builds its implementation. Most
 * bindings are factories, so every lookup builds a new object from the argument passed at resolve
 * time. PlayoutRegistry is a singleton, and DrmSessionHandler is a provider that takes no
 * argument. Several factories fetch a tagged DI instance and hand it to the object they build, so
 * that object can resolve its own dependencies.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import com.sky.core.player.sdk.addon.AdvertisingConfiguration
import com.sky.core.player.sdk.data.AsyncScopeHolder
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.SessionConfig
import com.sky.core.player.sdk.data.SessionContext
import com.sky.core.player.sdk.data.SessionParams
import com.sky.core.player.sdk.prefetch.PlayoutRegistry
import com.sky.core.player.sdk.prefetch.PrecursorAddonManagerDelegate
import com.sky.core.player.sdk.prefetch.PrefetchContainerImpl
import com.sky.core.player.sdk.prefetch.PrefetchOutcome
import com.sky.core.player.sdk.prefetch.PrefetchState
import com.sky.core.player.sdk.prefetch.PrefetchingController
import com.sky.core.player.sdk.sessionController.AdsRepository
import com.sky.core.player.sdk.sessionController.DrmSessionHandler
import com.sky.core.player.sdk.sessionController.PrecursorResponseDispatcher
import com.sky.core.player.sdk.sessionController.PrecursorResponseDispatcherImpl
import com.sky.core.player.sdk.sessionController.PrecursorSessionEmitter
import com.sky.core.player.sdk.sessionController.PrecursorSessionEmitterImpl
import com.sky.core.player.sdk.sessionController.PrefetchingControllerFactory
import com.sky.core.player.sdk.sessionController.SessionAdManagerImpl
import com.sky.core.player.sdk.sessionController.SessionContentManagerImpl
import com.sky.core.player.sdk.sessionController.SessionController3
import com.sky.core.player.sdk.sessionController.SessionController4
import com.sky.core.player.sdk.sessionController.SessionPrecursorImpl
import com.sky.core.player.sdk.sessionController.SessionState2
import com.sky.core.player.sdk.util.HardwareCapabilities
import app.player.MediaDrmProvider
import ads.tracking.InitialisationState
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.bindings.BindingDI
import org.kodein.di.bindings.NoArgBindingDI
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton
import strings.StringDecoder
import java.util.Deque
import java.util.Queue
import java.util.concurrent.ConcurrentLinkedDeque
import java.util.concurrent.ConcurrentLinkedQueue

object PrefetchCoreModule : DrmBindingFactory<Context> {
    init {
        // Runs once, when the object is first accessed, and so before createBinding or any factory
        // below calls StringDecoder.decode.
        StringDecoder.register(PrefetchCoreModule::class.java, 777)
    }

    @JvmField
    val name: String? = null

    /**
     * The display-size binding keeps androidContext and reads its resources on each lookup, not
     * once when the module is built.
     */
    override fun createBinding(androidContext: Context): DI.Module =
        DI.Module(StringDecoder.decode(2728)) {
            bind<AdvertisingConfiguration>() with factory(AdvertisingConfigurationFactory)
            bind<PrecursorAddonManagerDelegate>() with factory(PrefetchManagerFactory)
            // Display size in pixels as (width, height)
            bind<Pair<Int, Int>>(tag = StringDecoder.decode(15314)) with factory { _: Any ->
                val displayMetrics = androidContext.resources.displayMetrics
                // Metrics are read on every lookup, so a rotation between two lookups swaps the
                // pair, for example (1080, 1920) in portrait and then (1920, 1080).
                Pair(displayMetrics.widthPixels, displayMetrics.heightPixels)
            }
            bind<PrefetchingController>() with factory(PrefetchBridgeFactory)
            // In Kodein the arguments mean no reference wrapper and synchronized creation. Every
            // lookup in this container therefore shares one PrefetchContainerImpl, and concurrent
            // first lookups still create only one.
            bind<PlayoutRegistry>() with singleton(null, true, PrefetchSchedulerFactory)
            bind<PrecursorResponseDispatcher>() with factory(PlaybackSessionFactory)
            bind<PrecursorSessionEmitter>() with factory(SessionTrackerFactory)
            // Each lookup ignores its argument and returns a new empty concurrent queue. Two
            // callers share state only if they pass the same reference around.
            bind<Queue<PrefetchState>>() with factory(ConcurrentPrefetchCQueueFactory)
            bind<Deque<InitialisationState>>() with factory(ConcurrentGDequeFactory)
            bind<Queue<PrefetchOutcome>>() with factory(ConcurrentPrefetchAQueueFactory)
            bind<SessionController3>() with factory(SessionConfigFactory)
            // A provider builds a new DrmSessionHandler on every lookup and needs no argument.
            bind<DrmSessionHandler>() with provider(SessionHandleFactory)
            bind<AdsRepository>() with factory(SessionSettingsFactory)
            bind<SessionController4>() with factory(SessionBundleFactory)
        }
}

/**
 * Ignores its argument. The player configuration builds the advertising settings from a tagged
 * String resolved in the same container.
 */
private object AdvertisingConfigurationFactory : Function2<BindingDI<out Any>, Any, AdvertisingConfiguration> {
    override fun invoke(kodein: BindingDI<out Any>, arg: Any): AdvertisingConfiguration =
        kodein.instance<PlayerConfiguration2>().createAdvertisingConfiguration(
            kodein.instance<String>(
                tag = StringDecoder.decode(
                    19283
                )
            )
        )
}

/**
 * Copies the session fields out of SessionParams. It adds a tagged child DI, which the precursor
 * uses for its own lookups.
 */
private object SessionConfigFactory :
    Function2<BindingDI<out Any>, SessionParams, SessionPrecursorImpl> {
    override fun invoke(kodein: BindingDI<out Any>, arg: SessionParams): SessionPrecursorImpl {
        return SessionPrecursorImpl(
            arg.sessionItem,
            arg.prefetchingOptions,
            arg.sessionOptions,
            arg.sessionMetadata,
            arg.prefetchEventListener,
            arg.asyncCoroutineScope,
            kodein.instance<DI>(tag = StringDecoder.decode(19273))
        )
    }
}
/**
 * Wraps whichever MediaDrmProvider the container resolves.
 */
private object SessionHandleFactory : Function1<NoArgBindingDI<out Any>, DrmSessionHandler> {
    override fun invoke(kodein: NoArgBindingDI<out Any>): DrmSessionHandler =
        DrmSessionHandler(kodein.instance<MediaDrmProvider>())
}

/**
 * Builds the ad manager from the session metadata and addon manager carried in SessionContext,
 * plus a tagged DI.
 */
private object SessionSettingsFactory :
    Function2<BindingDI<out Any>, SessionContext, SessionAdManagerImpl> {
    override fun invoke(kodein: BindingDI<out Any>, arg: SessionContext): SessionAdManagerImpl {
        return SessionAdManagerImpl(
            arg.sessionMetadata,
            arg.addonManager,
            kodein.instance<DI>(tag = StringDecoder.decode(19306))
        )
    }
}
/**
 * HardwareCapabilities comes from a tagged factory binding whose argument is a SessionState2 made
 * from this config's sessionItem and sessionOptions. Capabilities are therefore resolved per
 * session, not shared.
 */
private object SessionBundleFactory : Function2<BindingDI<out Any>, SessionConfig, SessionContentManagerImpl> {
    override fun invoke(kodein: BindingDI<out Any>, arg: SessionConfig): SessionContentManagerImpl {
        return SessionContentManagerImpl(arg.sessionOptions,
            arg.sessionMetadata,
            arg.onOvpError,
            kodein.instance<DI>(tag = StringDecoder.decode(19332)),
            kodein.instance<SessionState2, HardwareCapabilities>(tag = StringDecoder.decode(19333), arg = SessionState2(arg.sessionItem, arg.sessionOptions)),
        )
    }
}

/**
 * Only the coroutine scope is taken from the holder. The emitter is resolved from this same
 * container, where it is bound as a factory.
 */
private object PlaybackSessionFactory : Function2<BindingDI<out Any>, AsyncScopeHolder, PrecursorResponseDispatcherImpl> {
    override fun invoke(kodein: BindingDI<out Any>, arg: AsyncScopeHolder): PrecursorResponseDispatcherImpl {
        val scope = arg.asyncCoroutineScope
        return PrecursorResponseDispatcherImpl(
            kodein.instance<PrecursorSessionEmitter>(),
            scope,
            kodein.instance<DI>(tag = StringDecoder.decode(19348))
        )
    }
}
/**
 * The listener passed at lookup time goes straight into the delegate, together with a tagged DI.
 */
private object PrefetchManagerFactory : Function2<BindingDI<out Any>, PrecursorAddonManagerDelegate.PrecursorListener, PrecursorAddonManagerDelegate> {
    override fun invoke(kodein: BindingDI<out Any>, arg: PrecursorAddonManagerDelegate.PrecursorListener): PrecursorAddonManagerDelegate {
        return PrecursorAddonManagerDelegate(
            arg, kodein.instance<DI>(tag = StringDecoder.decode(19326))
        )
    }
}
/**
 * Argument unused; each lookup returns a new empty queue of outcomes.
 */
private object ConcurrentPrefetchAQueueFactory : Function2<BindingDI<out Any>, Any, ConcurrentLinkedQueue<PrefetchOutcome>> {
    override fun invoke(kodein: BindingDI<out Any>, arg: Any): ConcurrentLinkedQueue<PrefetchOutcome> =
        ConcurrentLinkedQueue()

}
/**
 * Builds a new PrefetchingControllerFactory over the calling container for each lookup and passes
 * the session parameters through unchanged.
 */
private object PrefetchBridgeFactory :  Function2<BindingDI<out Any>, SessionParams, PrefetchingController>{
    override fun invoke(kodein: BindingDI<out Any>, arg: SessionParams): PrefetchingController {
       return PrefetchingControllerFactory(kodein.di).createPrefetchingController(
           arg
       )
    }
}


/**
 * Called only through the singleton binding, so it creates at most one PrefetchContainerImpl per
 * container.
 */
private object PrefetchSchedulerFactory : Function1<NoArgBindingDI<out Any>, PrefetchContainerImpl> {
    override fun invoke(kodein: NoArgBindingDI<out Any>): PrefetchContainerImpl =
        PrefetchContainerImpl()
}

/**
 * Argument unused; each lookup gets its own emitter, so emitters are not shared between
 * dispatchers.
 */
private object SessionTrackerFactory : Function2<BindingDI<out Any>, Any, PrecursorSessionEmitterImpl> {
    override fun invoke(kodein: BindingDI<out Any>, arg: Any): PrecursorSessionEmitterImpl =
        PrecursorSessionEmitterImpl()

}

/**
 * Argument unused; each lookup returns a new empty queue of prefetch states.
 */
private object ConcurrentPrefetchCQueueFactory : Function2<BindingDI<out Any>, Any, ConcurrentLinkedQueue<PrefetchState>> {
    override fun invoke(kodein: BindingDI<out Any>, arg: Any): ConcurrentLinkedQueue<PrefetchState> =
        ConcurrentLinkedQueue()

}
/**
 * Argument unused; each lookup returns a new empty deque, usable from either end.
 */
private object ConcurrentGDequeFactory : Function2<BindingDI<out Any>, Any, ConcurrentLinkedDeque<InitialisationState>>  {
    override fun invoke(kodein: BindingDI<out Any>, arg: Any): ConcurrentLinkedDeque<InitialisationState> =
        ConcurrentLinkedDeque()
}
