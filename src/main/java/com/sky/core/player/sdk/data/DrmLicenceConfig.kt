/*
 * Groups the DRM type and licence acquisition URL with optional challenge data and device id.
 */
package com.sky.core.player.sdk.data

data class DrmLicenceConfig(
    val type: DrmType,
    val licenceAcquisitionUrl: String,
    val customChallengeData: String?,
    val deviceId: String?
)
