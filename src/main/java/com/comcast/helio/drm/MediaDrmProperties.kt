/*
 * Sealed string-property access, so subclasses must live in this package.
 */
package com.comcast.helio.drm

sealed class MediaDrmProperties {
    abstract fun getProperty(propertyName: String): String?
    abstract fun setProperty(propertyName: String, value: String)
}
