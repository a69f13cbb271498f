/*
 * Tells an addon a seek is about to happen, passing the target position in milliseconds.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal class NativePlayerWillSeekNotification(
    private val positionInMs: Long
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.nativePlayerWillSeek(positionInMs)
}
