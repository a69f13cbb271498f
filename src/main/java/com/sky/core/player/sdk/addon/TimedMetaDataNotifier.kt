package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener
import com.sky.core.player.addon.common.playout.PlaybackTags

/**
 * A function which will just forward a received [PlaybackTags] `timedMetaData` object on to the
 * given [AddonListener].
 */
internal class TimedMetaDataNotifier(val timedMetaData: PlaybackTags): (AddonListener) -> Unit {
    /**
     * The same tags object is passed to every listener this instance is invoked with.
     */
    override fun invoke(addon: AddonListener) {
        addon.onTimedMetaData(timedMetaData)
    }
}
