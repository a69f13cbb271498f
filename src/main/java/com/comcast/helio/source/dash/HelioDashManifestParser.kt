/*
 * Parses DASH manifests with the library parser and reshapes the result by hooking into period,
 * adaptation set, format and representation building. Those hooks drop empty adaptation sets,
 * optionally filter E-AC-3, high-frame-rate and some resolution tracks, build custom formats that
 * carry a TileLayout, and shift subsample offsets. parse() runs the base parse through the
 * ManifestPatcher. When an EventSubscriptionManager is present, it then posts duration,
 * manifest-source and optional SSAI events before any whole-manifest filtering. Text-track
 * filtering and event-stream removal rebuild the manifest, and a parse-time event is posted last;
 * lastTimeOffset is the only mutable state and persists across parse calls on one instance.
 */
package com.comcast.helio.source.dash

import android.annotation.SuppressLint
import android.net.Uri
import android.os.Parcel
import android.os.Parcelable
import android.util.Pair
import androidx.media3.common.DrmInitData
import androidx.media3.common.Format
import androidx.media3.common.Label
import androidx.media3.common.Metadata
import androidx.media3.common.MimeTypes
import androidx.media3.common.util.UnstableApi
import androidx.media3.exoplayer.dash.manifest.AdaptationSet
import androidx.media3.exoplayer.dash.manifest.BaseUrl
import androidx.media3.exoplayer.dash.manifest.DashManifest
import androidx.media3.exoplayer.dash.manifest.DashManifestParser
import androidx.media3.exoplayer.dash.manifest.Descriptor
import androidx.media3.exoplayer.dash.manifest.Period
import androidx.media3.exoplayer.dash.manifest.Representation
import androidx.media3.extractor.metadata.emsg.EventMessage
import app.track.CaptionFormat
import com.comcast.helio.source.dash.patch.ManifestPatcher
import com.comcast.helio.source.dash.patch.PassThroughManifestPatcher
import com.comcast.helio.subscription.AdManifestSource
import com.comcast.helio.subscription.EventSubscriptionManager
import com.comcast.helio.subscription.MediaDuration
import com.comcast.helio.subscription.ParseDurationEvent
import com.comcast.helio.subscription.PeriodEvent
import com.comcast.helio.subscription.SsaiAdsEvent
import com.comcast.helio.subscription.ThumbnailSheet
import strings.StringDecoder
import java.io.InputStream
import org.xmlpull.v1.XmlPullParser

/**
 * @param excludeEac3 Allows excluding E-AC-3 audio formats.
 * @param exclude60fps Allows excluding high frame rate formats.
 */
class HelioDashManifestParser(
    private val eventSubscriptionManager: EventSubscriptionManager?,
    private val excludeEac3: Boolean = false,
    private val exclude60fps: Boolean = false,
    private val hideEventStreams: Boolean = false,
    private val apply4k60fpsOutOfMemoryTracksWorkaround: Boolean = false,
    private val preferredTextTrackFormatType: CaptionFormat? = null,
    private val enableAdsParsing: Boolean = false,
    private val manifestPatcher: ManifestPatcher = PassThroughManifestPatcher(),
) : DashManifestParser() {

    // Last media duration posted to the event subscription manager
    private var lastTimeOffset: Long = 0

    companion object {
        init {
            // Companion initializers run in textual order, so this registration happens before
            // CODEC_PATTERN below is built from a decoded string.
            StringDecoder.register(HelioDashManifestParser::class.java, 281)
        }

        const val MIN_FRAME_RATE = 0f
        const val MAX_FRAME_RATE = 0f
        const val MIN_WIDTH = 0
        const val MIN_HEIGHT = 0
        const val MAX_BITRATE = 0

        // Pattern a thumbnail tile descriptor value must match
        private val CODEC_PATTERN = Regex(StringDecoder.decode(26823))
    }

    /**
     * The base parse is passed to the patcher as a callback, and both share the same input stream.
     * Events are posted on the manifest as parsed and patched, before text-track filtering and
     * event-stream removal, so subscribers see every period event stream even when
     * hideEventStreams is set.
     */
    override fun parse(uri: Uri, inputStream: InputStream): DashManifest {
        // The measured time covers patching, event posting and both filters, because the end time
        // is taken just before returning.
        val parseStart = System.currentTimeMillis()
        var manifest: DashManifest = manifestPatcher.parseManifest(uri, inputStream) {
            super.parse(it, inputStream)
        }

        // A dynamic manifest reports publish time minus availability start, e.g. 1,000,000 −
        // 400,000 = 600,000 ms; a static one reports its total duration.
        eventSubscriptionManager?.let { manager ->
            val newDuration = if (manifest.dynamic) {
                manifest.publishTimeMs - manifest.availabilityStartTimeMs
            } else {
                manifest.durationMs
            }

            // MediaDuration is posted only when the value differs from the previous parse on this
            // instance; because lastTimeOffset starts at 0, a first duration of 0 is never posted.
            if (newDuration != lastTimeOffset) {
                val mediaDuration = MediaDuration(newDuration)
                manager.post(mediaDuration)
                lastTimeOffset = newDuration
            }
            // Unlike MediaDuration, this is posted on every parse, carrying the request URI and
            // the unfiltered manifest.
            val dataSourceEvent = AdManifestSource(uri, manifest)
            manager.post(dataSourceEvent)

            // Must run before clearPeriodEventStreams below, which would otherwise leave no event
            // streams to scan.
            publishEmsgEvents(manager, manifest)
        }
        // Each step builds a new DashManifest, and the text-filtered result is the input to
        // event-stream clearing.
        if (preferredTextTrackFormatType != null) {
            manifest = filterTextTracks(manifest)
        }
        if (hideEventStreams) {
            manifest = clearPeriodEventStreams(manifest)
        }
        val parseDuration = System.currentTimeMillis() - parseStart
        eventSubscriptionManager?.post(ParseDurationEvent(parseDuration))
        return manifest
    }

    /**
     * Drops adaptation sets whose representation list is empty, which happens when
     * buildAdaptationSet filters away every representation; the duration half of the base result
     * is returned unchanged.
     */
    override fun parsePeriod(
        xpp: XmlPullParser,
        parentBaseUrls: List<BaseUrl>,
        defaultStartMs: Long,
        baseUrlAvailabilityTimeOffsetUs: Long,
        availabilityStartTimeMs: Long,
        timeShiftBufferDepthMs: Long,
        dvbProfileDeclared: Boolean
    ): Pair<Period, Long> {
        val periodAndDurationPair = super.parsePeriod(
            xpp, parentBaseUrls, defaultStartMs, baseUrlAvailabilityTimeOffsetUs,
            availabilityStartTimeMs, timeShiftBufferDepthMs, dvbProfileDeclared
        )
        val period = periodAndDurationPair.first
        val newAdaptationSets = period.adaptationSets.filterNot {
            it.representations.isEmpty()
        }
        val filteredPeriod = Period(period.id, period.startMs, newAdaptationSets, period.eventStreams, period.assetIdentifier)
        return Pair(filteredPeriod, periodAndDurationPair.second)
    }

    override fun buildAdaptationSet(
        id: Long,
        contentType: Int,
        representations: MutableList<Representation>,
        accessibilityDescriptors: MutableList<Descriptor>,
        essentialProperties: MutableList<Descriptor>,
        supplementalProperties: MutableList<Descriptor>
    ): AdaptationSet {
        // Filters apply in order: resolution workaround, E-AC-3, then frame rate; each passes
        // everything through when its flag is off.
        val representationList = representations.filterDuplicateResolution()
            .filter(::isNotEac3)
            .filter(::isNotHighFrameRate)

        // if thumbnailSheet then post event here
        val thumbnailList = representationList.filter { representation ->
            representation is Representation.MultiSegmentRepresentation && representation.format.containerMimeType?.contains(
                StringDecoder.decode(26851)
            ) == true
        }
        // A ThumbnailSheet is posted for a multi-segment representation whose container MIME
        // contains the decoded marker, but only when its first metadata entry is a TileLayout
        // attached by buildFormat. Posting happens on every build, so each manifest reload posts
        // again.
        eventSubscriptionManager?.let { manager ->
            thumbnailList.forEach { representation ->
                val tileLayout = representation.format.metadata?.get(0) as? TileLayout
                tileLayout?.let {
                    // Combines the representation's pixel size and peak bitrate with the tile
                    // counts parsed by TileLayout.
                    val thumbnailSheet = ThumbnailSheet(
                        representation as Representation.MultiSegmentRepresentation,
                        representation.format.width,
                        representation.format.height,
                        representation.format.peakBitrate,
                        tileLayout.width,
                        tileLayout.height
                    )
                    manager.post(thumbnailSheet)
                }
            }
        }

        // The filtered list may be empty here; parsePeriod removes such sets afterwards.
        return AdaptationSet(
            id,
            contentType,
            representationList,
            accessibilityDescriptors,
            essentialProperties,
            supplementalProperties
        )
    }

    override fun buildFormat(
        id: String?,
        containerMimeType: String?,
        width: Int,
        height: Int,
        frameRate: Float,
        audioChannels: Int,
        audioSamplingRate: Int,
        bitrate: Int,
        language: String?,
        roleDescriptors: List<Descriptor>,
        accessibilityDescriptors: List<Descriptor>,
        codecs: String?,
        supplementalCodecs: String?,
        supplementalProfiles: String?,
        essentialProperties: List<Descriptor>,
        supplementalProperties: List<Descriptor>
    ): Format {
        // Formats whose container MIME contains the decoded marker bypass the base builder. Their
        // sample MIME equals the container MIME, average and peak bitrate both take the declared
        // bitrate, and codecs, language and audio fields stay unset.
        if (containerMimeType?.contains(StringDecoder.decode(26858)) == true) {
            val selectionFlags = parseSelectionFlagsFromRoleDescriptors(roleDescriptors)
            // Role flags are the bitwise OR of four sources, so a flag set by any one of them
            // survives.
            val roleFlags = parseRoleFlagsFromRoleDescriptors(roleDescriptors) or
                parseRoleFlagsFromAccessibilityDescriptors(accessibilityDescriptors) or
                parseRoleFlagsFromProperties(essentialProperties) or
                parseRoleFlagsFromProperties(supplementalProperties)

            // The value comes from the first essential property with the decoded scheme URI.
            // TileLayout is built only when that value matches CODEC_PATTERN in full, which keeps
            // non-matching values away from its integer parsing.
            val schemeInfo = essentialProperties.find { it.schemeIdUri == StringDecoder.decode(26859) }?.value
            val customTileLayout = if (schemeInfo != null && schemeInfo.matches(CODEC_PATTERN)) {
                Metadata(TileLayout(schemeInfo))
            } else {
                null
            }

            return Format.Builder()
                .setId(id)
                .setContainerMimeType(containerMimeType)
                .setSampleMimeType(containerMimeType)
                .setMetadata(customTileLayout)
                .setAverageBitrate(bitrate)
                .setPeakBitrate(bitrate)
                .setWidth(width)
                .setHeight(height)
                .setFrameRate(frameRate)
                .setSelectionFlags(selectionFlags)
                .setRoleFlags(roleFlags)
                .build()
        }

        // All other formats go through the library builder unchanged.
        return super.buildFormat(
            id, containerMimeType, width, height, frameRate,
            audioChannels, audioSamplingRate, bitrate, language, roleDescriptors, accessibilityDescriptors, codecs,
            supplementalCodecs, supplementalProfiles, essentialProperties, supplementalProperties
        )
    }

    override fun buildRepresentation(
        representationInfo: DashManifestParser.RepresentationInfo,
        label: String?,
        labels: List<Label>,
        extraDrmSchemeType: String?,
        extraDrmSchemeDatas: ArrayList<DrmInitData.SchemeData>,
        extraInbandEventStreams: ArrayList<Descriptor>
    ): Representation {
        // Every representation passes through adjustBase first, which leaves all but one sample
        // MIME type untouched.
        return super.buildRepresentation(representationInfo.adjustBase(), label, labels, extraDrmSchemeType, extraDrmSchemeDatas, extraInbandEventStreams)
    }

    /**
     * Shifts the subsample offset by the segment base's presentation time offset
     * for representations of the matching sample MIME type.
     */
    private fun DashManifestParser.RepresentationInfo.adjustBase(): DashManifestParser.RepresentationInfo {
        // Non-matching types return the same instance, so a copy is made only when the offset
        // changes.
        if (format.sampleMimeType != StringDecoder.decode(26830)) {
            return this
        }
        // The offset is the negated presentation time offset: a segment base with
        // presentationTimeOffsetUs of 10,000,000 gives a subsampleOffsetUs of -10,000,000.
        val adjustedFormat = format.buildUpon()
            .setSubsampleOffsetUs(-segmentBase.presentationTimeOffsetUs)
            .build()
        // RepresentationInfo is rebuilt field by field, with only the format replaced.
        return DashManifestParser.RepresentationInfo(
            adjustedFormat, baseUrls, segmentBase, drmSchemeType, drmSchemeDatas,
            inbandEventStreams, essentialProperties, supplementalProperties, revisionId
        )
    }

    /**
     * When any track between 30 and 60 fps is present, filter out video
     * representations with a height of 720 or 360
     */
    private fun List<Representation>.filterDuplicateResolution(): List<Representation> {
        // With the flag off, the list is returned as is and no frame rates are inspected.
        if (!apply4k60fpsOutOfMemoryTracksWorkaround) {
            return this
        }
        // The trigger window is (30, 60]: a 30 fps track does not trigger it, while 50 or 60 fps
        // tracks do. Once triggered, every video representation of height 720 or 360 is dropped
        // whatever its own rate, e.g. a 25 fps 720-line track goes once any 60 fps track exists.
        val is4k60fpsTracksPresent = any {
            it.format.frameRate > 30f && it.format.frameRate <= 60f
        }
        if (!is4k60fpsTracksPresent) {
            return this
        }
        return filter {
            // A null sample MIME type is replaced by a decoded default before MimeTypes.isVideo
            // classifies it; representations not classed as video are always kept.
            val mimeType = it.format.sampleMimeType ?: StringDecoder.decode(26838)
            val isH264 = MimeTypes.isVideo(mimeType)
            if (!isH264) {
                return@filter true
            }
            it.format.height !in listOf(720, 360)
        }
    }

    /**
     * Filter out video tracks above 30 fps up to 60 fps if exclude60fps is true
     */
    private fun isNotHighFrameRate(representation: Representation): Boolean {
        val format = representation.format
        if (!exclude60fps) {
            return true
        }
        // A null sample MIME type is replaced by a decoded default before the video check, and
        // non-video tracks pass unchanged.
        val mimeType = format.sampleMimeType ?: StringDecoder.decode(26832)
        val isH264 = MimeTypes.isVideo(mimeType)
        if (!isH264) {
            return true
        }
        // Only rates in (30, 60] are dropped: 30 and 120 fps are kept, 59.94 and 60 are removed,
        // and an unset rate of Format.NO_VALUE (-1) is kept.
        return !(format.frameRate > 30.0F && format.frameRate <= 60.0F)
    }

    /**
     * Filter out E-AC-3 audio tracks if excludeEac3 is true
     */
    private fun isNotEac3(representation: Representation): Boolean {
        val format = representation.format
        if (!excludeEac3) {
            return true
        }
        val mimeType = format.sampleMimeType ?: StringDecoder.decode(26833)
        // The comparison ignores case, and a null sample MIME type is compared through a decoded
        // default; only an equal type is rejected.
        val isEac3 = mimeType.equals(StringDecoder.decode(26834), true)
        if (!isEac3) {
            return true
        }
        return false
    }

    private fun publishEmsgEvents(
        manager: EventSubscriptionManager,
        manifest: DashManifest
    ) {
        // With ads parsing off nothing is posted; with it on, SsaiAdsEvent is posted on every
        // parse even when the list is empty.
        if (!enableAdsParsing) return
        val events = collectEmsgEvents(manifest)
        manager.post(SsaiAdsEvent(events))
    }

    private fun collectEmsgEvents(manifest: DashManifest): List<PeriodEvent> {
        val result = mutableListOf<PeriodEvent>()
        val periodCount = manifest.periodCount
        // Walks periods in manifest order and each stream's events in order, so results keep
        // document order; events that toEmsgEvent rejects are skipped.
        repeat(periodCount) { index ->
            val period = manifest.getPeriod(index)
            period.eventStreams.forEach { eventStream ->
                eventStream.events.forEach { eventMessage ->
                    toEmsgEvent(eventMessage, period)?.let { result.add(it) }
                }
            }
        }
        return result
    }

    private fun toEmsgEvent(
        eventMessage: EventMessage,
        period: Period
    ): PeriodEvent? {
        // Only events whose scheme ID URI equals the decoded scheme are converted.
        if (eventMessage.schemeIdUri != StringDecoder.decode(26835)) {
            return null
        }
        // A null period ID falls back to a decoded default; the payload bytes are decoded as
        // UTF-8, with malformed sequences replaced rather than throwing.
        return PeriodEvent(
            period.id ?: StringDecoder.decode(26836),
            period.startMs,
            eventMessage.durationMs,
            eventMessage.messageData.decodeToString()
        )
    }

    /**
     * Each period is rebuilt with an empty event-stream list, keeping ID, start, adaptation sets
     * and asset identifier, and the manifest is rebuilt with every top-level field copied.
     */
    private fun clearPeriodEventStreams(manifest: DashManifest): DashManifest {
        val newPeriods = mutableListOf<Period>()
        val periodCount = manifest.periodCount
        repeat(periodCount) { index ->
            val period = manifest.getPeriod(index)
            newPeriods.add(
                Period(period.id, period.startMs, period.adaptationSets, emptyList(), period.assetIdentifier)
            )
        }

        return DashManifest(
            manifest.availabilityStartTimeMs, manifest.durationMs, manifest.minBufferTimeMs,
            manifest.dynamic, manifest.minUpdatePeriodMs, manifest.timeShiftBufferDepthMs, manifest.suggestedPresentationDelayMs,
            manifest.publishTimeMs, manifest.programInformation, manifest.utcTiming, manifest.serviceDescription, manifest.location, newPeriods
        )
    }
    /**
     * This runs over all adaptation sets, not only text ones. A representation is dropped if its
     * container MIME matches the MIME pattern of any caption format other than the preferred one;
     * accessibility descriptors are dropped the same way by scheme ID.
     */
    private fun filterTextTracks(manifest: DashManifest): DashManifest {
        // Holds every CaptionFormat entry except the preferred one; with entries A and B and A
        // preferred, only B's patterns are tested.
        val otherFormats = CaptionFormat.entries.filterNot { format ->
            format == preferredTextTrackFormatType
        }
        val newPeriods = mutableListOf<Period>()
        val periodCount = manifest.periodCount
        repeat(periodCount) { index ->
            val period = manifest.getPeriod(index)
            val newAdaptationSets = mutableListOf<AdaptationSet>()

            period.adaptationSets.forEach { adaptationSet ->
                val newRepresentations = mutableListOf<Representation>()

                // Each format's MIME field is compiled as a regex that must match the whole
                // string, so characters such as '.' or '+' act as regex syntax; a null container
                // MIME falls back to a decoded default.
                adaptationSet.representations.forEach { representation ->
                    val containerMimeType = representation.format.containerMimeType ?: StringDecoder.decode(26827)
                    // filter out a representation if its container MIME type matches any of the formats we aren't looking for
                    if (otherFormats.none { format -> containerMimeType.matches(format.mimeType.toRegex()) }) {
                        newRepresentations.add(representation)
                    }
                }

                val newDescriptors = mutableListOf<Descriptor>()
                // Descriptor scheme IDs are matched the same way against each other format's
                // schema ID pattern, as full-string regexes.
                adaptationSet.accessibilityDescriptors.forEach { descriptor ->
                    // filter out a descriptor if the schemeIdUri matches any of the formats we aren't looking for
                    if (otherFormats.none { format ->
                        descriptor.schemeIdUri.matches(format.schemaId.toRegex())
                    }) {
                        newDescriptors.add(descriptor)
                    }
                }

                // Adaptation sets left without representations are dropped, so a period can end up
                // with fewer sets; kept sets retain their other fields.
                if (newRepresentations.isNotEmpty()) {
                    newAdaptationSets.add(
                        AdaptationSet(adaptationSet.id, adaptationSet.type, newRepresentations,
                            newDescriptors, adaptationSet.essentialProperties, adaptationSet.supplementalProperties)
                    )
                }
            }

            // Event streams are kept here; only clearPeriodEventStreams removes them.
            newPeriods.add(
                Period(period.id, period.startMs, newAdaptationSets, period.eventStreams, period.assetIdentifier)
            )
        }

        return DashManifest(
            manifest.availabilityStartTimeMs, manifest.durationMs, manifest.minBufferTimeMs,
            manifest.dynamic, manifest.minUpdatePeriodMs, manifest.timeShiftBufferDepthMs, manifest.suggestedPresentationDelayMs,
            manifest.publishTimeMs, manifest.programInformation, manifest.utcTiming, manifest.serviceDescription, manifest.location, newPeriods
        )
    }
    /**
     * Holds the tile grid dimensions as a Metadata.Entry, carrying them inside a Format's metadata
     * from buildFormat to buildAdaptationSet.
     */
    @UnstableApi
    class TileLayout(private val tilesSize: String) : Metadata.Entry, Parcelable {
        val width: Int
        val height: Int

        init {
            // Splits on a decoded separator and reads the first two parts as width and height;
            // fewer than two parts or non-numeric parts throw, and extra parts are ignored.
            val setLayout = tilesSize.split(StringDecoder.decode(30173))
            width = setLayout[0].toInt()
            height = setLayout[1].toInt()
        }

        override fun describeContents(): Int {
            return 0
        }

        override fun writeToParcel(parcel: Parcel, flags: Int) {
            // Only the raw string is written; createFromParcel runs the constructor again, so
            // width and height are reparsed.
            parcel.writeString(tilesSize)
        }

        companion object {
            @SuppressLint("UnsafeOptInUsageError")
            @JvmField val CREATOR: Parcelable.Creator<TileLayout> = object : Parcelable.Creator<TileLayout> {
                override fun createFromParcel(parcel: Parcel): TileLayout {
                    return TileLayout(parcel.readString() as String)
                }

                override fun newArray(size: Int): Array<TileLayout?> {
                    return arrayOfNulls(size)
                }
            }
        }
    }
}
