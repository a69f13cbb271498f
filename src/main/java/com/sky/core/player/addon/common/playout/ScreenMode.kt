/*
 * Tells the normal screen layout apart from fullscreen.
 */
package com.sky.core.player.addon.common.playout

enum class ScreenMode {
    NORMAL,
    FULLSCREEN
}
