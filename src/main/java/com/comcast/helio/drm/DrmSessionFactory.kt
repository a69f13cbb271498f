/*
 * Builds a FrameworkMediaDrm for the scheme UUID and applies properties from the config. When the
 * config has a service certificate, its bytes are set as a byte-array property next to a string
 * property. Another string property, with the same decoded value, is always set. When
 * software-backed decoding is forced and the UUID maps to a known DrmScheme, that scheme adjusts
 * the security and HDCP levels. An unknown UUID skips this step.
 */
package com.comcast.helio.drm

import androidx.media3.exoplayer.drm.FrameworkMediaDrm
import java.util.UUID
import strings.StringDecoder

internal object DrmSessionFactory {

    fun createMediaDrm(drmSchemeUuid: UUID, drmConfig: DrmConfig): FrameworkMediaDrm {
        val newMediaDrm: FrameworkMediaDrm = FrameworkMediaDrm.newInstance(drmSchemeUuid)

        val propertyValue = StringDecoder.decode(29775)

        drmConfig.serviceCertificateDelegate
            ?.getBoxData()
            ?.also {
                newMediaDrm.setPropertyString(StringDecoder.decode(29776), propertyValue)
                newMediaDrm.setPropertyByteArray(StringDecoder.decode(29777), it)
            }

        newMediaDrm.setPropertyString(StringDecoder.decode(29778), propertyValue)

        if (drmConfig.forceSoftwareBackedDrmKeyDecoding) {
            DrmScheme.fromUuid(drmSchemeUuid)?.let { drmScheme ->
                drmScheme.ensureSecurityLevel(ExoMediaDrmProperties(newMediaDrm))
                drmScheme.ensureHdcpLevel(ExoMediaDrmProperties(newMediaDrm))
            }
        }

        return newMediaDrm
    }
}
