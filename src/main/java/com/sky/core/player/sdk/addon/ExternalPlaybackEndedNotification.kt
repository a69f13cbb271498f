package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.playout.PresentationMode

/**
 * Callback sent when the external playback ended for a particular [screen].
 */
internal class ExternalPlaybackEndedNotification(
    private val screen: PresentationMode,
) : (AddonListener) -> Unit {
    /**
     * Only the presentation mode is passed, so matching this to its started notification is left
     * to the listener.
     */
    override fun invoke(listener: AddonListener) {
        listener.onExternalPlaybackEnded(screen)
    }
}
