package com.sky.core.player.sdk.di

import com.sky.core.player.sdk.util.UserAgentProvider
import org.kodein.di.bindings.o_2

// Provides the value of the given user agent provider
internal class ValueStringProvider(private val userAgentProvider: UserAgentProvider) : (o_2<*>) -> String {
    /**
     * Queries the provider on every call, because this class caches nothing itself.
     */
    override fun invoke(bindings: o_2<*>): String {
        return userAgentProvider.getUserAgent()
    }
}
