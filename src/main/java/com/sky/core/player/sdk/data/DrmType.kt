/*
 * Lists the DRM schemes that a licence config or download item can name.
 */
package com.sky.core.player.sdk.data

enum class DrmType {
    PlayReady, Widevine, VGC, None
}
