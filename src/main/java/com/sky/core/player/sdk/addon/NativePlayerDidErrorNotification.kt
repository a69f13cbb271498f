/*
 * Holds a player error and reports it through nativePlayerDidError to whichever addon it is
 * invoked on.
 */
package com.sky.core.player.sdk.addon

import app.errors.PlayerError
import com.sky.core.player.addon.common.AddonListener

internal class NativePlayerDidErrorNotification(
    private val playerError: PlayerError
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) {
        addon.nativePlayerDidError(playerError)
    }
}
