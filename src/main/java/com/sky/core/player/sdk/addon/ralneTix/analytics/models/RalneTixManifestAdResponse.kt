/*
 * Pairs a version string with its list of ad entries, serialized together by
 * kotlinx.serialization.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import kotlinx.serialization.Serializable

@Serializable
data class RalneTixManifestAdResponse(
    val version: String,
    val identifiers: List<RalneTixManifestAd>
)
