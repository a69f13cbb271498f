/*
 * Builds a Kodein DI module for the player that imports the DRM, download and cache modules and
 * binds device-capability, audio, display, subtitle, media, auth and stall-checking services.
 * Singleton bindings are built once, on first retrieval. Provider bindings build a new object on
 * every retrieval. Factory bindings take an argument at retrieval time. Most constructor arguments
 * come from `instance()` lookups, so each lookup needs a matching type and tag bound in the same
 * container when the binding is first retrieved.
 */
package com.sky.core.player.sdk.di

import android.content.Context
import android.media.AudioManager
import android.media.MediaCodecList
import app.error.ErrorPredicate
import auth.AuthService
import com.comcast.helio.util.b_2
import com.sky.core.player.sdk.addon.ttml.SleEndTTMLEventExtractor
import com.sky.core.player.sdk.addon.ttml.TimedTextParser
import com.sky.core.player.sdk.addon.ttml.TtmlParserImpl
import com.sky.core.player.sdk.playerEngine.playerBase.MaximumLimitHolder
import com.sky.core.player.sdk.playerEngine.playerBase.MaximumLimitable
import com.sky.core.player.sdk.playerEngine.playerBase.MediaFactory
import com.sky.core.player.sdk.playerEngine.playerBase.StuckSubtitleRemover
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.CompositeStallChecker
import com.sky.core.player.sdk.playerEngine.playerBase.stallchecker.PlayerStallChecker
import com.sky.core.player.sdk.util.HardwareCapabilities as CapabilityProvider
import com.sky.core.player.sdk.util.DisplayChecker
import com.sky.core.player.sdk.util.EventRegistry
import com.sky.core.player.sdk.util.HardwareCapabilities
import com.sky.core.player.sdk.util.HardwareCapabilitiesImpl
import com.sky.core.player.sdk.util.PlaybackCapabilities
import com.sky.core.player.sdk.util.TestOverrides
import com.sky.core.player.sdk.util.Display4kChecker as createDisplayChecker
import org.kodein.di.DI
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider
import org.kodein.di.singleton

/**
 * Builds the DI module that wires together platform services, player infrastructure
 * and media-pipeline factories.
 */
public object FlavorDependentModule : DrmBindingFactory<Context> {

    /**
     * The module's name comes from `cl.i_2.a(2417)`. `appContext` is captured directly by several
     * bindings below, not looked up from the container.
     */
    override fun createBinding(appContext: Context) = DI.Module(cl.i_2.a(2417)) {
        // With `importOnce`, Kodein skips a module that is already imported under the same name,
        // so shared modules do not cause duplicate-binding errors.
        importOnce(DrmModule.provideBinding())
        importOnce(DownloadModule.createBinding(appContext))
        importOnce(CacheModuleProvider.createBinding(appContext))

        bind<TestOverrides>() with singleton {
            HardwareCapabilitiesImpl(
                context = instance(tag = cl.i_2.a(26132)),
                // 0 selects MediaCodecList.REGULAR_CODECS
                codecs = instance(arg = 0),
                buildPropProvider = instance(),
                displayManager = instance(),
                display4kChecker = instance(),
                audioManager = instance(),
                systemPropertiesProvider = instance(),
                mediaDrmCapabilities = instance(),
                sdkChecker = instance(tag = cl.i_2.a(26133)),
                testOverrides = instance()
            )
        }

        // The tag keeps this binding apart from any untagged one of the same type. Its three
        // arguments are resolved by type alone.
        bind<CapabilityProvider>(tag = cl.i_2.a(10999)) with singleton {
            PlaybackCapabilities(
                instance(),
                instance(),
                instance()
            )
        }

        // Each retrieval passes its own callback, so every remover gets a fresh instance tied to
        // that block.
        bind<StuckSubtitleRemover>() with factory { block: () -> Unit ->
            StuckSubtitleRemover(
                instance(),
                instance(),
                instance(tag = cl.i_2.a(26069)),
                block
            )
        }

        // The integer given at retrieval is passed straight to the `MediaCodecList` constructor;
        // the capabilities binding above passes 0.
        bind<MediaCodecList>() with factory { id: Int ->
            MediaCodecList(
                id
            )
        }

        // The unchecked cast throws if the tagged `Context` returns null or some other type for
        // this service name.
        bind<AudioManager>() with singleton { instance<Context>(tag = cl.i_2.a(26060)).getSystemService(cl.i_2.a(26062)) as AudioManager }
        bind<display.DisplayManagerWrapper>() with singleton { display.DisplayManagerWrapper(appContext) }
        // Each retrieval yields a lambda that asks Media3's `Util` for the current display-mode
        // size of the display it is given.
        bind<(android.view.Display) -> android.graphics.Point>() with provider {
            { display: android.view.Display -> androidx.media3.common.util.Util.getCurrentDisplayModeSize(appContext, display) }
        }
        bind<DisplayChecker>() with provider { createDisplayChecker(instance(tag = cl.i_2.a(26040)), instance()) }

        // Being a provider, every lookup gets a separate `EventRegistry` with no state shared
        // between callers.
        bind<ErrorPredicate>() with provider { EventRegistry() }

        // The factory argument is ignored. Each call returns a new parser with a single SLE-end
        // extractor.
        bind<TimedTextParser>(tag = cl.i_2.a(11000)) with factory { _: Any ->
            TtmlParserImpl(listOf(SleEndTTMLEventExtractor()))
        }

        bind<MediaFactory>() with singleton {
            MediaFactory(
                instance(tag = cl.i_2.a(26037)),
                instance(tag = cl.i_2.a(26038))
            )
        }

        bind<AuthService>() with singleton {
            AuthService(cl.i_2.a(26003), cl.i_2.a(26004))
        }

        // Two stall checkers share the same resolved dependency type but differ in their three
        // looked-up values. A new composite pair is built on each retrieval.
        bind<CompositeStallChecker>() with provider {
            val checker1 = PlayerStallChecker(
                instance(),
                cl.i_2.a(26115),
                cl.i_2.a(26113),
                cl.i_2.a(26114)
            )
            val checker2 = PlayerStallChecker(
                instance(),
                cl.i_2.a(26118),
                cl.i_2.a(26116),
                cl.i_2.a(26117)
            )
            CompositeStallChecker(checker1, checker2)
        }

        // The argument is ignored, and every call returns a new holder.
        bind<MaximumLimitable>() with factory { _: Any -> MaximumLimitHolder() }

        // The argument is ignored, and every call constructs a new instance.
        bind<b_2>() with factory { _: Any -> b_2() }
    }
}
