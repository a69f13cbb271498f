/*
 * Holds one bitrate value and passes it unchanged to each addon listener this action is invoked
 * on.
 */
package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

internal class BitrateChangedAction(
    private val bitrateBps: Int,
) : (AddonListener) -> Unit {
    override fun invoke(adapter: AddonListener) {
        adapter.bitrateChanged(bitrateBps)
    }
}
