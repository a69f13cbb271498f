/*
 * Abstracts the device-side work the addon triggers: preparing, applying a setting to the device
 * and shutting down.
 */
package com.sky.core.player.sdk.addon.displayRecordDetector

import com.sky.core.player.addon.common.AddonCallbacks
import com.sky.core.player.addon.common.AddonConfig
import java.lang.ref.WeakReference

interface DisplayRecordDetectorWrapper {
    fun prepare()
    /**
     * deviceContext defaults to null, so callers without a config can still invoke it.
     */
    fun applyToDevice(delegate: WeakReference<out AddonCallbacks>, deviceContext: AddonConfig? = null)
    fun shutdown()
}
