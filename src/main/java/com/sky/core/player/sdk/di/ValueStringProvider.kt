package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.UserAgentProvider
import org.kodein.di.bindings.NoArgBindingDI

// Provides the value of the given user agent provider
internal class ValueStringProvider(private val userAgentProvider: UserAgentProvider) : (NoArgBindingDI<*>) -> String {
    /**
     * Queries the provider on every call, because this class caches nothing itself.
     */
    override fun invoke(bindings: NoArgBindingDI<*>): String {
        return userAgentProvider.getUserAgent()
    }
}
