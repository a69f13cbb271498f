package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Runs the given end block on each [AddonListener] it is invoked with.
 */
internal class SessionDidEndNotifier(
    val addonEndBlock: (AddonListener) -> Unit,
) : (AddonListener) -> Unit {
    /**
     * All end-of-session work lives in the supplied block; this call only applies it.
     */
    override fun invoke(addon: AddonListener) {
        addonEndBlock(addon)
    }
}
