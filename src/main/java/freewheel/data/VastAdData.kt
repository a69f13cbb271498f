/*
 * Builds one ad's playback record from a parsed VAST ad and converts it to the player's AdData.
 * mergeRawAd copies the inline title, system and pod position, then queues error and impression
 * URLs, then hands off to mergeInLine to walk each creative, and finally adopts the inline
 * extensions. toAdData should run after merging, because its extension lookups and verification
 * list read the extensions as they stand at call time. All fields are mutable and trackingEvents
 * only ever grows.
 */
package freewheel.data

import ads3.AdData
import ads3.AdPodPosition
import ads3.AdStatus
import ads3.OmidVerification
import com.sky.core.player.addon.common.internal.util.parseDuration
import com.sky.core.player.addon.common.metadata.Ad
import com.sky.core.player.addon.common.metadata.AdExtension
import com.sky.core.player.addon.common.metadata.ContentLink
import com.sky.core.player.addon.common.metadata.AdMetadata
import com.sky.core.player.addon.common.metadata.LinearCreative
import com.sky.core.player.addon.common.metadata.MetadataValue
import com.sky.core.player.addon.common.metadata.TrackingEvent
import com.sky.core.player.addon.common.metadata.TrackingEvent2
import com.sky.core.player.addon.common.metadata.VastAd
import com.sky.core.player.addon.common.metadata.VerificationDetails
import com.sky.core.player.addon.common.metadata.findFirstCreativeExtension
import strings.StringDecoder

/**
 * Being a data class, copy() reuses the same trackingEvents list, so appends through one copy show
 * in the other.
 */
data class VastAdData(
    val adId: String,
    val trackingEvents: MutableList<TrackingEvent> = mutableListOf(),
    var name: String? = DEFAULT_TITLE,
    var system: String? = DEFAULT_AD_SYSTEM,
    var duration: Long = 0L,
    var streamUrl: String? = DEFAULT_URL,
    var positionWithinAdBreak: AdPodPosition? = null,
    var streamFormat: String? = DEFAULT_FORMAT,
    var clickUrl: String? = DEFAULT_CLICK_URL,
    var skipOffset: Long? = null,
    var creativeId: String? = null,
    var creativeAdId: String? = null,
    var extensions: List<AdExtension> = emptyList(),
    var brightlineData: ContentLink? = null,
) {

    companion object {
        init {
            // Runs once when the companion is initialized, loading the decoder for this class
            // ahead of the StringDecoder.decode lookups used in the members below.
            StringDecoder.load(VastAdData::class.java, 365)
        }

        @JvmField
        val DEFAULT_TITLE: String? = null

        @JvmField
        val DEFAULT_AD_SYSTEM: String? = null

        @JvmField
        val DEFAULT_URL: String? = null

        @JvmField
        val DEFAULT_FORMAT: String? = null

        @JvmField
        val DEFAULT_CLICK_URL: String? = null
    }

    /**
     * Recomputed from extensions on every access, so it reflects whatever mergeRawAd last
     * assigned.
     */
    private val creatives: List<OmidVerification>
        get() = extensions.toCreatives()

    /**
     * Status is always Unwatched here. The extension-derived values are looked up fresh on each
     * call.
     */
    fun toAdData(): AdData = AdData(
        name,
        adId,
        findExtensionText(),
        duration,
        system,
        streamUrl,
        AdStatus.Unwatched,
        positionWithinAdBreak,
        streamFormat,
        clickUrl,
        skipOffset,
        findExtensionTitle(),
        creativeId,
        creativeAdId,
        creatives,
        parseExtensionInfo(),
        parseExtensionData(),
        extensions,
        brightlineData,
    )

    /**
     * When vastRawAd has no inLine block nothing changes and the same instance is returned.
     * Calling it again on the same object appends every tracking URL a second time.
     */
    fun mergeRawAd(
        vastRawAd: Ad,
        format: String,
        totalCount: Int,
        platformName: String,
    ): VastAdData {
        vastRawAd.inLine?.run {
            this@VastAdData.name = title
            this@VastAdData.system = system
            // Sequence numbers start at 1, positions at 0
            val idx = vastRawAd.sequence?.toInt()?.minus(1) ?: 0
            val totalAds = totalCount
            val position = vastRawAd.adPosition
            this@VastAdData.positionWithinAdBreak = AdPodPosition(idx, totalAds, position)
            // List order becomes error URLs, then impressions, then each creative's tracking and
            // click URLs.
            this.errorList.forEach {
                this@VastAdData.trackingEvents.add(TrackingEvent(it, TrackingEvent2.ADVERT_ERROR))
            }
            this.impressionList.forEach {
                this@VastAdData.trackingEvents.add(TrackingEvent(it, TrackingEvent2.ADVERT_IMPRESSION))
            }
            mergeInLine(this, format, platformName)
            // Replaces the list wholesale rather than appending to it.
            this@VastAdData.extensions = this.extensions
        }
        return this
    }

    private fun mergeInLine(
        inLine: VastAd,
        format: String,
        platformName: String,
    ) {
        // With several creatives, creativeId, clickUrl and skipOffset keep the first non-null
        // value, while creativeAdId, duration and the stream fields take the last creative's
        // value.
        inLine.creativeList.forEach { creative ->
            this.creativeId = creativeId ?: creative.creativeId
            this.creativeAdId = creative.id

            this.clickUrl = clickUrl ?: creative.clickThrough?.url
            this.skipOffset = skipOffset ?: creative.skipOffset?.toLong()

            creative.duration?.let {
                this.duration = it.parseDuration()
            }

            // Prefer a media file of the requested format, else take the first one
            with(creative.mediaFileList) {
                // With format "mp4" and types "video/webm" and "video/mp4", the second file is
                // chosen. An empty list leaves streamUrl and streamFormat untouched.
                val mediaFile = this.firstOrNull { it.mediaType?.contains(format) == true } ?: this.firstOrNull()
                mediaFile?.let {
                    this@VastAdData.streamUrl = it.url
                    this@VastAdData.streamFormat = it.mediaType
                }
            }

            // The first creative that yields a link wins, and later creatives cannot replace it.
            if (brightlineData == null) {
                this.brightlineData = findCreativeMedia(creative, platformName)
            }

            creative.trackingList.forEach {
                this.trackingEvents.add(TrackingEvent(it.url, it.eventType))
            }

            creative.clickTrackingList.forEach {
                trackingEvents.add(TrackingEvent(it.url, TrackingEvent2.ADVERT_CLICK))
            }
        }
    }

    /**
     * Returns null when no companion ad has the matching slot id, or when its resource does not
     * resolve for the given platform.
     */
    private fun findCreativeMedia(
        creative: LinearCreative,
        platformName: String,
    ): ContentLink? = creative.companionAds.firstOrNull { it.adSlotId == StringDecoder.decode(23073) }
        ?.let { companionAd ->
            companionAd.resolveResource(platformName)?.let {
                ContentLink(companionAd.id, it)
            }
        }

    /**
     * Reads only the first creative extension and returns the value of the first entry with the
     * matching name. It is null if any step finds nothing.
     */
    private fun parseExtensionInfo(): AdMetadata? = extensions
        .findFirstCreativeExtension()
        ?.component1()
        ?.find { it.name == StringDecoder.decode(23074) }
        ?.value
        ?.let { AdMetadata.parse(it, adId) }

    private fun parseExtensionData(): MetadataValue? = extensions
        .findFirstCreativeExtension()
        ?.component1()
        ?.find { it.name == StringDecoder.decode(23070) }
        ?.value
        ?.let { MetadataValue.parseAdInsights(it, adId) }

    /**
     * Uses the same lookup as parseExtensionInfo, returning the raw value without parsing it.
     */
    private fun findExtensionText(): String? = extensions
        .findFirstCreativeExtension()
        ?.component1()
        ?.find { it.name == StringDecoder.decode(23072) }
        ?.value

    private fun findExtensionTitle(): String? = extensions
        .findFirstCreativeExtension()
        ?.component1()
        ?.find { it.name == StringDecoder.decode(23071) }
        ?.value

    private fun VerificationDetails.toTrackingInfo() = OmidVerification(
        vendor,
        javaScriptResource?.jsUrl,
        verificationParams,
    )
}
