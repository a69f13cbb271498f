package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Asks the given [AddonListener] to skip the current ad break.
 */
internal val skipCurrentAdBreakNotifier: (AddonListener) -> Unit = { addon ->
    addon.skipCurrentAdBreak()
}
