/*
 * Names of each caption style setting, from text size and colours to source.
 */
package com.sky.core.player.sdk.common

enum class CaptionStyleOption {
    TEXT_SIZE,
    TEXT_COLOR,
    BACKGROUND_COLOR,
    WINDOW_COLOR,
    FONT_FAMILY,
    FONT_STYLE,
    EDGE_TYPE,
    EDGE_COLOR,
    SOURCE
}
