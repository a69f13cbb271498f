/*
 * Sends the captured playback tags to a listener through onTimedMetaData, as
 * TimedMetadataDispatcher does.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.playout.PlaybackTags

internal class TimedMetadataNotifier(private val tags: PlaybackTags) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        listener.onTimedMetaData(tags)
    }
}
