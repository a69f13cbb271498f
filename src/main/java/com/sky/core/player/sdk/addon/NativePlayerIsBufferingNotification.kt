/*
 * Stateless singleton that tells an addon the native player is buffering.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal object NativePlayerIsBufferingNotification : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.nativePlayerIsBuffering()
}
