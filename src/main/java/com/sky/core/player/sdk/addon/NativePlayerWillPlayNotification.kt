/*
 * Stateless singleton telling an addon the native player is about to play.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal object NativePlayerWillPlayNotification : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.nativePlayerWillPlay()
}
