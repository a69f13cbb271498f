/*
 * LicenseRequestExecutor that makes no network call: it logs the URL and the request at warning
 * level and returns one shared zero-length array.
 */
package com.comcast.helio.drm

import android.util.Log

// Key request delegate that always delivers an empty byte array
class EmptyKeyRequestDelegate : LicenseRequestExecutor {

    companion object {
        private val emptyResponse = ByteArray(0)
        private val TAG: String? = null

        init {
            cl.i_2.a(EmptyKeyRequestDelegate::class.java, 907)
        }
    }

    override fun executeKeyRequest(defaultLicenseUrl: String?, data: ByteArray): ByteArray {
        // Interpolating data prints the array's identity, not its bytes.
        Log.w(TAG, "${cl.i_2.a(30111)}$defaultLicenseUrl${cl.i_2.a(30112)}$data")
        return emptyResponse
    }
}
