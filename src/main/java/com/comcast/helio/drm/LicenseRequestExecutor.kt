package com.comcast.helio.drm

/***
 * Executes Key-Request data to the server
 */
interface LicenseRequestExecutor {
    /***
     * Executes Key-Request to server
     *
     * @param defaultLicenseUrl If the key-request does not include the [URI] to send it
     * to, then use this URI.
     *
     * @param data Any Header data or Payload data
     * @returns Any returned data from the endpoint
     */
    fun executeKeyRequest(defaultLicenseUrl: String?, data: ByteArray): ByteArray
}
