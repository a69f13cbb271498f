/*
 * Turns a video size mode ordinal into a frame resize mode: FIT_HEIGHT zooms, and any other value,
 * unknown ones included, fits.
 */
package com.sky.core.player.sdk.ui

import androidx.media3.ui.AspectRatioFrameLayout

internal object ResizeModeMapper {
    fun toResizeMode(sizeMode: Int): Int =
        if (sizeMode == VideoSizeMode.FIT_HEIGHT.ordinal) AspectRatioFrameLayout.RESIZE_MODE_ZOOM else AspectRatioFrameLayout.RESIZE_MODE_FIT
}
