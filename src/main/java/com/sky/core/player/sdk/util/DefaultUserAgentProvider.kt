package com.sky.core.player.sdk.util

import java.util.Locale

/**
 * Default implementation of [UserAgentProvider].
 *
 * Delegates public API calls to a [UserAgentBuilder] instance
 * composed from Android platform sources.
 */
object DefaultUserAgentProvider : UserAgentProvider {
    /**
     * Built once on first use, so the default locale is captured then and later locale changes are
     * not picked up.
     */
    private val delegate = UserAgentBuilder(
        buildPropProvider = AndroidBuildPropProvider(),
        locale = Locale.getDefault(),
        systemUserAgentProvider = { System.getProperty(cl.i_2.a(27839)) },
    )

    override fun getUserAgent(): String {
        return delegate.getUserAgent()
    }
}
