package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Forwards the seekable playback range on to the given [AddonListener].
 */
internal class PlaybackSeekableRangeNotifier(val rangeInMilliseconds: ClosedRange<Long>): (AddonListener) -> Unit {
    /**
     * The range is forwarded as given, and an empty range is not rejected here.
     */
    override fun invoke(addon: AddonListener) {
        addon.onSeekableRangeChanged(rangeInMilliseconds)
    }
}
