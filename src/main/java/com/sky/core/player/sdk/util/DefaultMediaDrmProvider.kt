/*
 * Supplies a new MediaDrm for the Widevine scheme UUID on every call.
 */
package com.sky.core.player.sdk.util

import android.media.MediaDrm
import com.sky.core.player.sdk.di.DrmModule

internal object DefaultMediaDrmProvider : () -> MediaDrm {
    override operator fun invoke() = MediaDrm(DrmModule.getWidevineUuid())
}
