/*
 * Reports a 4K display when the default display's current mode size is at least 3840 wide and 2160
 * high. The size lookup is injected as a function, so the caller decides how the mode size is
 * read.
 */
package com.sky.core.player.sdk.util

import android.graphics.Point
import android.view.Display

internal class Display4kChecker(
    private val displayManager: display.DisplayManagerWrapper,
    private val getCurrentDisplaySize: (Display) -> Point,
) : DisplayChecker {

    override fun is4kDisplay(): Boolean {
        val display = displayManager.getDisplay(DISPLAY_ID_DEFAULT)
        // A missing display returns false without calling the size function.
        val displaySize = display?.let(getCurrentDisplaySize) ?: return false
        // Both edges must reach the threshold: 3840x1600 fails on height.
        return displaySize.y >= MIN_DISPLAY_HEIGHT_4K && displaySize.x >= MIN_DISPLAY_WIDTH_4K
    }

    companion object {
        private const val DISPLAY_ID_DEFAULT = 0 // Default display
        private const val MIN_DISPLAY_HEIGHT_4K = 2160 // 4K height
        private const val MIN_DISPLAY_WIDTH_4K = 3840 // 4K width
    }
}
