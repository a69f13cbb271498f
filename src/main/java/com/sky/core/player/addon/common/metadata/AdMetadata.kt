/*
 * Decodes ad-insights JSON into a flat record of string ad attributes, each defaulting to one
 * shared value when missing. parse runs the input through a tolerant Json setup and, on a decoding
 * error, logs it and builds a default record.
 */
package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import com.sky.core.player.addon.common.internal.util.Logger2
import kotlinx.serialization.Serializable
import kotlinx.serialization.SerializationException
import kotlinx.serialization.json.Json

@Serializable
data class AdMetadata(
    var id: String = defaultValue,
    val position: String = defaultValue,
    val mediaFileApiFramework: String = defaultValue,
    val sequence: String = defaultValue,
    val creativeId: String = defaultValue,
    val creativeName: String = defaultValue,
    val breakId: String = defaultValue,
    val advertiser: String = defaultValue,
    val advertiserCategory: String = defaultValue,
    val advertiserId: String = defaultValue,
    val campaignName: String = defaultValue,
    val sitesection: String = defaultValue,
    val vcid2: String = defaultValue,
    val prof: String = defaultValue,
    val csid: String = defaultValue,
    val adNetworkID: String = defaultValue,
    val duration: String = defaultValue,
    val adServerContentId: String = defaultValue,
    val abTestVariantId: String = defaultValue,
    val abTestId: String = defaultValue,
    val dealId: String = defaultValue,
    val dealType: String = defaultValue,
    val renditionId: String = defaultValue,
) {
    companion object {
        private val defaultValue: String = cl.i_2.a(14971)

        /**
         * Unknown keys are skipped, loose syntax is accepted, and coerceInputValues lets a null or
         * invalid value for a field fall back to its default.
         */
        private val json = Json {
            ignoreUnknownKeys = true
            isLenient = true
            coerceInputValues = true
        }

        // Falls back to an empty instance carrying the short ad id when the JSON cannot be decoded.
        fun parse(adInsightsJsonString: String, adId: String): AdMetadata {
            // Keeps the text of adId before the first separator, or all of adId if there is none;
            // split always returns at least one element, so index 0 exists.
            val shortAdId: String = adId.split(cl.i_2.a(33507))[0]
            return try {
                val adMetadata =
                    json.decodeFromString(serializer(), adInsightsJsonString)
                adMetadata
            } catch (x: SerializationException) {
                ConsoleLogger(cl.i_2.a(33508)).debug(cl.i_2.a(33509) + x)
                val adMetadata = AdMetadata().apply {
                    // The short id is used only if it is non-empty and appears in the raw JSON
                    // text; otherwise id stays at its default.
                    shortAdId.takeIf { it.isNotEmpty() && adInsightsJsonString.contains(it) }
                        ?.let { id = it }
                }
                adMetadata
            }
        }
    }
}
