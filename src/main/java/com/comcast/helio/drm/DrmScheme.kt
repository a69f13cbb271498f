/*
 * Names the two DRM schemes; fromUuid maps a UUID to the matching entry and returns null for any
 * other UUID.
 */
package com.comcast.helio.drm

import java.util.UUID

enum class DrmScheme {
    Widevine,
    PlayReady;
    companion object {
        fun fromUuid(uuid: UUID): DrmScheme? {
            return when (uuid) {
                Widevine.uuid -> Widevine
                PlayReady.uuid -> PlayReady
                else -> null
            }
        }
    }
}
