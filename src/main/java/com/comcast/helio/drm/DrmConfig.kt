package com.comcast.helio.drm

import java.util.HashMap
import java.util.UUID

/***
 * Configures DRM for Playback.
 *
 * @param keySystem Which DRM key system is for use during playback
 * @param keyDelegate A [LicenseRequestExecutor] that is called [LicenseRequestExecutor.executeKeyRequest]
 * @param serviceCertificateDelegate A [PsshProvider] whose bytes are set as a byte-array property of the media DRM
 * @param licenseServerUrl String representation of endpoint
 * @param optionalKeyRequestParameters Any other data that must be added to the Playback Key-Request
 */
class DrmConfig @JvmOverloads constructor(
    val keySystem: DrmScheme = DrmScheme.Widevine,
    val keyDelegate: LicenseRequestExecutor = EmptyKeyRequestDelegate(),
    val serviceCertificateDelegate: PsshProvider? = null,
    val licenseServerUrl: String? = null,
    val metadataUuid: UUID? = null,
    val multiSession: Boolean = false,
    val offlineLicenseKeySetId: ByteArray? = null,
    val forceSoftwareBackedDrmKeyDecoding: Boolean = false,
    val optionalKeyRequestParameters: HashMap<String, String> = HashMap(),
    val useWrappedDrmSessionManager: Boolean = false,
)
