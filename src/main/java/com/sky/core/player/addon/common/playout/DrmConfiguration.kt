/*
 * Bundles a DRM scheme with its licence acquisition URL and optional challenge data and device id.
 */
package com.sky.core.player.addon.common.playout

data class DrmConfiguration(
    val type: DrmType,
    val licenceAcquisitionUrl: String,
    val customChallengeData: String?,
    val deviceId: String?,
)
