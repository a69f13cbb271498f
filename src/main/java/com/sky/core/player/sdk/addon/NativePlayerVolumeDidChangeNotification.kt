/*
 * Passes the stored volume float to an addon's nativePlayerVolumeDidChange when invoked.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal class NativePlayerVolumeDidChangeNotification(
    private val volume: Float
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.nativePlayerVolumeDidChange(volume)
}
