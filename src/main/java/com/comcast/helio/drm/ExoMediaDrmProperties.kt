/*
 * Adapts an ExoMediaDrm to MediaDrmProperties, so that reading and writing a property pass
 * straight through as string properties.
 */
package com.comcast.helio.drm

import androidx.media3.exoplayer.drm.ExoMediaDrm

internal class ExoMediaDrmProperties(
    private val exoMediaDrm: ExoMediaDrm
) : MediaDrmProperties() {
    override fun getProperty(propertyName: String): String? = exoMediaDrm.getPropertyString(propertyName)

    override fun setProperty(propertyName: String, value: String) = exoMediaDrm.setPropertyString(propertyName, value)
}
