package com.sky.core.player.sdk.addon.metadata

import ads3.AdInsertionMode
import ads3.ProxyConfig
import kotlin.jvm.internal.Lambda

/**
 * Forwards the input with the captured insertion mode and proxy config to withSsaiStrategy; both
 * fields are fixed at construction.
 */
internal class PairValueInvoker(
    private val insertionMode: AdInsertionMode,
    private val proxyConfig: ProxyConfig?,
) : Lambda<Any>(2), Function2<PlaybackMetadataUpdater<Any>, Any, Any> {
    override operator fun invoke(updater: PlaybackMetadataUpdater<Any>, input: Any): Any {
        return updater.withSsaiStrategy(input, insertionMode, proxyConfig)
    }
}
