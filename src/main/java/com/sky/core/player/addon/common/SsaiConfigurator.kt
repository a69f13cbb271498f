package com.sky.core.player.addon.common

import ads3.AdInsertionMode
import ads3.ProxyConfig

/**
 * Interface for configuring SSAI (Server-Side Ad Insertion) settings for video advertising
 */
public interface SsaiConfigurator {
    /**
     * Configures SSAI - [ProxyConfig]
     * @param strategy [AdInsertionMode] - ad insertion mode
     * @param ssaiConfiguration [ProxyConfig] - the configuration to be injected
     */
    public fun configure(
        strategy: AdInsertionMode,
        ssaiConfiguration: ProxyConfig?,
    )
}
