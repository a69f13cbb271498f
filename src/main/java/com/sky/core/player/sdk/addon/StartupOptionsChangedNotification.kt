package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback sent when the startup options change.
 */
internal class StartupOptionsChangedNotification(
    private val options: Map<String, Any>,
) : (AddonListener) -> Unit {
    /**
     * Every listener shares the same map reference, and an empty map is still forwarded.
     */
    override fun invoke(listener: AddonListener) {
        listener.onStartupOptionsChanged(options)
    }
}
