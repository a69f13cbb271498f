/*
 * Holds one ad as decoded by kotlinx.serialization and converts it into VastAdData for a given pod
 * position and platform. toMetadata works out a skip offset in milliseconds relative to the ad's
 * own start. It reduces verification and extension entries to their metadata and picks the first
 * companion ad that resolves for the platform. The remaining fields are copied across, and each
 * call reads only the instance's values and its arguments.
 */
package com.sky.core.player.sdk.addon.ralneTix.analytics.models

import ads3.AdPodPosition
import kotlinx.serialization.Serializable
import strings.StringDecoder
import freewheel.data.VastAdData
import freewheel.data.toCreatives
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit

/**
 * Every nullable property has a default, so input without that key decodes it as null.
 */
@Serializable
internal data class RalneTixAd(
    val adId: String,
    val vastAdId: String,
    val startTimeInSeconds: Double,
    val durationInSeconds: Double,
    val trackingEvents: List<TrackingEvent>,
    val adParameters: String? = null,
    val adSystem: String? = null,
    val adTitle: String? = null,
    val adVerifications: List<AdVerification>? = null,
    val companionAds: List<CompanionAd>? = null,
    val creativeId: String? = null,
    val creativeSequence: String? = null,
    val duration: String? = null,
    val extensions: List<Extension>? = null,
    val skipOffset: String? = null,
    val startTime: String? = null,
    val mediaFile: String? = null
) {
    /**
     * The skip offset is null unless all three parts of skipOffset parse as integers, because
     * mapNotNull drops any part that fails to parse.
     */
    fun toMetadata(
        positionWithinBreak: AdPodPosition,
        platformName: String,
        vastIdOverride: Boolean = false
    ): VastAdData {
        // skipOffset is "hours:minutes:seconds" from the stream start; converted to milliseconds from the ad start
        val mtSkipOffset = skipOffset?.split(StringDecoder.decode(32160))
            ?.mapNotNull { it.toIntOrNull() }
            ?.takeIf { it.size == 3 }
            ?.let { (hours, minutes, seconds) ->
                val skipOffsetInSeconds =
                    hours.hours.toDouble(DurationUnit.SECONDS) + minutes.minutes.toDouble(DurationUnit.SECONDS) + seconds
                // For example, a skipOffset of 0:01:10 with startTimeInSeconds 60.0 gives 70 - 60
                // = 10 seconds.
                val offsetFromStart = skipOffsetInSeconds - startTimeInSeconds
                // A skip point before the ad starts gives a negative offset and becomes null; 10
                // seconds becomes 10000.
                offsetFromStart.takeIf { it >= 0.0 }?.seconds?.inWholeMilliseconds
            }

        // Null lists and entries without metadata both collapse into an empty or shorter list.
        val adVerifications =
            adVerifications?.let { verifications -> verifications.mapNotNull { adVerification -> adVerification.verificationMetadata } }
                ?: emptyList()
        val extensions =
            extensions?.let { extensions -> extensions.mapNotNull { extension -> extension.metadata } }
                ?: emptyList()
        // Verification metadata is appended only when the extensions hold no creatives.
        val mergedExtensions =
            when (extensions.toCreatives().isEmpty()) {
                true -> extensions + adVerifications
                false -> extensions
            }
        // Companions that don't resolve for platformName are skipped, and the first one that does
        // is used.
        val companionAd = companionAds?.mapNotNull { companionAd -> companionAd.resolveResource(platformName) }?.firstOrNull()

        // Tracking events from every entry are flattened and duplicates removed, and the duration
        // goes from seconds to milliseconds.
        return VastAdData(
            adId = if(vastIdOverride) adId else vastAdId,
            trackingEvents = trackingEvents.flatMap { trackingEvent -> trackingEvent.events }.distinct().toMutableList(),
            name = adTitle,
            system = adSystem,
            duration = durationInSeconds.seconds.inWholeMilliseconds,
            streamUrl = mediaFile,
            positionWithinAdBreak = positionWithinBreak,
            null,
            null,
            skipOffset = mtSkipOffset,
            creativeId = creativeId,
            extensions = mergedExtensions,
            brightlineData = companionAd
        )
    }
}
