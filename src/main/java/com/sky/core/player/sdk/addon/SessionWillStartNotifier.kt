package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.metadata.AssetMetadata
import app.errors.AddonCodeErrorAlt

/**
 * Starts the session on the given [AddonListener] and replays past events to it.
 * A failure is recorded in [errorList] together with the addon's name.
 */
internal class SessionWillStartNotifier(
    private val assetMetadata: AssetMetadata?,
    private val addonManager: AddonManagerImpl,
    private val errorList: ArrayList<AddonCodeErrorAlt>,
) : (AddonListener) -> Unit {

    override fun invoke(addon: AddonListener) {
        try {
            addon.sessionWillStart(assetMetadata)
            // Replay runs only after sessionWillStart returns normally; if that call throws, no
            // events are replayed.
            addonManager.replayEvents(addon)
        } catch (e: Exception) {
            AddonCodeErrorAlt().apply {
                // An exception message can be null, so the recorded message may also be null.
                message = e.message
                addonName = addon.name()
            }.run { errorList.add(this) }
        }
    }
}
