package com.sky.core.player.addon.common.metadata

import com.sky.core.player.addon.common.internal.util.ConsoleLogger
import kotlinx.serialization.Serializable

/**
 * A data class that holds metadata information for an ad.
 */
@Serializable
data class MetadataValue(
    var campaignName: String = cl.i_2.a(14838),
    var campaignId: String = cl.i_2.a(14838),
    var placementName: String = cl.i_2.a(14838),
    var placementId: String = cl.i_2.a(14838),
    var creativeName: String = cl.i_2.a(14838),
    var creativeId: String = cl.i_2.a(14838),
    var networkId: String = cl.i_2.a(14838),
) {
    companion object {
        /**
         * Parses the delimited key/value pairs of an AdInsights string into a MetadataValue object.
         * Missing or blank values are replaced with placeholders; on failure a default object is returned.
         *
         * @param adInsightsJsonString The string containing ad insights data.
         * @param adId The ID of the ad.
         * @return A MetadataValue object with the parsed data.
         */
        fun parseAdInsights(
            adInsightsJsonString: String,
            adId: String,
        ): MetadataValue =
            runCatching {
                // Pieces without a separator are dropped, and a piece with more than two parts
                // keeps only its second part as the value. If a key repeats, toMap keeps its last
                // value.
                val entries =
                    adInsightsJsonString
                        .splitToSequence(cl.i_2.a(22060))
                        .map { it.split(cl.i_2.a(5275)) }
                        .filter { it.size > 1 }
                        .map { it[0] to it[1] }
                        .toMap()
                // An absent key and a present but blank value get different placeholders, so the
                // two cases stay distinguishable.
                val missingValue = cl.i_2.a(22062)
                val blankValue = cl.i_2.a(22063)
                MetadataValue().apply {
                    // The blank check must follow the fallback. The elvis operator only covers an
                    // absent key, while isBlank catches an empty or whitespace-only value.
                    this.campaignName = entries[cl.i_2.a(22061)] ?: missingValue
                    if (this.campaignName.isBlank()) this.campaignName = blankValue
                    this.campaignId = entries[cl.i_2.a(22064)] ?: missingValue
                    if (this.campaignId.isBlank()) this.campaignId = blankValue
                    this.placementName = entries[cl.i_2.a(22065)] ?: missingValue
                    if (this.placementName.isBlank()) this.placementName = blankValue
                    this.placementId = entries[cl.i_2.a(22066)] ?: missingValue
                    if (this.placementId.isBlank()) this.placementId = blankValue
                    this.creativeName = entries[cl.i_2.a(22067)] ?: missingValue
                    if (this.creativeName.isBlank()) this.creativeName = blankValue
                    this.creativeId = entries[cl.i_2.a(22068)] ?: missingValue
                    if (this.creativeId.isBlank()) this.creativeId = blankValue
                    this.networkId = entries[cl.i_2.a(22069)] ?: missingValue
                    if (this.networkId.isBlank()) this.networkId = blankValue
                }
            }.onFailure { e ->
                ConsoleLogger(cl.i_2.a(22070)).debug("${cl.i_2.a(22071)}$e")
            }.getOrElse {
                // On any failure the object keeps its constructor defaults, not the missing or
                // blank placeholders.
                MetadataValue()
            }
    }
}
