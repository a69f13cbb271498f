/*
 * Supplies the bytes of a PSSH box as a nullable byte array.
 */
package com.comcast.helio.drm

interface PsshProvider {
    fun getBoxData(): ByteArray?
}
