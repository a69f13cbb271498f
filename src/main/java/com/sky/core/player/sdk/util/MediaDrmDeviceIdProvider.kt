/*
 * Reads a device id from a MediaDrm property and returns it as unpadded, unwrapped, URL-safe
 * Base64 text. getDeviceId takes a lock and calls readDeviceId. readDeviceId creates a MediaDrm
 * through the injected provider, reads the byte-array property, encodes it and releases any
 * MediaDrm it created.
 */
package com.sky.core.player.sdk.util

import android.media.MediaDrm
import android.media.UnsupportedSchemeException
import android.util.Base64
import app.errors.PlayerError

/**
 * Obtains a device id from a [MediaDrm] instance.
 */
internal class MediaDrmDeviceIdProvider(
    private val mediaDrmProvider: () -> MediaDrm = DefaultMediaDrmProvider,
) : DeviceIdProvider {

    /**
     * Shared empty result for a failed property read; the companion object is also the lock used
     * by getDeviceId.
     */
    private companion object {
        val EMPTY_BYTES = ByteArray(0)
    }


    /**
     * Encodes the drm property value as URL-safe Base64 without padding or line wraps.
     */
    private fun ByteArray.encode(): String = if (isEmpty()) strings.StringDecoder.decode(10628) else Base64.encodeToString(this, Base64.DEFAULT.or(Base64.NO_PADDING).or(Base64.NO_WRAP).or(Base64.URL_SAFE))

    /**
     * The lock is the companion rather than this instance, so reads from every provider instance
     * in the process run one at a time.
     */
    override fun getDeviceId(): String = synchronized(Companion) {
        readDeviceId()
    }

    private fun readDeviceId(): String {
        var mediaDrm: MediaDrm? = null
        return try {
            mediaDrm = mediaDrmProvider.invoke()
            getDeviceIdBytes(mediaDrm).encode()
        } catch (e: UnsupportedSchemeException) {
            // Creating a MediaDrm for a scheme the device lacks throws UnsupportedSchemeException,
            // which is turned into a PlayerError here.
            throw PlayerError(strings.StringDecoder.decode(10629))
        } finally {
            // Runs whether the read succeeded or threw; mediaDrm is still null if the provider
            // itself failed, so nothing is released in that case.
            mediaDrm?.run { releaseDrm() }
        }
    }

    /**
     * A state or argument error while reading the property gives empty bytes, which encode turns
     * into a fixed fallback string instead of an exception.
     */
    private fun getDeviceIdBytes(mediaDrm: MediaDrm): ByteArray {
        return try {
            mediaDrm.getPropertyByteArray(strings.StringDecoder.decode(10630))
        } catch (e: MediaDrm.MediaDrmStateException) {
            EMPTY_BYTES
        } catch (e: IllegalArgumentException) {
            EMPTY_BYTES
        }
    }
}
