/*
 * A plain holder that pairs the proxy endpoint with the AddonCallback delegate.
 */
package com.sky.core.player.sdk.addon.ralneTix

class RalneTixConfig(
    val proxyEndpoint: String,
    val addonCallbackDelegate: AddonCallback

)
