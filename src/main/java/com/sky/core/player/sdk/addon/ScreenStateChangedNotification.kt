package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.playout.ScreenMode

/**
 * Callback sent when the screen state changes.
 *
 * @property screenState the new screen state
 */
internal class ScreenStateChangedNotification(
    private val screenState: ScreenMode,
) : (AddonListener) -> Unit {
    /**
     * No comparison with the previous mode is made here, and the value is forwarded as given.
     */
    override fun invoke(listener: AddonListener) {
        listener.onScreenStateChanged(screenState)
    }
}
