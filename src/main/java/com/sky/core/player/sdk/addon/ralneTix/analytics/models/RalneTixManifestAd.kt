/*
 * Holds one ad entry for kotlinx.serialization; only customVastData may be null, and every other
 * field needs a string.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import kotlinx.serialization.Serializable

@Serializable
data class RalneTixManifestAd(
    val scheme: String,
    val creativeId: String,
    val adId: String,
    val adType: String,
    val trackingUri: String,
    val customVastData: String?
)
