package com.sky.core.player.sdk.ttml

/**
 * A no-op implementation of [TimedMetadataHandler].
 */
internal class NoOpTimedMetadataHandler : TimedMetadataHandler()
