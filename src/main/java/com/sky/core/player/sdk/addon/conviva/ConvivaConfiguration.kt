package com.sky.core.player.sdk.addon.conviva

import com.sky.core.player.addon.common.AddonFactory2
import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.InternalAddonApi
import org.kodein.di.DI

/**
 * Configuration for the Conviva analytics addon.
 *
 * [customerKey] is required. [mutedErrorCodes] contains error codes (as strings) that should be
 * muted from reporting.
 *
 * [enableAdInsightsProducer] is a function to determine if Ad Insights should be enabled.
 */
data class ConvivaConfiguration(
    val customerKey: String,
    val gatewayUrl: String?,
    val mutedErrorCodes: List<String> = emptyList(),
    val enableAdInsightsProducer: () -> Boolean,
    val playerName: String? = null,
    /** Put before the app's version in what Conviva reports (the app passes it from its analytics configuration). */
    val applicationVersionPrefix: String? = null,
) : AddonFactory2 {

    /**
     * Declared in the body, so it is always true and takes no part in equals, hashCode or copy.
     */
    val shouldReportTimedMetadata: Boolean = true

    /**
     * Wraps a fixed flag in a lambda, so enableAdInsights stays as passed here; the primary
     * constructor re-evaluates the producer on every read.
     */
    constructor(
        customerKey: String,
        gatewayUrl: String?,
        mutedErrorCodes: List<String> = emptyList(),
        enableAdInsights: Boolean = false,
        playerName: String? = null,
        applicationVersionPrefix: String? = null,
    ) : this(
        customerKey,
        gatewayUrl,
        mutedErrorCodes,
        { enableAdInsights },
        playerName,
        applicationVersionPrefix,
    )

    /** Whether Ad Insights should be enabled */
    val enableAdInsights: Boolean
        get() = enableAdInsightsProducer()

    @InternalAddonApi
    override fun createAddon(di: DI): AddonListener =
        ContentPlayer.createConvivaAddon(di, this)
}
