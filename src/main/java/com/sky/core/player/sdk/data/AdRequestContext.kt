package com.sky.core.player.sdk.data

import ads.tracking.PlaylistPosition
import ads.tracking.PrivacyRegulation
import android.location.Location

/**
 *  Model for mapping Client Ad request data
 */

data class AdRequestContext(
    val brand: String,
    val coppaApplies: Boolean,
    val deviceAdvertisingId: String,
    val deviceAdvertisingIdType: String,
    val deviceAdvertisingTrackingConsent: Boolean,
    val bingeCount: Int?,
    val isMiniPlayer: Boolean,
    val accountSegment: List<String>,
    val contentSegment: List<String>,
    val personaSegment: List<String>,
    val playlist: PlaylistPosition?,
    val location: Location?,
    val siteSection: String?,
    val caid: String?,
    val fwVcid2: String?,
    val fwCuratorId: String?,
    val enableBrightline: Boolean = false,
    val fwObfuscatedId: String? = null,
    val mtBaseUrl: String? = null,
    val product: String? = null,
    val syndicator: String? = null,
    val geostation: String? = null,
    val mvpdHash: String? = null,
    val appBrand: String? = null,
    val dataProtection: Map<PrivacyRegulation, Map<PrivacyRegulation.PrivacyKey, Any>>? = null,
    val personaMaturityRating: Int? = null,
    val callSign: String? = null
)
