/*
 * Tells an addon the player finished seeking, passing the stored position in milliseconds.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal class NativePlayerDidSeekNotification(
    private val positionInMs: Long
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.nativePlayerDidSeek(positionInMs)
}
