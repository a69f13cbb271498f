/*
 * Source of the ExoMediaDrm given to DRM session managers, plus a release step.
 */
package com.comcast.helio.drm

import androidx.media3.exoplayer.drm.ExoMediaDrm

interface MediaDrmProvider {

    fun acquire(): ExoMediaDrm

    fun release()

}
