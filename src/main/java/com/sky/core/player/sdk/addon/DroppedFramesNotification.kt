package com.sky.core.player.sdk.addon

import com.sky.core.player.addon.common.AddonListener

/**
 * Callback sent when frames are dropped.
 *
 * @property droppedFrames the number of dropped frames
 */
internal class DroppedFramesNotification(
    private val droppedFrames: Int,
) : (AddonListener) -> Unit {
    /**
     * The count is forwarded without a range check, so zero or negative values reach listeners.
     */
    override fun invoke(listener: AddonListener) {
        listener.onDroppedFrames(droppedFrames)
    }
}
