/*
 * Implements a factory body that turns a PlaybackIdentity into an AddonManager. invoke reads the
 * PlayerConfiguration2 first and combines it with a tagged Boolean and a tagged String to get an
 * AddonFactoryConfiguration, whose display addons setting the options may replace. It then
 * resolves a creator function that takes ten arguments. It calls that function with an AddonConfig
 * from a PlayerContext factory lookup, the options' id maps and delegate, an optional AuthService
 * and a log level mapped through the injector. The only state it holds is the CoreInjectorImpl
 * passed in, used here only for toLogLevel.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import android.content.Context
import auth.AuthService
import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.sdk.addon.AddonFactoryConfiguration
import com.sky.core.player.sdk.addon.AddonManager
import com.sky.core.player.sdk.addon.logging.LogLevelConfig
import com.sky.core.player.sdk.addon.networkLayer.RequestSender
import com.sky.core.player.sdk.data.PlaybackIdentity
import com.sky.core.player.sdk.data.PlayerConfiguration2
import com.sky.core.player.sdk.data.PlayerContext
import app.playback.AdProvider
import app.playback.AnalyticsVendor
import strings.StringDecoder
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

// Creates the addon manager for the given playback options
private class AddonManagerBinding(private val injector: CoreInjectorImpl) :
    Function2<org.kodein.di.bindings.BindingDI<*>, PlaybackIdentity, AddonManager> {

    /**
     * Lookups through Instance throw when nothing matches. Only AuthService uses InstanceOrNull,
     * so a missing one becomes a null argument instead of an error.
     */
    override fun invoke(binding: org.kodein.di.bindings.BindingDI<*>, opts: PlaybackIdentity): AddonManager {

        // SDK configuration from the container
        val sdkConfig: PlayerConfiguration2 = binding.directDI.Instance(
            generic<PlayerConfiguration2>(),
            null
        )
        // Addon factory configuration derived from the SDK configuration
        val commonConfiguration = sdkConfig.transformToAddonFactoryConfiguration(
            binding.directDI.Instance(
                GenericJVMTypeTokenDelegate(typeToken(Boolean::class.javaObjectType) as JVMTypeToken<Boolean>, Boolean::class.javaObjectType),
                StringDecoder.decode(39488)
            ),
            binding.directDI.Instance(
                GenericJVMTypeTokenDelegate(typeToken(ConfigStringTypeToken().superType) as JVMTypeToken<String>, String::class.java),
                StringDecoder.decode(39489)
            )
        ).let { factoryConfig ->
            // The display addons configuration of the options takes precedence when set
            factoryConfig.copy(
                displayAddonsConfiguration = opts.displayAddonsConfigurationValue
                    ?: factoryConfig.displayAddonsConfiguration
            )
        }

        // The creator is resolved untagged by its full generic type, so this signature must match
        // the one it was bound under, which AddonManagerCreatorTypeToken also captures.
        val addonManagerCreator: Function10<AddonConfig, AddonFactoryConfiguration, Map<AnalyticsVendor, String>, Map<AdProvider, String>, String?, AddonCallbacks?, RequestSender?, AuthService?, LogLevelConfig?, List<AddonListener>?, AddonManager> =
            binding.directDI.Instance(
                generic<Function10<AddonConfig, AddonFactoryConfiguration, Map<AnalyticsVendor, String>, Map<AdProvider, String>, String?, AddonCallbacks?, RequestSender?, AuthService?, LogLevelConfig?, List<AddonListener>?, AddonManager>>(),
                null
            )

        // The arguments follow the creator's Function10 parameter order. The first is a factory
        // lookup from PlayerContext to AddonConfig, fed a new PlayerContext made from a tagged
        // Context and the PlayerConfiguration2. The analytics vendor and ad provider maps come
        // from the options' profile and persona ids, and the callbacks come from its delegate. The
        // request sender and listener list are passed as null, and sdkConfig's log level goes
        // through injector.toLogLevel before being wrapped.
        val addonManager = addonManagerCreator.invoke(
            binding.directDI.Instance(
                generic<PlayerContext>(),
                generic<AddonConfig>(),
                null,
                PlayerContext(
                    binding.directDI.Instance(
                        generic<Context>(),
                        StringDecoder.decode(39490)
                    ),
                    binding.directDI.Instance(
                        generic<PlayerConfiguration2>(),
                        null
                    )
                )
            ),
            commonConfiguration,
            opts.profileIdsValue,
            opts.personaIdsValue,
            binding.directDI.Instance(
                generic<String>(),
                StringDecoder.decode(39491)
            ),
            opts.addonManagerDelegateValue,
            null,
            binding.directDI.InstanceOrNull(
                generic<AuthService>(),
                null
            ),
            LogLevelConfig(injector.toLogLevel(sdkConfig.loggingConfiguration.logLevel)),
            null
        )
        // The manager is returned as the creator built it, and nothing here keeps a reference to
        // it.
        return addonManager
    }
}
