/*
 * Implements a factory body that turns a PlayerContext into an AddonConfiguration. invoke combines
 * fixed strings from StringDecoder, environment values read from the context's configuration, and
 * instances resolved from the binding's directDI. It keeps no state, so each call resolves its
 * inputs again.
 */
@file:Suppress("INVISIBLE_REFERENCE", "INVISIBLE_MEMBER", "EXPOSED_SUPER_CLASS")

package com.sky.core.player.sdk.di

import com.sky.core.player.addon.common.AddonConfiguration
import com.sky.core.player.sdk.data.PlayerContext
import okhttp3.D_2
import strings.StringDecoder
import org.kodein.type.GenericJVMTypeTokenDelegate
import org.kodein.type.JVMTypeToken
import org.kodein.type.typeToken
import org.kodein.type.generic

// Builds the addon configuration from the player context and the container's bindings
private class AddonCommonFactory : Function2<org.kodein.di.bindings.BindingDI<*>, PlayerContext, AddonConfiguration> {
    /**
     * Instance throws when no binding matches the type and tag, so a missing binding fails the
     * whole call.
     */
    override fun invoke(binding: org.kodein.di.bindings.BindingDI<*>, playerContext: PlayerContext): AddonConfiguration {
        val sdkVersion = StringDecoder.decode(39473)
        val context = playerContext.applicationContext
        // The platform version is a String bound under a tag from StringDecoder, and that tag must
        // match the one used when binding it.
        val platformVersion = binding.directDI.Instance(
            generic<String>(),
            StringDecoder.decode(39470)
        )
        // These four environment values come from the configuration passed in, not from the
        // container.
        val nelsonEnv = playerContext.configuration.environment.nelsonEnvValue()
        val countryCode = playerContext.configuration.environment.countryValue()
        val mercuryEnv = playerContext.configuration.environment.mrcEnvValue()
        val sdkVariant = playerContext.configuration.environment.sdkVariantValue()
        val sdkApiKey = StringDecoder.decode(39471)
        // This is an untagged lookup, so the container needs a D_2 binding with no tag.
        val sdkToken: D_2 = binding.directDI.Instance(
            generic<D_2>(),
            null
        )
        val sdkEnv = StringDecoder.decode(39472)
        // The arguments are positional, so they must follow AddonConfiguration's parameter order;
        // several are Strings, so a swap still compiles.
        return AddonConfiguration(
            context,
            platformVersion,
            sdkVersion,
            sdkApiKey,
            nelsonEnv,
            countryCode,
            mercuryEnv,
            sdkVariant,
            sdkEnv,
            sdkToken,
        )
    }
}
