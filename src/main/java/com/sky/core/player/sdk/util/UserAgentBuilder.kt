package com.sky.core.player.sdk.util

import java.util.Locale

/**
 * Builds a User-Agent string for network requests.
 *
 * The system-configured User-Agent is used when available; otherwise the
 * builder derives one from the device characteristics of a [BuildPropProvider].
 *
 * @param buildPropProvider Supplier of Android build information.
 * @param locale Locale used when formatting language identifiers.
 * @param systemUserAgentProvider Provider for the system User-Agent.
 */
class UserAgentBuilder(
    private val buildPropProvider: BuildPropProvider,
    private val locale: Locale,
    private val systemUserAgentProvider: () -> String?,
) : UserAgentProvider {
    override fun getUserAgent(): String {
        // An exception from the system provider counts as a missing value, so the derived string
        // is used instead.
        val userAgent =
            runCatching {
                systemUserAgentProvider.invoke()
            }.getOrNull()
        return when {
            // An empty system value also falls back; a whitespace-only value is returned
            // unchanged.
            userAgent == null || userAgent.isEmpty() -> {
                // The derived part sits between a fixed prefix and a closing parenthesis.
                cl.i_2.a(24707) + buildUserAgentString().toString() + ')'
            }
            else -> {
                userAgent
            }
        }
    }

    private fun buildUserAgentString() =
        StringBuilder(cl.i_2.a(24696)).apply {
            // An empty release version is replaced by a fixed default, so this slot is never
            // blank.
            append(buildPropProvider.getVersion().ifEmpty { cl.i_2.a(24697) }).append(cl.i_2.a(24698))
            // A blank language gets a fixed default; otherwise it is lowercased.
            append(
                if (locale.language.isBlank()) cl.i_2.a(24701) else locale.language.lowercase(),
            )
            // Append the lowercase country code, if any
            if (locale.country.isNotEmpty()) {
                append(cl.i_2.a(24703)).append(locale.country.lowercase())
            }

            // Add the device model
            if (buildPropProvider.getCodename() == cl.i_2.a(24704) &&
                buildPropProvider.getModel().isNotEmpty()
            ) {
                append(cl.i_2.a(24698)).append(buildPropProvider.getModel())
            }

            // Add the build number
            if (buildPropProvider.getId().isNotEmpty()) {
                append(cl.i_2.a(24705)).append(buildPropProvider.getId())
            }
        }

    companion object
}
