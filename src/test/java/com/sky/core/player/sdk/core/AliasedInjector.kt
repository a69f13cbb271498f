package com.sky.core.player.sdk.core

import android.content.Context
import android.content.ContextWrapper
import android.content.res.Resources
import com.google.gson.Gson
import java.io.InputStream
import com.sky.core.player.sdk.util.HardwareCapabilities
import kotlinx.coroutines.CoroutineScope
import com.sky.core.player.addon.common.internal.util.LogLevel as AddonLogLevel
import auth.AuthService
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.internal.di.CommonDi
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.AddonManagerImpl
import com.sky.core.player.sdk.addon.di.AddonInjectorImpl
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.data.PlayerConfiguration
import com.sky.core.player.sdk.data.PlayerContext as PlayerContext2
import java.lang.ref.WeakReference
import org.kodein.di.instanceOrNull
import com.sky.core.player.sdk.data.LogLevel
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.di.CoreInjector
import org.kodein.di.Copy
import org.kodein.di.DI
import org.kodein.di.DIAware
import org.kodein.di.bind
import org.kodein.di.factory
import org.kodein.di.instance
import org.kodein.di.provider

/**
 * The injector as CoreSDK built it, extended with what a shared token can't join (the stand-in
 * decoders give the numbers that name one key one token, strings.SharedTokens): untagged reads of
 * tagged bindings, tagged reads of untagged ones, factories read as providers and a raw resource id.
 * Tests hand it to CoreSDK with `sdk.setDependencies(CoreSDK.CoreSDKDependencies(AliasedInjector(injector)))`.
 */
class AliasedInjector(private val real: CoreInjector) : CoreInjector by real {
    override val di: DI = DI {
        // copied whole, so the modules' cached bindings resolve here, where these names are
        extend(real.di, allowOverride = true, copy = Copy.All)
        // the container itself, as the player module (its parent) and PrefetchCoreModule's session parts read it
        bind<DIAware>(tag = cl.i_2.a(475), overrides = true) with provider { this@AliasedInjector }
        bind<DI>(tag = strings.StringDecoder.decode(19273), overrides = true) with provider { this@AliasedInjector.di }
        // FlavorDependentModule: the player's capabilities, bound under 10999, read untagged by the session
        bind<HardwareCapabilities>() with provider { instance<HardwareCapabilities>(tag = cl.i_2.a(10999)) }
        // RemoteConfigurationModule: its default configuration, which it opens by a raw resource id that
        // the stand-in string loader leaves 0 (here a plain one of our own, with no device capabilities),
        // and its JSON reader, bound untagged and read under 21158 and 21191
        bind<InputStream>(tag = strings.StringDecoder.decode(32576), overrides = true) with provider { DEFAULT_CONFIGURATION.byteInputStream() }
        for (n in intArrayOf(21158, 21191)) {
            bind<Gson>(tag = strings.StringDecoder.decode(n)) with provider { instance<Gson>() }
        }
        // FlavorDependentModule: the display manager, bound untagged, read under 26040
        bind<display.DisplayManagerWrapper>(tag = cl.i_2.a(26040)) with provider { instance<display.DisplayManagerWrapper>() }
        // PrefetchCoreModule: the display size, bound under 15314 (a factory whose argument it ignores)
        bind<Pair<Int, Int>>(tag = cl.i_2.a(39237)) with provider { factory<Any, Pair<Int, Int>>(tag = strings.StringDecoder.decode(15314))(Unit) }
        // CoreInjectorImpl: a session's add-on manager, as AddonManagerFactory.create makes it, over its
        // add-on injector joined as below
        bind<AddonManager>(overrides = true) with factory { identity: PlaybackIdentity ->
            val level = when (instance<PlayerConfiguration2>().loggingConfiguration.minLogLevel) {
                LogLevel.NONE -> AddonLogLevel.None
                LogLevel.VERBOSE -> AddonLogLevel.Verbose
                LogLevel.DEBUG -> AddonLogLevel.Debug
                LogLevel.INFO -> AddonLogLevel.Info
                LogLevel.WARN -> AddonLogLevel.Warning
                LogLevel.ERROR -> AddonLogLevel.Error
            }
            val configuration = instance<PlayerConfiguration2>()
                .createAddonFactoryConfiguration(instance(tag = cl.i_2.a(39488)), instance(tag = cl.i_2.a(39489)))
                .let { it.copy(displayAddonsConfiguration = identity.displayAddonsConfiguration ?: it.displayAddonsConfiguration) }
            val addonInjector = AddonInjectorImpl(
                addonConfig = instance<PlayerContext2, AddonConfig>(arg = PlayerContext2(instance(tag = cl.i_2.a(39490)), PlayerConfiguration())),
                appConfiguration = configuration.appConfiguration,
                adConfiguration = configuration.advertConfiguration,
                obfuscatedProfileIds = identity.obfuscatedProfileIds,
                obfuscatedPersonaIds = identity.obfuscatedPersonaIds,
                drmDeviceId = instance(tag = cl.i_2.a(39491)),
                addonManagerDelegate = identity.addonManagerDelegate?.let { WeakReference(it) },
                playerMetadata = instanceOrNull<AuthService>(),
                addonLoggingConfiguration = LogLevelConfig(level),
            )
            AddonManagerImpl(AliasedAddonInjector(addonInjector), configuration)
        }
    }

    private companion object {
        const val DEFAULT_CONFIGURATION = """{"commit-hash": "local", "commit-hash-short": "local",
            "timestamp": "2026-01-01T00:00:00Z", "mobile-capabilities": {}, "source": "DEFAULT"}"""
    }
}

/**
 * The add-on injector AddonManagerFactory builds for a session, extended with the background scope
 * its manager reads under 39030 and CoroutinesModule binds (as a factory whose argument it ignores)
 * under 1599.
 */
internal class AliasedAddonInjector(real: CommonDi) : CommonDi {
    override val di: DI = DI {
        extend(real.di, allowOverride = true, copy = Copy.All)
        bind<CoroutineScope>(tag = strings.StringDecoder.decode(39030)) with provider { factory<Any, CoroutineScope>(tag = cl.i_2.a(1599))(Unit) }
    }
}

/**
 * The application as the SDK should get it in tests (`CoreSDK.initialize(configuration,
 * SdkTestContext(app), ovp)`): the SDK asks for system services under hidden-string names
 * (StringDecoder.decode(7673) for the UI mode service, ...), answered here with those services, and opens its bundled device
 * capability list by a raw resource id that the stand-in string loader leaves 0
 * (ResourceIds.StringIds), answered here with a list of our own that names no device.
 */
@Suppress("DEPRECATION")
class SdkTestContext(private val app: Context) : ContextWrapper(app) {
    private val resources = object : Resources(app.resources.assets, app.resources.displayMetrics, app.resources.configuration) {
        override fun openRawResource(id: Int): InputStream =
            if (id == 0) CAPABILITY_LISTS.byteInputStream() else super.openRawResource(id)
    }

    override fun getApplicationContext(): Context = this
    override fun getResources(): Resources = resources
    override fun getSystemService(name: String): Any? =
        app.getSystemService(SERVICES.entries.firstOrNull { (numbers, _) -> numbers.any { name == strings.StringDecoder.decode(it) } }?.value ?: name)

    private companion object {
        /** The services the SDK asks for under hidden names, by the numbers of those names. */
        val SERVICES = mapOf(
            listOf(4179, 7673, 10341) to Context.UI_MODE_SERVICE,
            listOf(26062) to Context.AUDIO_SERVICE,
            listOf(11010, 39720) to Context.CONNECTIVITY_SERVICE,
            listOf(10304, 10846, 16084) to Context.ACTIVITY_SERVICE,
            listOf(40707, 40846) to Context.DISPLAY_SERVICE,
        )
        const val CAPABILITY_LISTS = """{"schema": 1, "timestamp": 0, "capabilities": {}}"""
    }
}
