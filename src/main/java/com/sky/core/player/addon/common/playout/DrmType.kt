/*
 * Lists the DRM schemes a DrmConfiguration can name, with None as an explicit choice.
 */
package com.sky.core.player.addon.common.playout

enum class DrmType {
    PlayReady,
    Widevine,
    FairPlay,
    VGC,
    None;
}
