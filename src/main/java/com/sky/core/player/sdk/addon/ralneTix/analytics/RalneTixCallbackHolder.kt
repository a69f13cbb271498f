/*
 * Wraps an addon callback delegate in a single holder object.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics

import com.sky.core.player.sdk.addon.ralneTix.AddonCallback

class RalneTixCallbackHolder (
    val addonCallbackDelegate: AddonCallback
)
