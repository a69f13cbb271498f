/*
 * Hands a fixed ad insertion mode and an optional SSAI proxy configuration to each addon it is
 * applied to.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.SsaiConfigurator
import ads3.ProxyConfig
import ads3.AdInsertionMode

internal class AdvertConfigUpdater(
    private val advertisingStrategy: AdInsertionMode,
    private val ssaiConfiguration: ProxyConfig?,
) : (AddonListener) -> Unit {
    /**
     * Addons that are not an SsaiConfigurator are skipped, and a null configuration is passed on
     * as null.
     */
    override fun invoke(addon: AddonListener) {
        (addon as? SsaiConfigurator)?.configure(
            advertisingStrategy,
            ssaiConfiguration,
        )
    }
}
