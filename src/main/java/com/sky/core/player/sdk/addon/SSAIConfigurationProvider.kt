package com.sky.core.player.sdk.addon

import ads3.ProxyConfig.ProxyMode
import com.sky.core.player.addon.common.playout.CommonPlaybackType

/**
 * Provides the SSAI configuration for the given [CommonPlaybackType], or null if there is none.
 */
interface SSAIConfigurationProvider {
    /**
     * Returning null makes both advert addon creators return an empty list.
     */
    fun configurationForType(playbackType: CommonPlaybackType): ProxyMode?
}
