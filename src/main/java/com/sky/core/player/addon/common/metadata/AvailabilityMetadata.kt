package com.sky.core.player.addon.common.metadata

import java.util.Date
import strings.StringDecoder

/**
 * Availability metadata of an asset: the date since it is available and its provider.
 */
data class AvailabilityMetadata(
    var availableSince: Date? = null,
    var providerName: String? = null,
    var providerId: String? = null,
) : AssetMetadata() {

    /**
     * This is an alias for the inherited sourceKey. Setting either one changes the other.
     */
    var baseIdentifier: String
        get() = sourceKey
        set(value) {
            sourceKey = value
        }

    /**
     * Only the three constructor properties are printed. baseIdentifier and sourceKey are left
     * out.
     */
    override fun toString(): String {
        return "${StringDecoder.decode(14706)}$availableSince${StringDecoder.decode(14707)}$providerName" +
            "${StringDecoder.decode(14708)}$providerId)"
    }
}
