/*
 * Lists the presentation modes: a remote display or picture-in-picture.
 */
package com.sky.core.player.addon.common.playout

enum class PresentationMode {
    REMOTE_DISPLAY,
    PIP
}
