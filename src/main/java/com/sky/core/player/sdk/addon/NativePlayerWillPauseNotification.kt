/*
 * Stateless singleton telling an addon the native player is about to pause.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal object NativePlayerWillPauseNotification : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.nativePlayerWillPause()
}
