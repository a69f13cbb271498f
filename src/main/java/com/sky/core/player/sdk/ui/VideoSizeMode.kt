package com.sky.core.player.sdk.ui

/**
 * How the video is sized within its container; mapped onto the content frame's resize mode.
 */
enum class VideoSizeMode {
    /**
     * The videoSizeMode attribute integer is compared against these ordinals, so reordering
     * changes which mode an XML value selects.
     */
    FIT_WIDTH,
    FIT_HEIGHT
}
