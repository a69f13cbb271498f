/*
 * Names the three ways the player's window can be shown: full window, multi-window or
 * picture-in-picture.
 */
package com.sky.core.player.sdk.ui

enum class PlayerWindowMode {
    FULL_WINDOW,
    MULTI_WINDOW,
    PICTURE_IN_PICTURE
}
