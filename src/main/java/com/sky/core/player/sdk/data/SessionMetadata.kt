/*
 * Carries per-session metadata: asset and user metadata, per-vendor and per-provider id maps,
 * free-form user info, and per-addon analytics properties. SerializedName pins each Gson key, so
 * renaming a Kotlin property keeps its JSON name.
 */
package com.sky.core.player.sdk.data

import com.google.gson.annotations.SerializedName
import com.sky.core.player.addon.common.metadata.AssetMetadata
import com.sky.core.player.addon.common.session.AddonName
import app.playback.AdProvider
import app.playback.AnalyticsVendor

data class SessionMetadata @JvmOverloads constructor(
    @SerializedName("assetMetadata") val assetMetadata: AssetMetadata? = null,
    @SerializedName("userMetadata") val userMetadata: AdRequestContext? = null,
    @SerializedName("obfuscatedProfileIds") val obfuscatedProfileIds: Map<AnalyticsVendor, String> = emptyMap(),
    @SerializedName("obfuscatedPersonaIds") val obfuscatedPersonaIds: Map<AdProvider, String> = emptyMap(),
    @SerializedName("userInfo") val userInfo: Map<String, Any?>? = null,
    @SerializedName("analyticsCustomProperties") val analyticsCustomProperties: Map<AddonName, Map<String, Any?>>? = null,
) {

    /**
     * Reads userMetadata through a property reference on every access. Because it sits outside the
     * primary constructor, it takes no part in equals, hashCode, toString or copy.
     */
    @Deprecated("use userMetadata instead", ReplaceWith("userMetadata"))
    val legacyUserMetadataHint: AdRequestContext? by this::userMetadata

    /** [userMetadata] under the name the OVP provider and the session's ad manager read. */
    val userMetadataAlias: AdRequestContext? get() = userMetadata
}
