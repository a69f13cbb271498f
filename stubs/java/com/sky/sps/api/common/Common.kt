// Stand-in for the playout-service client (com.sky.sps), which no registry serves.
package com.sky.sps.api.common

import com.sky.sps.api.play.payload.SpsThirdParty
import com.sky.sps.client.DeviceParams

/** The asset a token is asked for, by content id. */
open class AssetId(val value: String) {
    open val key: String get() = "contentId"
}

/** The asset a token is asked for, by provider variant id. */
class ProviderVariantId(value: String) : AssetId(value) {
    override val key: String get() = "providerVariantId"
}

enum class SpsCallType { VOD, LINEAR, SINGLE_LIVE_EVENT }

/** How the service checks the PIN: by its own logic (optionally with the PIN login) or posted by the client. */
class SpsPinMode private constructor(val name: String, val pinLoginEnabled: Boolean) {
    companion object {
        @JvmStatic
        fun logic(pinLoginEnabled: Boolean) = SpsPinMode("LOGIC", pinLoginEnabled)

        @JvmStatic
        fun post() = SpsPinMode("POST", false)
    }
}

/** Parameters every playout request carries. */
class SpsCommonPlayoutParams(
    val isPrefetch: Boolean,
    val journeyContext: String?,
    val privacyRestrictions: List<String>?,
    val deviceParams: DeviceParams?,
    val thirdParties: List<SpsThirdParty>?,
    val isLowLatency: Boolean,
)
