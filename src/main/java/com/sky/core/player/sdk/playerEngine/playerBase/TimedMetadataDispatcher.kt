/*
 * Delivers one captured set of playback tags to a listener as timed metadata.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.playout.PlaybackTags

internal class TimedMetadataDispatcher(private val tags: PlaybackTags) : (PlayerEventListener) -> Unit {
    override fun invoke(listener: PlayerEventListener) {
        listener.onTimedMetaData(tags)
    }
}
