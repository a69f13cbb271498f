/*
 * Mutable on/off switch, off until its holder sets enabled.
 */
package com.welravel.skystore.ui.plugins.videoplayercvsdk.player

class PlayerFlag {
    var enabled: Boolean = false
}
