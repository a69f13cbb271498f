/*
 * Adapts an android.media.MediaDrm to MediaDrmProperties by forwarding string property reads and
 * writes to getPropertyString and setPropertyString.
 */
package com.comcast.helio.drm

import android.media.MediaDrm

internal class MediaDrmPropertyAccessor(private val mediaDrm: MediaDrm) : MediaDrmProperties() {

    override fun getProperty(propertyName: String): String? =
       mediaDrm.getPropertyString(propertyName)

    override fun setProperty(propertyName: String, value: String) {
        mediaDrm.setPropertyString(propertyName, value)
    }
}
