/*
 * Holds a player failure exception and delivers it to an addon as a warning, not an error.
 */
package com.sky.core.player.sdk.addon

import app.errors.PlayerFailureException
import com.sky.core.player.addon.common.AddonListener

internal class NativePlayerDidWarningNotification(
    private val playerWarning: PlayerFailureException
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.nativePlayerDidWarning(playerWarning)
}
