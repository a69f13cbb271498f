/*
 * Sits between the player and two request paths, and logs the scheme UUID and the request at debug
 * level before each call. Key requests go either to a LicenseRequestExecutor or to the
 * provisioning callback, chosen once by whether licenseServerUrl was given at construction.
 * Provisioning requests are passed through unchanged.
 */
package com.comcast.helio.drm

import android.util.Log
import androidx.media3.exoplayer.drm.ExoMediaDrm
import androidx.media3.exoplayer.drm.MediaDrmCallback
import androidx.media3.exoplayer.drm.MediaDrmCallbackException
import java.util.UUID

internal class HelioMediaDrmCallback(
        private val drmKeyRequestDelegate: LicenseRequestExecutor,
        private val provisioningMediaDrmCallback: MediaDrmCallback,
        private val licenseServerUrl: String?
    ) : MediaDrmCallback {

    // Without a license server URL the key request goes to the delegate
    @Throws(MediaDrmCallbackException::class)
    override fun executeKeyRequest(uuid: UUID, request: ExoMediaDrm.KeyRequest): ByteArray {
        Log.d(TAG, "${cl.i_2.a(30371)}$uuid${cl.i_2.a(30372)}$request")
        return when (licenseServerUrl) {
            // The request's own URL, which may be null, is passed to the delegate along with the
            // raw request data.
            null -> drmKeyRequestDelegate.executeKeyRequest(request.licenseServerUrl, request.data)
            else -> provisioningMediaDrmCallback.executeKeyRequest(uuid, ExoMediaDrm.KeyRequest(request.data, licenseServerUrl))!!
        }
    }

    // Provisioning requests always go to the provisioning callback
    @Throws(MediaDrmCallbackException::class)
    override fun executeProvisionRequest(uuid: UUID, request: ExoMediaDrm.ProvisionRequest): ByteArray {
        Log.d(TAG, "${cl.i_2.a(30376)}$uuid${cl.i_2.a(30377)}$request")
        return provisioningMediaDrmCallback.executeProvisionRequest(uuid, request)
    }

    companion object {
        private val TAG: String? = null

        init {
            cl.i_2.a(HelioMediaDrmCallback::class.java, 1136)
        }
    }
}
