/*
 * Helpers that pick values out of parsed SCTE-35 data: the first upid with a non-empty payload, a
 * time signal's tick time with its section's PTS adjustment, and a segmentation descriptor chosen
 * by allowed type ids. Each returns null when nothing matches.
 */
package com.sky.core.player.sdk.addon.scte35Parser

import segmentation.SegmentationDescriptor
import segmentation.SegmentationTypeId
import segmentation.SegmentationUpid

//-----------------------------------------------------------------------------
// Extension functions
//-----------------------------------------------------------------------------
internal fun List<SegmentationUpid>.firstSignalId(): SegmentationUpid? {
    return this.firstOrNull { it.upid.isNotEmpty() }
}

/**
 * Returns null for any other command type; either half of the pair can still be null when the
 * signal, its time or the section is absent.
 */
internal fun SpliceInfo.spliceTimeAndAdjustment(): Pair<Long?, Long?>? {
    if (this is TimeSignalCommand) {
        return Pair(this.timeSignal?.time?.ticks, this.spliceCommand?.ptsAdjustment)
    }
    return null
}

internal fun List<SpliceDescriptor2>.findAllowedSegmentation(allowedSegmentationTypeIds: List<SegmentationTypeId>): SegmentationDescriptor? {
    for (descriptor in this) {
        // Takes the first descriptor in list order whose type id maps to an allowed id.
        if (descriptor is SegmentationDescriptor && allowedSegmentationTypeIds.contains(SegmentationTypeId.fromId(descriptor.typeId))) {
            return descriptor
        }
    }
    return null
}

/**
 * A content-identification descriptor with a preferred upid type returns at once, even if not
 * allowed; otherwise the first allowed one is kept, so [allowed, content-id] yields content-id.
 */
internal fun List<SpliceDescriptor2>.findPreferredSegmentation(allowedSegmentationTypeIds: List<SegmentationTypeId>): SegmentationDescriptor? {
    val preferredDescriptorTypes = listOf<Byte>(0x01, 0x08, 0x0A, 0x0C, 0x0E, 0x09)
    var foundMatch: SegmentationDescriptor? = null
    for (descriptor in this) {
        // The upid type is checked against the preferred list.
        if (descriptor is SegmentationDescriptor && preferredDescriptorTypes.contains(descriptor.upidType)) {
            if (descriptor.typeId == SegmentationTypeId.CONTENT_IDENTIFICATION.id) {
                return descriptor
            }
            if (foundMatch == null && allowedSegmentationTypeIds.contains(SegmentationTypeId.fromId(descriptor.typeId))) {
                foundMatch = descriptor
            }
        }
    }
    return foundMatch
}
