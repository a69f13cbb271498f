/*
 * Hands the captured PlaybackTags unchanged to the listener's onTimedMetaData when invoked.
 */
package com.sky.core.player.sdk.playerEngine.playerBase

import com.sky.core.player.addon.common.playout.PlaybackTags

internal class TimedMetadataDispatcher2(
    private val tags: PlaybackTags
) : (PlayerEventListener) -> Unit by fun(listener) {
    listener.onTimedMetaData(tags)
}
