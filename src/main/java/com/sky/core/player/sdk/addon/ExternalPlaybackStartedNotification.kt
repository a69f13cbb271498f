package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.playout.PresentationMode

/**
 * Callback sent when the external playback started for a particular [screen].
 */
internal class ExternalPlaybackStartedNotification(
    private val screen: PresentationMode,
) : (AddonListener) -> Unit {
    /**
     * Uses the same mode type as the ended notification, so a listener can pair start and end by
     * mode.
     */
    override fun invoke(listener: AddonListener) {
        listener.onExternalPlaybackStarted(screen)
    }
}
