/*
 * An internal, immutable value holder that groups stream, player, app, device, ad-profile, consent
 * and location settings into one object. The kotlinx.serialization plugin generates its serializer
 * from the constructor, so the parameter names become the keys when it is encoded or decoded.
 */
package com.sky.core.player.sdk.addon.videoAdsConfiguration.nbcu

import kotlinx.serialization.Serializable

/**
 * Under default Json settings, decoding fails if any parameter without a default is missing,
 * including nullable ones such as streamSubType. Parameters that default to null may be left out,
 * and they are not written on encoding while still equal to that default.
 */
@Serializable
internal data class VAMParameters(
    val brand: String,
    val platform: String,
    val streamType: String,

    val streamSubType: String?,
    val adCompatibilityEncodingProfile: String?,
    val adServerContentId: String?,
    val videoDurationInSeconds: Long,
    val playerWidthPixels: Int,
    val playerHeightPixels: Int,
    val mvpdHash: String,
    val mParticleId: String?,
    val appBrand: String?,
    val obfuscatedFreewheelProfileId: String,
    val obfuscatedFreewheelPersonaId: String?,
    val coppaApplies: Boolean,

    val deviceAdvertisingId: String,
    val deviceAdvertisingIdType: String,
    val deviceAdvertisingTrackingConsent: Boolean,
    val httpUserAgent: String,
    val appBundleId: String,
    val appName: String,
    val appVersion: String,
    val appBuild: String,
    val sdkName: String,
    val sdkVersion: String,
    val playerName: String,
    val playerVersion: String,
    val cdnName: String,
    val bingeCount: String? = null,
    val isMiniPlayer: Boolean,
    val accountSegment: String,
    val contentSegment: String,
    val personaSegment: String,
    val channelName: String?,
    val playlistName: String?,
    val playlistClipPosition: String?,
    val locationLatitude: Double? = null,
    val locationLongitude: Double? = null,
    val locationPostalCode: String? = null,
    val variantId: String? = null,
    val curator: String? = null,
    val isPrefetch: Boolean,
    val livePrerollEnabled: Boolean,
    val isFrameAdsEnabled: Boolean,
    val brightlineEnabled: Boolean,
    val appleAppTrackingTransparencyStatus: String? = null,
    val usPrivacy: String? = null,
    val gdprApplies: Boolean? = null,
    val gdprConsentString: String? = null,
    val territory: String? = null,
    val audioLanguage: String? = null,
    val subtitleLanguage: String? = null
)
