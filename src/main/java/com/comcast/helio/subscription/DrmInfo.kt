/*
 * Reports DRM provider, security level and HDCP levels as an Event, where the hardware-backed key
 * decoding flag is nullable.
 */
package com.comcast.helio.subscription

data class DrmInfo(
    val provider: String,
    val securityLevel: String,
    val isHardwareBackedDrmKeyDecoding: Boolean?,
    val hdcpLevel: String,
    val maxHdcpLevel: String
) : Event()
