/*
 * Passes a stored live edge delta to whichever addon it is invoked on.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal class LiveEdgeDeltaUpdatedNotification(
    private val liveEdgeDelta: Long
) : (AddonListener) -> Unit {
    override fun invoke(addon: AddonListener) = addon.onLiveEdgeDelta(liveEdgeDelta)
}
